/*
 * Runs the student lesson player end to end against the stub server. A lesson is stored in upload
 * form, and the player is opened either directly or through the channel list and its drawer. The
 * test then waits on the player's packet maps, shown actions, seek bar and toasts while the real
 * stream threads and the Robolectric main looper advance together. Every started controller is
 * kept so that @After can end it, and written audio is captured through a static ShadowAudioTrack
 * listener. Helpers read private fields by reflection to see draw and voice packets, board actions
 * and the heartbeat.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.inschool.inschool.R;

import io.socket.emitter.Emitter;

import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.classes.STAT;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.DrawThread;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction.ActionType;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePath;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableText;
import net.zenlevo.tuition24.lesson.StudentLRActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The student's lesson player against the replacement servers: a lesson stored on the
 * server in the upload form streams over the lesson socket into StudentLRActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends AppTest {
    /** Times (ms) of the draw rows of the test lesson: a stroke, a text, an equation block, a text. */
    static final long[] DRAWS = {0, 400, 800, 1500, 2500, 3000};
    /** A voice packet every 500 ms up to 10 s (the player starts once 10 s of voice is there). */
    static final long[] VOICE = times(0, 10000, 500);
    /**
     * Every controller started through start, so closeScreens can end the ones a test left alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Written PCM buffers in write order. Every access synchronizes on the list, because writes
     * come through the listener while the test thread reads.
     */
    private final List<byte[]> played = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
        synchronized (played) {
            // Cloned because the caller may reuse the written array for its next write.
            played.add(data.clone());
        }
    };

    @After
    public void closeScreens() {
        // Listener registration is static, so it must be removed here or later tests would keep
        // feeding this instance's list.
        ShadowAudioTrack.removeAudioDataListener(audio);
        // Only activities not yet destroyed go through pause, stop and destroy; next has already
        // destroyed the finished ones.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    static long[] times(long from, long to, long step) {
        // Both ends are inclusive: times(0, 10000, 500) gives 21 values, 0, 500 and so on up to
        // 10000. A range that step does not divide stops at the last whole step.
        long[] t = new long[(int) ((to - from) / step) + 1];
        for (int i = 0; i < t.length; i++) t[i] = from + i * step;
        return t;
    }

    static SerializableAction text(String s) {
        return new SerializableAction(ActionType.TYPE_TEXT, new SerializableText(s, 0.1f, 0.2f, 40, 0xff00ff00));
    }

    /** The draw actions at DRAWS, in order. */
    static List<SerializableAction> board() {
        // A single stroke on a 1000 by 500 path from 100,100 to 300,200, so the first draw row
        // leaves a visible line on the board.
        SerializablePath path = new SerializablePath(1000, 500);
        path.moveTo(100, 100);
        path.lineTo(300, 200);
        // Six actions, one per DRAWS time. The equation start and end bracket the text x=1, so the
        // board ends with stroke, text, end marker, text, while the equation panel holds the start
        // and its text.
        return Arrays.asList(new SerializableAction(path), text("a"), new SerializableAction(ActionType.TYPE_EQ_START),
                text("x=1"), new SerializableAction(ActionType.TYPE_EQ_END), text("b"));
    }

    /** 1600 bytes of PCM (0.1 s), each byte n. */
    static byte[] pcm(int n) {
        byte[] b = new byte[1600];
        Arrays.fill(b, (byte) n);
        return b;
    }

    /** A lesson in the app's upload form: [index, ms, base64] rows, draws, a line "-", voice. */
    static String upload(List<SerializableAction> draws, long[] drawTimes, long[] voiceTimes) {
        StringBuilder out = new StringBuilder();
        // Draw actions are reused by index modulo the list, so longer time lists repeat the board.
        // In the grown lesson, row 6 is the stroke again, row 7 is text a and row 8 is an equation
        // start.
        for (int i = 0; i < drawTimes.length; i++)
            out.append(row(i, drawTimes[i], draws.get(i % draws.size()).serialize()));
        // The dash line separates draw rows from voice rows, and voice indexes restart at 0.
        out.append("-\n");
        // Voice row i carries pcm(i + 1), so any written buffer can be traced back to its packet
        // by its first byte.
        for (int i = 0; i < voiceTimes.length; i++) out.append(row(i, voiceTimes[i], pcm(i + 1)));
        return out.toString();
    }

    static String row(int i, long t, byte[] data) {
        // One row per line: the index, the time in ms and the quoted base64 of the bytes, inside
        // brackets.
        return "[" + i + "," + t + ",\"" + Base64.getEncoder().encodeToString(data) + "\"]\n";
    }

    /** Runs the main looper, with its clock, alongside the real time the stream threads use. */
    static void until(BooleanSupplier condition) {
        // A 20 s real-time limit. On timeout the message includes the watched player's state, to
        // show where it stopped.
        long end = System.currentTimeMillis() + 20000;
        long last = System.nanoTime();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out " + (watched == null ? "" : state(watched)));
            // the looper's clock moves by the real time gone, so its delays keep step with the threads
            long now = System.nanoTime();
            // At least 1 ms per step, so the looper still moves when two nanoTime reads are equal.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(now - last, 1_000_000)));
            last = now;
            try {
                // The sleep gives the real threads time to run between looper steps.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The latest player started through start. It is read only by until's timeout message and is
     * static because until is static.
     */
    static StudentLRActivity watched;

    static String state(StudentLRActivity p) {
        // Packs draw packet indexes, voice count, clock, board and equation actions, bar progress,
        // secondary progress and max, play toggle, socket, latest toast and title into one line.
        return "draws " + draws(p).keySet() + " voice " + voice(p).size() + " t " + p.currentTime + " board " + shown(p.tutorView)
                + " eq " + shown(equation(p)) + " bar " + bar(p).getProgress() + "/" + bar(p).getSecondaryProgress() + "/" + bar(p).getMax()
                + " play " + p.tbPlay.isChecked() + " conn " + Global.getSocket().connected() + " toast " + ShadowToast.getTextOfLatestToast()
                + " title " + text(p, R.id.lesson);
    }

    static void idle(long ms) {
        // Moves only the main looper's clock; unlike until, it gives background threads no real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create through resume, so the activity is showing when returned. The 100 ms
        // idle lets work posted during the start run.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        // Remembered for until's failure message.
        if (c.get() instanceof StudentLRActivity) watched = (StudentLRActivity) c.get();
        idle(100);
        return c.get();
    }

    /** Follows the intent the screen started; the old screen, if it finished, goes as the system ends it. */
    StudentLRActivity next(Activity from) {
        // The last activity started by from must be a StudentLRActivity. getNextStartedActivity
        // takes that intent off the queue.
        StudentLRActivity next = start(StudentLRActivity.class, shadowOf(from).getNextStartedActivity());
        // A screen that finished is destroyed, so only the new player stays active; one that did
        // not finish is left as it is.
        for (ActivityController<?> c : screens)
            if (c.get() == from && from.isFinishing()) c.pause().stop().destroy();
        return next;
    }

    /** Draws the screen for a moment, which moves the drawer's slide as a device's frames do. */
    static boolean drawerShown(Activity a) {
        // Ten rounds of a 50 ms idle and a draw give the slide 500 ms of looper time and ten
        // frames. The 800 by 480 bitmap serves only as a draw target.
        android.graphics.Canvas canvas = new Canvas(android.graphics.Bitmap.createBitmap(800, 480,
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            idle(50);
            a.getWindow().getDecorView().draw(canvas);
        }
        // isDrawerVisible is true for a drawer shown at any position, so one still sliding also
        // counts.
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.END);
    }

    /** Taps the item of the popup menu on screen. */
    static void menu(String item) {
        idle(100);
        // The popup is its own window, so the search covers every root view the window manager
        // holds, read by reflection from its private list.
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        View v = null;
        // Searches the newest root first, since the popup was added last, and stops at the first
        // root that holds a matching text.
        for (int i = roots.size() - 1; v == null; i--) v = find(roots.get(i), item);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        // Climbs from the matched text view to the row directly under the list, because
        // performItemClick needs that row and its position.
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        list.performItemClick(v, list.getPositionForView(v), 0);
        idle(100);
    }

    static View find(View v, String text) {
        // Matches by prefix, depth first, returning the first hit in child order; returns null
        // when nothing matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The row (a direct child of the list) that shows the text. */
    static View row(ViewGroup list, String text) {
        // Climbs so that the row, not its inner text view, is handed to performItemClick.
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static Channel channel(int id) throws Exception {
        // Fetched from the server on each call, so a server-side change such as the join request
        // shows in the returned channel.
        for (Channel c : ApiClient.apiService.getDepartmentChannels(3).execute().body()) if (c.id == id) return c;
        throw new AssertionError("no channel " + id);
    }

    /** Clicks the channel's row in the classroom list and closes its splash; returns the player it opens. */
    StudentLRActivity openFromChannels(String name) throws Exception {
        // The list is handed department 3's channels as an intent extra.
        Intent intent = new Intent(app(), ChannelsActivity.class)
                .putExtra("channels", new ArrayList<>(ApiClient.apiService.getDepartmentChannels(3).execute().body()));
        ChannelsActivity channels = start(ChannelsActivity.class, intent);
        View row = find(channels.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The click goes to the RecyclerView's item view, the ancestor found by the climb above.
        row.performClick();
        idle(100);
        // Opening a channel shows a splash dialog; its close button is pressed so the flow reaches
        // the started player.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_close).performClick();
        idle(100);
        return next(channels);
    }

    /** Opens the drawer's lesson list once loaded and taps the lesson. */
    static void pick(StudentLRActivity player, String lesson) {
        ExpandableListView list = player.findViewById(R.id.channel_lesson);
        // The adapter is set only once the chapters arrive, so until is used, which also lets real
        // time pass.
        until(() -> list.getExpandableListAdapter() != null);
        // Clicking the first group header expands it. The click is skipped when the group is
        // already open, since a second click would collapse it.
        if (!list.isGroupExpanded(0)) list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        View row = row(list, lesson);
        // Tapping the lesson row is what opens the lesson, or its price dialog on a paid channel.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle(100);
    }

    /** The player as a channel opens it (channel 3: alice is a member, free; 2: a preview) or reopens it for a lesson. */
    StudentLRActivity screen(int channelId, Lesson lesson) throws Exception {
        // Channel 3 opens as free and channel 2 as a preview; any other id gets both flags false.
        Intent intent = new Intent(app(), StudentLRActivity.class).putExtra("channel", channel(channelId))
                .putExtra("isfree", channelId == 3).putExtra("isPreview", channelId == 2);
        if (lesson != null) intent.putExtra("lesson", lesson);
        // Registered before start, so no write from the new player is missed.
        ShadowAudioTrack.addAudioDataListener(audio);
        return start(StudentLRActivity.class, intent);
    }

    StudentLRActivity play(int lessonId) throws Exception {
        // Looks the lesson up in channel 3's chapters, so the intent carries the server's own
        // Lesson. An unknown id fails the test.
        for (Chapter c : ApiClient.apiService.getChapters(3).execute().body())
            for (Lesson l : c.lessons) if (l.id == lessonId) return screen(3, l);
        throw new AssertionError("no lesson " + lessonId);
    }

    StudentLRActivity playing() throws Exception {
        // Lesson 6 is stored before the player opens it, so its whole board and voice are on the
        // server when streaming starts.
        serve();
        login("alice", "alice123", false);
        server.storeLesson(6, upload(board(), DRAWS, VOICE));
        StudentLRActivity p = play(6);
        // Waits until all 6 draws and 21 voice packets are held and the clock has started. Every
        // test using this begins with a fully loaded lesson that is playing.
        until(() -> draws(p).size() == DRAWS.length && voice(p).size() == VOICE.length && p.currentTime > 0);
        return p;
    }

    static Map<Integer, DrawThread.DrawEntry> draws(StudentLRActivity p) {
        // Read by reflection because drawStream is private; pendingDraws is keyed by packet index.
        return ((DrawThread) ReflectionHelpers.getField(p, "drawStream")).pendingDraws;
    }

    static Map<Integer, ?> voice(StudentLRActivity p) {
        // Voice packets keyed by index; the size is the number received.
        return p.voiceStream.packets;
    }

    /** The action types held by the board (TutorView) or the equation panel. */
    static List<ActionType> shown(Object view) {
        List<ActionType> out = new ArrayList<>();
        // Copied before iterating, so actions the player adds during the walk do not disturb it.
        for (SerializableAction a : new ArrayList<SerializableAction>(ReflectionHelpers.getField(view, "actions")))
            out.add(a.getActionType());
        return out;
    }

    static SeekBar bar(StudentLRActivity p) {
        return p.findViewById(R.id.progreeBar);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Object equation(StudentLRActivity p) {
        return ReflectionHelpers.getField(p, "equationView");
    }

    static int logo(StudentLRActivity p) {
        // The background reports the drawable resource it was made from, which separates the red
        // disconnected logo from the default one.
        return shadowOf(p.main_logo.getBackground()).getCreatedFromResId();
    }

    /** The lesson grown on the server: three more draws after 3 s and voice up to 11.5 s. */
    StubServer.Packets grow() {
        // Nine draws, DRAWS' six times plus 3500, 4000 and 4500, and 24 voice packets up to 11500
        // ms. The stored packets are returned so a test can resend chosen ones.
        return server.storeLesson(6, upload(board(), new long[]{0, 400, 800, 1500, 2500, 3000, 3500, 4000, 4500},
                times(0, 11500, 500)));
    }

    /**
     * Like the activity form, but searches inside a view, as used for dialog fragments.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The board keeps the equation end marker but not the start or the text inside it; those two
     * are on the equation panel.
     */
    static final List<ActionType> BOARD = Arrays.asList(ActionType.TYPE_DRAW, ActionType.TYPE_TEXT, ActionType.TYPE_EQ_END,
            ActionType.TYPE_TEXT);
    static final List<ActionType> EQUATION = Arrays.asList(ActionType.TYPE_EQ_START, ActionType.TYPE_TEXT);

    // ----- choose from the channel, then play -----

    @Test
    public void lessonChosenInAChannelsDrawerPlaysItsBoardAndVoiceInTime() throws Exception {
        // Opened from the channel list, the player starts with no lesson and its drawer open.
        // Picking a lesson starts a second player for that lesson.
        serve();
        login("alice", "alice123", false);
        server.storeLesson(6, upload(board(), DRAWS, VOICE));
        StudentLRActivity channel = openFromChannels("Chemistry Lab");
        assertTrue(channel.getIntent().getBooleanExtra("isfree", false));
        assertEquals("No Lesson Selected", text(channel, R.id.lesson));
        // Gives the drawer time to open before it is checked.
        idle(500);
        assertTrue(drawerShown(channel));

        pick(channel, "Elements");
        // Registered here because this player is started by next, not by screen.
        ShadowAudioTrack.addAudioDataListener(audio);
        StudentLRActivity p = next(channel);
        assertEquals(6, ((Lesson) p.getIntent().getSerializableExtra("lesson")).id);
        assertEquals("Elements", text(p, R.id.lesson).trim());
        // The end label leaves 00:00 once the voice length is known. 21 packets 500 ms apart end
        // at 10 s, so the bar's max is 10 seconds.
        until(() -> !text(p, R.id.txtLastTimeStamp).equals("00:00"));
        assertEquals(10, bar(p).getMax());
        assertEquals("00:10", text(p, R.id.txtLastTimeStamp));

        // The board holds two actions from 400 ms on. The fourth, text b, belongs to 3000 ms, so
        // four must not be reached before about then.
        until(() -> shown(p.tutorView).size() == 2);
        assertTrue("text at 3 s not shown before its time", p.currentTime < 3000);
        until(() -> shown(p.tutorView).size() == 4);
        // 2800 leaves 200 ms of slack below text b's 3000 ms.
        assertTrue(p.currentTime >= 2800);
        assertEquals(BOARD, shown(p.tutorView));
        assertEquals(EQUATION, shown(equation(p)));
        // Secondary progress is the buffered length in seconds: all voice up to 10 s is held.
        assertEquals(10, bar(p).getSecondaryProgress());
        assertTrue(text(p, R.id.time).startsWith("00:0"));
        assertEquals(View.GONE, p.findViewById(R.id.parent_lesson_loader).getVisibility());
        // Seven buffers cover 0 to 3000 ms. Buffer i must carry bytes i + 1, so no packet was
        // skipped, repeated or reordered.
        until(() -> played.size() >= 7);
        synchronized (played) {
            for (int i = 0; i < 7; i++) assertArrayEquals(pcm(i + 1), played.get(i));
        }
    }

    @Test
    public void emptyLessonSaysSoAndStopsThePlayToggle() throws Exception {
        serve();
        login("alice", "alice123", false);
        // No lesson was stored for id 6 in this test, so the stream has nothing to play.
        StudentLRActivity p = play(6);
        until(() -> ShadowToast.showedToast("This Lesson is empty"));
        idle(100);
        assertFalse(p.tbPlay.isChecked());
        assertEquals(0, draws(p).size());
    }

    // ----- pause and resume -----

    @Test
    public void playToggleAndTheScreensLifecycleStopAndGoOnWithClockAndBoard() throws Exception {
        StudentLRActivity p = playing();
        // Three shown actions puts the clock between 2500 and 3000 ms, so text b is still to come
        // when play is paused.
        until(() -> shown(p.tutorView).size() == 3);
        p.tbPlay.performClick();
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
        long at = p.currentTime;
        // A real sleep and a looper idle together, so neither the stream threads nor posted work
        // can move the clock while paused.
        Thread.sleep(1500);
        idle(1500);
        assertEquals(at, p.currentTime);
        assertEquals("nothing drawn while paused", 3, shown(p.tutorView).size());
        p.tbPlay.performClick();
        until(() -> shown(p.tutorView).size() == 4);
        assertTrue(p.currentTime >= 2800);

        // The first controller is this player, opened by playing through screen.
        ActivityController<?> screen = screens.get(0);
        screen.pause();
        long paused = p.currentTime;
        Thread.sleep(600);
        // 150 ms of slack for work already under way when the pause arrived.
        assertTrue(p.currentTime - paused < 150);
        screen.resume();
        until(() -> p.currentTime > paused + 400);
    }

    // ----- seek with the bar, forward and rewind -----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seekRebuildsTheBoardToThatTimeAndBothStreamsGoOnFromThere() throws Exception {
        StudentLRActivity p = playing();
        // inside the equation block (0.8 s to 2.5 s), back to 1 s
        until(() -> shown(equation(p)).size() == 2);
        // The board is drawn into a bitmap of its own size; the same bitmap is drawn again later
        // during the rebuild.
        int w = p.tutorView.getWidth(), h = p.tutorView.getHeight();
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        p.tutorView.draw(new Canvas(frame));
        SeekBar bar = bar(p);
        // Progress is in seconds. Setting 1 and then calling the stop-tracking callback does what
        // a user's drag and release would.
        bar.setProgress(1);
        // The count of buffers written before the seek, so voiceAfter can find the first one
        // written after it.
        int mark = played.size();
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        View overlay = p.findViewById(R.id.id_frm_loading);
        // The loading overlay covers the board while the board is rebuilt.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // while the board is rebuilt its frames show the last one drawn, with the stroke
        until(() -> shown(p.tutorView).isEmpty());
        // Cleared to transparent, so any pixel seen after the next draw comes from the board
        // itself.
        frame.eraseColor(0);
        p.tutorView.draw(new Canvas(frame));
        // The stroke's midpoint, 200,150 on the 1000 by 500 path, is a fifth across and three
        // tenths down. It must differ from the bottom-left corner, which the stroke never reaches.
        assertNotEquals(frame.getPixel(0, h - 1), frame.getPixel(w / 5, h * 3 / 10));
        until(() -> overlay.getVisibility() == View.GONE);
        // At 1 s the board shows the stroke and text a, and the panel holds only the equation
        // start; x=1 at 1500 ms is not yet drawn.
        assertEquals(BOARD.subList(0, 2), shown(p.tutorView));
        assertEquals(EQUATION.subList(0, 1), shown(equation(p)));
        // The voice row at 1000 ms is index 2, whose bytes are 3.
        assertEquals("the voice goes back to 1 s", 3, voiceAfter(mark));
        until(() -> shown(p.tutorView).size() == 4);
        assertEquals(BOARD, shown(p.tutorView));
        assertEquals(EQUATION, shown(equation(p)));

        // paused, forward held: 5 s on, then the seek on release, whose voice starts there; Play goes on
        p.tbPlay.performClick();
        idle(100);
        View forward = p.findViewById(R.id.rf_forward);
        int from = bar.getProgress();
        // A down event followed by a wait past the long-press timeout makes the forward button
        // hold.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 50);
        int mark2 = played.size();
        // The up event releases the hold, and the bar is 5 s on from where it was.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(from + 5, bar.getProgress());
        until(() -> overlay.getVisibility() == View.GONE);
        // The voice row at from + 5 seconds has index 2 times (from + 5) and bytes one more. For
        // example, from 3 gives row 16 with bytes 17.
        assertEquals((from + 5) * 2 + 1, voiceAfter(mark2));
        p.tbPlay.performClick();
        // Play resumes, and once the clock passes the seek target by 300 ms the full board must
        // have been rebuilt.
        until(() -> p.currentTime > (from + 5) * 1000 + 300);
        assertEquals(BOARD, shown(p.tutorView));
        assertEquals(EQUATION, shown(equation(p)));
    }

    /** The first voice packet (its byte) written after the seek; one on its way at the seek may land before it. */
    int voiceAfter(int mark) {
        until(() -> played.size() > mark + 1);
        synchronized (played) {
            // If the buffer at the mark has a larger byte than the next one, it is taken as a late
            // pre-seek packet and the next one is returned; otherwise the buffer at the mark is
            // returned.
            return played.get(mark + (played.get(mark)[0] > played.get(mark + 1)[0] ? 1 : 0))[0];
        }
    }

    // ----- missing packets -----

    @Test
    public void packetsMissingBeforeAnArrivingOneAreAskedForOneByOneAndFilledIn() throws Exception {
        StudentLRActivity p = playing();
        // The server now holds the longer lesson, but nothing is pushed, so the player still holds
        // 6 draws and 21 voice packets.
        StubServer.Packets grown = grow();
        // once the board has played all it had, its last packet comes alone; it is drawn after those asked for
        until(() -> p.currentTime > 4600);
        StubServer.Packet draw = grown.draws.get(8);
        // Calls the socket's draw listeners with data, time and index, as an arriving event would:
        // index 8 at 4500 ms.
        for (Emitter.Listener l : Global.getSocket().listeners("draw")) l.call(draw.data, (int) draw.time, draw.index);
        // Index 8 is an equation start, since 8 mod 6 is 2. It reaches the panel only after rows 6
        // and 7, the stroke and text a, were fetched and drawn after text b.
        until(() -> shown(equation(p)).size() == 3);
        assertEquals(Arrays.asList(ActionType.TYPE_DRAW, ActionType.TYPE_TEXT), shown(p.tutorView).subList(4, 6));
        // the socket hands over the last packet of each stream; those before it were lost
        for (Object[] e : new Object[][]{{"draw", grown.draws.get(8)}, {"", grown.ptts.get(23)}}) {
            StubServer.Packet k = (StubServer.Packet) e[1];
            // Voice listeners are registered under the event with the empty name, so the last
            // voice packet, index 23, is delivered there.
            for (Emitter.Listener l : Global.getSocket().listeners((String) e[0]))
                l.call(k.data, (int) k.time, k.index);
        }
        // 9 draws and 24 voice packets mean the gaps, draws 6 to 7 and voice 21 to 22, were asked
        // for and filled.
        until(() -> draws(p).size() == 9 && voice(p).size() == 24);
        // Filled packets carry the server's times, and filled voice packets its bytes, index plus
        // one.
        for (int i = 6; i < 9; i++) assertEquals(grown.draws.get(i).time, draws(p).get(i).timestamp);
        for (int i = 21; i < 24; i++)
            assertArrayEquals(pcm(i + 1), ((unnamed.PttAudioPlayer.AudioPacket) voice(p).get(i)).data);
    }

    // ----- heartbeat -----

    @Test
    public void heartbeatCarriesDeviceThenProgressAndKeepsTheServersId() throws Exception {
        // A known device id and a recent GPS fix let the first beat's device and location fields
        // be checked on the server.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9);
        here.setLongitude(18.4);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = app().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StudentLRActivity p = playing();
        // The player's own heartbeat object, read by reflection; the test watches it change as
        // beats go out.
        JSONObject beat = ReflectionHelpers.getField(p, "heartbeatJson");
        // A uuid appears once the server has answered the first beat, and the stats entry with
        // that id is the server's record.
        until(() -> beat.has("uuid"));
        STAT view = null;
        for (STAT s : ApiClient.apiService.getAccountStats().execute().body()) if (s.id.equals(beat.getString("uuid"))) view = s;
        assertEquals(6, (int) view.lessonId);
        assertEquals(1, (int) view.studentId);
        assertEquals("device-7", view.deviceId);
        // The first coordinate is the longitude, 18.4, following GeoJSON's longitude-then-latitude
        // order.
        assertEquals(18.4f, view.location.coordinates.get(0), 0.01f);
        // the next beat, at the next 5 s mark, sends the progress without the device details
        until(() -> p.currentTime > 5500 && !beat.has("deviceId"));
        // By the 5 s beat all 6 draws and 21 voice packets are held, the last of them at 10000 ms.
        assertEquals(6, beat.getInt("drawPacketsDownloaded"));
        assertEquals(21, beat.getInt("voicePacketsDownloaded"));
        assertEquals(10000, beat.getLong("voiceLastPacketTime"));
        assertFalse(beat.has("latitude"));
    }

    // ----- connect / disconnect -----

    @Test
    public void disconnectShowsRedAndConnectJoinsAgainAfterTheHeldPackets() throws Exception {
        StudentLRActivity p = playing();
        View toggle = p.findViewById(R.id.cd_dc);
        // The toggle disconnects the socket, and the logo turns red.
        toggle.performClick();
        until(() -> !Global.getSocket().connected() && logo(p) == R.drawable.circle_red);
        // The lesson grows while the socket is down, so the extra packets can only arrive after
        // reconnecting.
        grow();
        toggle.performClick();
        until(() -> draws(p).size() == 9 && voice(p).size() == 24 && logo(p) == R.drawable.circle_default);
        // Index 8 of the grown lesson is at 4500 ms.
        assertEquals(4500, draws(p).get(8).timestamp);
    }

    // ----- buy or preview -----

    @Test
    public void pricedLessonIsBoughtOnlyWithEnoughBalance() throws Exception {
        serve();
        login("alice", "alice123", false);
        // This channel opens as a preview, so picking a lesson shows the price dialog.
        StudentLRActivity p = openFromChannels("Physics Premium");
        assertTrue(p.getIntent().getBooleanExtra("isPreview", false));
        pick(p, "Velocity");
        View dialog = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("lessondialog")).getView();
        assertEquals("View this lesson for R30", text(dialog, R.id.txt_lesson_price));
        assertEquals("Subscribe monthly for R100", text(dialog, R.id.txt_monthly_price));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_lesson).getVisibility());
        dialog.findViewById(R.id.view_lesson).performClick();
        // The balance is 0, so the purchase of 30 is refused and no lesson opens.
        until(() -> "Your balance R0 is too low for this lesson (R30)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No Lesson Selected", text(p, R.id.lesson));
        assertFalse(p.isFinishing());

        // A 50 voucher raises the balance to 50, and the purchase of 30 then leaves 20.
        server.addVoucher("VOUCHER50", 50);
        assertTrue(ApiClient.apiService.redeemToken("VOUCHER50").execute().isSuccessful());
        pick(p, "Velocity");
        ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("lessondialog")).getView()
                .findViewById(R.id.view_lesson).performClick();
        // After a successful purchase this screen finishes and starts the player for lesson 3, no
        // longer as a preview.
        until(p::isFinishing);
        StudentLRActivity bought = next(p);
        assertEquals(3, ((Lesson) bought.getIntent().getSerializableExtra("lesson")).id);
        assertFalse(bought.getIntent().getBooleanExtra("isPreview", true));
        assertEquals(20, (int) ApiClient.apiService.getAccount().execute().body().balance);
    }

    @Test
    public void previewStreamsUpToItsLimitAndItsPriceDialogJoinsTheClassroom() throws Exception {
        serve();
        login("alice", "alice123", false);
        // One draw plus voice every 5 s up to 70 s, 15 packets. The preview receives 13 of them,
        // up to 60 s, so the bar's max is 70 and its buffered part 60.
        server.storeLesson(3, upload(board(), new long[]{0}, times(0, 70000, 5000)));
        StudentLRActivity choose = screen(2, null);
        pick(choose, "Velocity");
        ((DialogFragment) choose.getSupportFragmentManager().findFragmentByTag("lessondialog")).getView()
                .findViewById(R.id.preview).performClick();
        StudentLRActivity p = next(choose);
        assertTrue(p.getIntent().getBooleanExtra("isPreview", false));
        until(() -> voice(p).size() == 13 && p.currentTime > 0);
        assertEquals(70, bar(p).getMax());
        assertEquals(60, bar(p).getSecondaryProgress());
        SeekBar bar = bar(p);
        // past the buffered part the bar goes back to the playing time
        bar.setProgress(65);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(100);
        assertTrue(bar.getProgress() < 5);
        // A seek to 44 s, inside the buffered part, is followed by the price dialog with the
        // after-preview message.
        bar.setProgress(44);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until(() -> p.getSupportFragmentManager().findFragmentByTag("lessondialog") != null);
        View dialog = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("lessondialog")).getView();
        assertEquals(p.getString(R.string.msg_after_preview), text(dialog, R.id.txt_display_msg));
        // After a preview, only the join row stays in the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.preview).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view_lesson).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.monthly_subscribed).getVisibility());

        // the join row, the one left, asks the tutor (channel 2 is managed by its tutor) to let alice in
        assertEquals("", channel(2).status);
        assertEquals("Join Now", text(dialog, R.id.txt_monthly_price));
        dialog.findViewById(R.id.monthly_subscribed).performClick();
        until(() -> "A Subscribe request has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(p.getSupportFragmentManager().findFragmentByTag("lessondialog"));
        // The server now records the join request on channel 2.
        assertEquals("REQUESTED", channel(2).status);
    }

    /** Robin's preview, whose voice ends at 10 s and its drawing after the preview's minute: no capture, and it plays. */
    @Test
    public void previewWhoseVoiceEndsBeforeItsDrawingPlaysUnrecordable() throws Exception {
        serve();
        ApiClient.apiService.signUpStudent("Robin", "robin@example.test", "robin", 27820000009L, "robin123", null).execute();
        login("robin", "robin123", false);
        // Voice ends at 10 s, while the only later draw is at 70 s.
        server.storeLesson(3, upload(board(), new long[]{0, 70000}, VOICE));
        StudentLRActivity p = screen(2, ApiClient.apiService.getChapters(2).execute().body().get(0).lessons.get(0));
        // FLAG_SECURE on the window keeps the screen out of screenshots and recordings.
        assertNotEquals(0, p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        until(() -> voice(p).size() == VOICE.length && p.currentTime > 0);
        // Buffered progress follows the voice, 10 s, not the draw at 70 s.
        assertEquals(10, bar(p).getSecondaryProgress());
    }

    // ----- a tutor's review -----

    @Test
    public void tutorReviewsAnUnpublishedLessonAndPublishesIt() throws Exception {
        serve();
        login("tom", "tom123", true);
        ChannelsActivity channels = start(ChannelsActivity.class, new Intent(app(), ChannelsActivity.class)
                .putExtra("channels", new ArrayList<>(ApiClient.apiService.getTutorChannels().execute().body())));
        View row = find(channels.getWindow().getDecorView(), "Chemistry Lab");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The row's menu button opens a popup, whose item opens the channel as a student sees it.
        row.findViewById(R.id.img_selcted).performClick();
        menu("Open as Student");
        StudentLRActivity review = next(channels);
        assertTrue(review.getIntent().getBooleanExtra("isTutor", false));
        pick(review, "Bonds");
        StudentLRActivity p = next(review);
        // A tutor's review shows the lesson's publish state after its name.
        assertEquals("Bonds (Not Published)", text(p, R.id.lesson));
        p.findViewById(R.id.options).performClick();
        menu("Publish Lesson");
        until(() -> text(p, R.id.lesson).equals("Bonds (Published)"));
        // Result code 501, together with the lesson extra, hands the published lesson back to the
        // caller.
        assertEquals(501, shadowOf(p).getResultCode());
        assertTrue(((Lesson) shadowOf(p).getResultIntent().getSerializableExtra("lesson")).published);
        boolean published = false;
        for (Chapter c : ApiClient.apiService.getChapterLessonsAll(3).execute().body())
            for (Lesson l : c.lessons) if (l.id == 7) published = l.published;
        assertTrue(published);
    }

    // ----- back and share -----

    @Test
    public void backClosesTheDrawerThenAsksShareOrExit() throws Exception {
        serve();
        login("alice", "alice123", false);
        StudentLRActivity p = screen(3, null);
        idle(600);
        assertTrue(drawerShown(p));
        // The first back press only closes the drawer and asks nothing.
        p.onBackPressed();
        assertFalse(drawerShown(p));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        p.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button shares the channel; the chooser carries the share intent in
        // EXTRA_INTENT.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chemistry Lab\nhttp://app.example/classroom?c=2-3-3", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing keeps the screen open, while the negative button of the next question ends it.
        assertFalse(p.isFinishing());
        p.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(p.isFinishing());

        // a screen the system ends before the server answers: the answer finds its drawer gone
        Intent again = new Intent(app(), StudentLRActivity.class).putExtra("channel", channel(3));
        // The screen is started and destroyed while this thread holds the server object's monitor,
        // so the destroy comes before any server work that needs that monitor.
        synchronized (server) {
            start(StudentLRActivity.class, again);
            screens.get(screens.size() - 1).pause().stop().destroy();
        }
        // Real time and a looper step after the lock is released let the held answer reach the
        // destroyed screen; the test passes if nothing throws.
        Thread.sleep(500);
        idle(100);
    }
}
