/*
 * Tests the tutor's lesson board in a 960x540 dp landscape configuration, using native graphics so
 * that drawn pixels can be checked. Each test goes through open(), which starts the stub servers
 * and logs in the first time, then fetches channel 3 and the named lesson and starts the board
 * with start(). The helpers click controls, send touch events, and advance the main looper's fake
 * clock with idle(). They read back what the board stored by opening its per-lesson SQLite files.
 * Before each test the microphone is replaced by a fixed byte ramp, and closeBoard ends a board
 * the test left running.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction.ActionType;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableImage;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePaint;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableText;
import net.zenlevo.tuition24.lesson.TutorLRActivity;
import net.zenlevo.tuition24.views.HoloCircleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The tutor's lesson board (TutorLRActivity) as tom runs it on his channel 3, against the stub
 * servers: each stroke, text, scroll, image and voice chunk is stored locally, then saved by tus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", instrumentedPackages = {"com.facebook.soloader", "net.zenlevo.tuition24.lesson"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardJobsTest extends AppTest {
    // Set by start() and read by closeBoard and the helpers. lesson, whose id names the stored
    // files, is set by open(); a test that calls start() directly sets it from the intent.
    ActivityController<TutorLRActivity> controller;
    TutorLRActivity board;
    Lesson lesson;

    /** The microphone: each read takes 40 ms and gives a ramp of bytes. */
    @Before
    public void microphone() {
        // Each read blocks its recording thread for 40 ms and fills the buffer with byte i at
        // offset i, wrapping every 256. pushToTalk expects (byte) 7 at position 7 of every stored
        // voice packet.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // An interrupt only shortens the wait; the buffer is still filled and its full
                    // size reported.
                    Thread.sleep(40);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = (byte) i;
                return sizeInBytes;
            }
        });
    }

    @After
    public void closeBoard() {
        ShadowAudioRecord.clearSource();
        // A test that destroyed the board itself leaves isDestroyed true, so the board is not
        // driven through its lifecycle a second time.
        if (controller != null && !board.isDestroyed()) controller.pause().stop().destroy();
    }

    static void idle(long ms) {
        // Advances Robolectric's fake clock by ms and runs every main-looper task due by then, so
        // timers and delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in as tom and opens his channel 3's board as ChannelsActivity does; with a lesson, as the drawer's restart does. */
    TutorLRActivity open(String lessonName) throws Exception {
        // Only the first open() in a test starts the servers and logs in. A second open() reuses
        // both, so stored rows and server packets carry over between the two boards.
        if (server == null) {
            serve();
            login("tom", "tom123", true);
        }
        Channel channel = null;
        // If the server lists no channel 3, channel stays null and the extra carries null.
        for (Channel c : ApiClient.apiService.getTutorChannels().execute().body()) if (c.id == 3) channel = c;
        Intent intent = new Intent(app(), TutorLRActivity.class).putExtra("channel", channel);
        // Reset so that open(null), or a name no chapter holds, starts the board with no lesson
        // extra.
        lesson = null;
        for (Chapter chapter : ApiClient.apiService.getChapterLessonsAll(3).execute().body())
            for (Lesson l : chapter.lessons) if (l.name.equals(lessonName)) lesson = l;
        if (lesson != null) intent.putExtra("arg_lesson", lesson);
        return start(intent);
    }

    TutorLRActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(TutorLRActivity.class, intent).setup();
        board = controller.get();
        // Waits for layout to give the drawing view a width and, when a lesson was passed, for the
        // board's lastPackSent flag. The 100 ms idle then runs whatever those steps posted.
        waitFor(() -> board.tutorView.getWidth() > 0 && (!intent.hasExtra("arg_lesson") || board.lastPackSent));
        idle(100);
        return board;
    }

    <T extends View> T view(int id) {
        return board.findViewById(id);
    }

    /** Clicks a control of the board, which must be enabled as a user's tap needs. */
    void click(int id) {
        View v = view(id);
        // On a disabled control this fails with the resource entry name, since performClick would
        // still run a handler that a user could not reach.
        assertTrue("enabled " + v.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
        // The 10 ms idle runs ButterKnife's post that turns clicks back on, so the next click() is
        // not swallowed.
        idle(10);
    }

    void menu(int item) {
        click(R.id.options);
        // Invokes the item by id on the latest popup menu, which the options button opened, as a
        // tap on that item would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle(10);
    }

    /** Turns recording on and lets the lesson clock reach at least `ms`. */
    void recordUntil(long ms) {
        // Clicks record only when it is off, so further calls just advance time. For example, with
        // elapsedTime at 1000 and ms at 3500, the clock moves by 2500 ms; waitFor then covers a
        // lesson clock that lags behind.
        if (!((ToggleButton) view(R.id.record)).isChecked()) click(R.id.record);
        idle(ms - board.elapsedTime);
        waitFor(() -> board.elapsedTime >= ms);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event is a single-pointer event with its down time and event time both set to now,
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger stroke through the points (x, y, x, y, ...). */
    static void stroke(View v, float... xy) {
        // The first pair is the DOWN and the last pair the UP, with every pair between them a
        // MOVE. With two pairs, such as stroke(v, x, y, x, y), there is no MOVE; with a single
        // pair, DOWN and UP fall on the same point.
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2) touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Text tool: tap the place on the view, type into TextDialog and press OK. */
    void text(View on, float x, float y, String text) {
        // Selects the text tool, taps the spot, and after the idle finds the dialog by its "text"
        // tag.
        click(R.id.text);
        stroke(on, x, y, x, y);
        idle(10);
        DialogFragment dialog = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("text");
        ((EditText) dialog.getDialog().findViewById(R.id.text_input)).setText(text);
        dialog.getDialog().findViewById(R.id.ok).performClick();
        idle(10);
    }

    /** Drags the size ring's knob from where it is to the value `to`. */
    static void ring(HoloCircleSeekBar ring, int to) {
        // c is half the view's width, and r lies 10 dp inside that. Points are laid on that circle
        // every 2°, starting 2° past the knob's current angle. Example: a value of 80 with a
        // target of -3 gives from = 290 and a target of -10° (integer division), so 152 points run
        // from 290° down to -12°.
        float c = ring.getWidth() / 2f, r = c - 10 * ring.getResources().getDisplayMetrics().density;
        int from = ring.getValue() * 360 / 100 + 2;
        int[] degrees = new int[Math.abs(to * 360 / 100 - from) / 2 + 2];
        for (int i = 0; i < degrees.length; i++) degrees[i] = from + i * (to * 360 / 100 < from ? -2 : 2);
        for (int i = 0; i < degrees.length; i++) {
            // Adding 270 puts 0° straight above the centre, since screen y grows downward. The
            // first point is DOWN, the last UP, and the rest MOVE.
            double a = Math.toRadians(degrees[i] + 270);
            touch(ring, i == 0 ? MotionEvent.ACTION_DOWN : i == degrees.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    (float) (c + r * Math.cos(a)), (float) (c + r * Math.sin(a)));
        }
    }

    /** A stored packet as the board's SQLite file holds it. */
    static class Row {
        /**
         * Values of the indexing, times and datas columns; data is the Base64-decoded packet.
         */
        int index;
        long time;
        byte[] data;

        SerializableAction action() {
            return SerializableAction.deserialize(data);
        }
    }

    /** The lesson's stored "draw" or "ptt" rows, in storing order. */
    List<Row> rows(String tag) {
        List<Row> out = new ArrayList<>();
        // Path is tmpDataStored/<lesson id>/<tag>.db. A missing file, meaning nothing stored yet,
        // gives an empty list; lesson must be set first.
        File f = new File(app().getDir("tmpDataStored", 0), lesson.id + "/" + tag + ".db");
        if (!f.exists()) return out;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads table LESSONID_<id>, where ORDER BY id gives storing order. Any exception, such as
        // a table not yet created, is swallowed and keeps the rows read so far.
        try (Cursor c = db.rawQuery("SELECT indexing, times, datas FROM LESSONID_" + lesson.id + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                Row row = new Row();
                row.index = Integer.parseInt(c.getString(0));
                row.time = Long.parseLong(c.getString(1));
                row.data = Base64.decode(c.getString(2), Base64.NO_WRAP);
                out.add(row);
            }
        } catch (Exception missingTable) {
        }
        // Closed after the try-with-resources has closed the cursor.
        db.close();
        return out;
    }

    List<Row> waitRows(String tag, int n) {
        waitFor(() -> {
            // Each poll advances the fake clock by 5 ms so the board's timed storing runs, then
            // reads the file afresh.
            idle(5);
            return rows(tag).size() >= n;
        });
        // A fresh read, which may return more than n rows.
        return rows(tag);
    }

    List<ActionType> types(List<Row> rows) {
        List<ActionType> out = new ArrayList<>();
        for (Row r : rows) out.add(r.action().getActionType());
        return out;
    }

    /** Draws the screen, as a device does each frame (a drawer's slide moves on draws). */
    void frames(int n) {
        // A single bitmap is reused for every frame. Each frame advances 16 ms before drawing, so
        // frames(30) covers about half a second.
        View screen = board.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            idle(16);
            screen.draw(new Canvas(b));
        }
    }

    /** Whether a view's picture has anything drawn in the box, over its empty bottom-left corner's colour. */
    static boolean inked(Bitmap b, int left, int top, int right, int bottom) {
        // The reference colour is pixel (0, height - 1), which the caller keeps undrawn; right and
        // bottom are exclusive.
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++) if (b.getPixel(x, y) != b.getPixel(0, b.getHeight() - 1)) return true;
        return false;
    }

    String textOf(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ----- the jobs -----

    @Test
    public void pickingALessonInTheDrawerRestartsTheBoardOnIt() throws Exception {
        // With no lesson, the record click is refused with a toast and the toggle stays off.
        // frames(30) lets the drawer's slide finish so that it counts as open.
        open(null);
        click(R.id.record);
        assertEquals("Select Lesson", ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) view(R.id.record)).isChecked());
        DrawerLayout drawer = view(R.id.drawer_layout);
        frames(30);
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.END));

        ExpandableListView list = view(R.id.channel_lesson);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("Atoms", list.getExpandableListAdapter().getGroup(0).toString());
        list.expandGroup(0);
        idle(10);
        List<String> lessons = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++)
            lessons.add(((Lesson) list.getExpandableListAdapter().getChild(0, i)).name);
        assertEquals(List.of("Elements", "Bonds"), lessons);
        // Maps group 0, child 1 ("Bonds") to its flat list row. The child view's index among the
        // list's children is that row minus the first visible row.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);

        // The board finishes and starts itself again, carrying the picked lesson, id 7, as
        // arg_lesson.
        Intent next = shadowOf(board).getNextStartedActivity();
        assertTrue(board.isFinishing());
        assertEquals(7, ((Lesson) next.getSerializableExtra("arg_lesson")).id);
        // start() does not set lesson, so it is taken from the intent for the title check and
        // teardown.
        lesson = (Lesson) next.getSerializableExtra("arg_lesson");
        start(next);
        assertEquals("Bonds (Not Published)", ((TextView) view(R.id.lesson)).getText().toString());
    }

    @Test
    public void recordRunsTheClockWarnsBeforeTheHourAndStopsAtIt() throws Exception {
        open("Elements");
        recordUntil(90_000);
        // The clock shows mm:ss, so 90,000 ms reads 01:30; recording also turns ptt on and enables
        // undo.
        waitFor(() -> ((TextView) view(R.id.time)).getText().toString().equals("01:30"));
        assertTrue(view(R.id.undo).isEnabled());
        assertTrue(((ToggleButton) view(R.id.ptt)).isChecked());

        recordUntil(50 * 60_000);
        // At 50 minutes the lesson label is replaced by the warning. At 60 minutes the record
        // toggle goes off and disabled, and ptt and undo go off with it.
        waitFor(() -> ((TextView) view(R.id.lesson)).getText().toString()
                .equals("You have 10 minutes to conclude your lesson or risk losing your lesson"));
        frames(1);
        recordUntil(60 * 60_000);
        ToggleButton record = view(R.id.record);
        waitFor(() -> !record.isChecked() && !record.isEnabled());
        assertFalse(((ToggleButton) view(R.id.ptt)).isChecked());
        assertFalse(view(R.id.undo).isEnabled());
        // Five more minutes of looper time and 300 ms of real time must leave the clock at 60:00.
        idle(5 * 60_000);
        Thread.sleep(300);
        idle(10);
        assertEquals("60:00", ((TextView) view(R.id.time)).getText().toString());
    }

    @Test
    public void strokesAreStoredWithTimeIndexAndThePensColourAndSize() throws Exception {
        open("Elements");
        recordUntil(2000);
        // The first stroke uses red from the floating menu and a ring dragged to about 80, at 2000
        // ms or later. The second uses the pen dialog's seek bar set to 95% of its width, at 3500
        // ms or later.
        click(R.id.my_floating_button);
        click(R.id.sub_red);
        HoloCircleSeekBar ring = view(R.id.adCountDownBar);
        ring(ring, 80);
        stroke(board.tutorView, 100, 100, 150, 120, 200, 180);
        recordUntil(3500);
        click(R.id.sub_pen);
        Dialog pen = ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag("pen")).getDialog();
        SeekBar bar = pen.findViewById(R.id.pen_seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.95f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.95f, bar.getHeight() / 2f);
        pen.findViewById(R.id.ok).performClick();
        stroke(board.tutorView, 300, 300, 320, 340);

        List<Row> rows = waitRows("draw", 2);
        // Draw indexes count from 0 in storing order.
        assertEquals(List.of(0, 1), List.of(rows.get(0).index, rows.get(1).index));
        assertTrue(rows.get(0).time >= 2000 && rows.get(0).time < 3500 && rows.get(1).time >= 3500);
        SerializablePaint ringPaint = rows.get(0).action().getSerializablePath().getPaint();
        SerializablePaint penPaint = rows.get(1).action().getSerializablePath().getPaint();
        assertEquals(ContextCompat.getColor(board, R.color.red_500), ringPaint.getColor());
        assertEquals(ContextCompat.getColor(board, R.color.red_500), penPaint.getColor());
        // Ring width is 5 + value * 15 / 100 in integer math, so a value of 80 gives 5 + 12 = 17.
        assertEquals(5 + ring.getValue() * 15 / 100, (int) ringPaint.getStrokeWidth());
        assertNotEquals(10, (int) ringPaint.getStrokeWidth());
        // The pen dialog shows the size it applies, so the stored width must equal its pen_size
        // text.
        assertEquals(textOf(pen, R.id.pen_size), "" + (int) penPaint.getStrokeWidth());
        assertNotEquals((int) ringPaint.getStrokeWidth(), (int) penPaint.getStrokeWidth());

        // the ring turned back past its start stays at 0, though the finger lifts off the knob; a new drag from 0 follows it
        ring(ring, -3);
        stroke(board.tutorView, 400, 100, 450, 120);
        ring(ring, 50);
        assertEquals(50, ring.getValue());
        stroke(board.tutorView, 400, 200, 450, 220);
        rows = waitRows("draw", 4);
        // A value of 0 gives a width of 5, and a value of 50 gives 5 + 750 / 100 = 12.
        assertEquals(List.of(5f, 12f), List.of(rows.get(2).action().getSerializablePath().getPaint().getStrokeWidth(),
                rows.get(3).action().getSerializablePath().getPaint().getStrokeWidth()));
    }

    @Test
    public void textScrollUndoAndTheEquationBoardAreStoredAsTheirActions() throws Exception {
        open("Elements");
        // Each control below stores one action in order. scroll_down stores 20 and scroll_up
        // stores 0, and the equation board's strokes, text and scroll sit between its start and
        // end actions.
        recordUntil(1000);
        text(board.tutorView, 240, 180, "gap");
        click(R.id.scroll_down);
        click(R.id.scroll_up);
        click(R.id.undo);
        click(R.id.equationeDraw);
        View equation = view(R.id.equation_view);
        stroke(equation, 20, 20, 60, 80);
        Bitmap drawn = Bitmap.createBitmap(equation.getWidth(), equation.getHeight(), Bitmap.Config.ARGB_8888);
        equation.draw(new Canvas(drawn));
        // The box around (40, 50), the middle of the stroke, must hold ink at once, before any
        // further redraw.
        assertTrue("equation stroke shown as it ends", inked(drawn, 35, 45, 45, 55));
        text(equation, 40, 300, "x=2");
        click(R.id.scroll_down);
        Bitmap shown = Bitmap.createBitmap(equation.getWidth(), equation.getHeight(), Bitmap.Config.ARGB_8888);
        equation.draw(new Canvas(shown));
        // After one scroll_down, the text placed at y 300 is expected a fifth of the view's height
        // higher. The check covers the 30 px above that line, from x 46.
        int baseline = 300 - equation.getHeight() / 5;
        assertTrue("equation text after its scroll", inked(shown, 46, baseline - 30, 90, baseline));
        // Two DrawOC clicks store the drawer's open and close, and the second equationeDraw click
        // ends the equation board.
        click(R.id.DrawOC);
        click(R.id.DrawOC);
        click(R.id.equationeDraw);

        List<Row> rows = waitRows("draw", 13);
        assertEquals(List.of(ActionType.TYPE_DRAW, ActionType.TYPE_TEXT, ActionType.TYPE_SCROLL, ActionType.TYPE_SCROLL,
                ActionType.TYPE_UNDO, ActionType.TYPE_EQ_START, ActionType.TYPE_DRAW, ActionType.TYPE_DRAW, ActionType.TYPE_TEXT,
                ActionType.TYPE_SCROLL, ActionType.TYPE_DRAWER_OPEN, ActionType.TYPE_DRAWER_CLOSE, ActionType.TYPE_EQ_END), types(rows));
        SerializableText text = (SerializableText) rows.get(1).action().getSerializable();
        assertEquals("gap", text.text);
        // Positions are stored as fractions of the view's size, e.g. 240 divided by the view's
        // width.
        assertEquals(240f / board.tutorView.getWidth(), text.x, 1e-4);
        assertEquals(180f / board.tutorView.getHeight(), text.y, 1e-4);
        assertEquals(30f, text.size, 0);
        assertEquals(List.of(20, 0), List.of(rows.get(2).action().getSerializable(), rows.get(3).action().getSerializable()));
        assertEquals("x=2", ((SerializableText) rows.get(8).action().getSerializable()).text);
        assertEquals(20, rows.get(9).action().getSerializable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void albumImagesGoToThePanelAndADeviceImageIsUploaded() throws Exception {
        serve();
        login("tom", "tom123", true);
        // Saved to lesson 6's album as a 400x300 image before the board opens, so its gallery
        // lists one item.
        ApiClient.apiService.saveImage(6, "media/atom.png", 400, 300).execute();
        open("Elements");
        RecyclerView gallery = view(R.id.galleryView);
        waitFor(() -> gallery.getAdapter().getItemCount() == 1 && ((ListView) view(R.id.imagePanel)).getAdapter() != null);
        assertEquals(1, ((ListView) view(R.id.imagePanel)).getAdapter().getCount());

        recordUntil(1000);
        click(R.id.addimage);
        assertEquals(View.VISIBLE, view(R.id.gallerPanel).getVisibility());
        idle(1000);
        // Tapping the gallery item adds it to the image panel, raising its count from 1 to 2.
        gallery.getChildAt(0).performClick();
        idle(10);
        assertEquals(2, ((ListView) view(R.id.imagePanel)).getAdapter().getCount());

        File picked = new File(app().getCacheDir(), "picked.png");
        // A 64x48 PNG written to the cache directory, to serve as a device image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a picked file that is gone, then an upload refused (the session ended): neither adds an image
        for (File f : List.of(new File(app().getCacheDir(), "gone.png"), picked)) {
            if (f == picked) server.endSessions();
            click(R.id.pick_image);
            // Each pick answers the pick activity the board just started for a result.
            shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(f)));
        }
        // Waits for the latest dialog to close before checking that the panel still holds only 2
        // images.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((ListView) view(R.id.imagePanel)).getAdapter().getCount());
        // endSessions ended the login, so a fresh one is needed before the upload can succeed.
        login("tom", "tom123", true);
        click(R.id.pick_image);
        Intent pick = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(List.of(Intent.ACTION_PICK, "image/*"), List.of(pick.getAction(), pick.getType()));
        shadowOf(board).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> ((ListView) view(R.id.imagePanel)).getAdapter().getCount() == 3);

        List<Row> rows = waitRows("draw", 3);
        assertEquals(List.of(ActionType.TYPE_IMAGE, ActionType.TYPE_IMAGE, ActionType.TYPE_IMAGE), types(rows));
        // Three image rows result: the first at time 0, then the album image with its saved size,
        // then the uploaded device image.
        assertEquals(0, rows.get(0).time);
        SerializableImage album = (SerializableImage) rows.get(1).action().getSerializable();
        assertEquals("media/atom.png", album.imageUrl);
        assertEquals(List.of(400f, 300f), List.of(album.width, album.height));
        SerializableImage device = (SerializableImage) rows.get(2).action().getSerializable();
        assertTrue(device.imageUrl, device.imageUrl.startsWith("uploads/lesson-6-"));
        assertEquals(64f, device.width, 0);
        assertEquals(48f, device.height, 0);
        // The CDN must serve the uploaded name with the exact bytes of the picked PNG.
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(Global.cdnUrl + device.imageUrl).build()).execute();
        assertArrayEquals(java.nio.file.Files.readAllBytes(picked.toPath()), served.body().bytes());
    }

    @Test
    public void pushToTalkStoresTheMicrophonesChunksAsVoicePackets() throws Exception {
        open("Elements");
        // Recording turns ptt on, so voice rows start at once; the test waits for 3 of them.
        recordUntil(500);
        waitRows("ptt", 3);
        click(R.id.ptt);
        idle(200);
        // After ptt is clicked off and 200 ms idled, the count is frozen: 300 ms of real time must
        // add no rows.
        int stopped = rows("ptt").size();
        Thread.sleep(300);
        assertEquals(stopped, rows("ptt").size());
        click(R.id.ptt);
        // Turning ptt back on adds rows whose indexes continue without a gap and whose times never
        // go back.
        List<Row> voice = waitRows("ptt", stopped + 2);
        for (int i = 0; i < voice.size(); i++) {
            assertEquals(i, voice.get(i).index);
            assertTrue(voice.get(i).data.length > 0);
            assertEquals((byte) 7, voice.get(i).data[7]);
            if (i > 0) assertTrue(voice.get(i).time >= voice.get(i - 1).time);
        }
    }

    @Test
    public void reopenedLessonIsReplayedAndRecordingGoesOnAfterIt() throws Exception {
        open("Elements");
        recordUntil(4000);
        stroke(board.tutorView, 100, 100, 400, 100);
        text(board.tutorView, 500, 300, "HI");
        waitRows("ptt", 2);
        waitRows("draw", 3);
        click(R.id.record);
        controller.pause().stop().destroy();
        int voice = rows("ptt").size();
        // last is the later of the newest voice time and the third draw row's time.
        long last = Math.max(rows("ptt").get(voice - 1).time, rows("draw").get(2).time);

        open("Elements");
        // On reopen the clock resumes at last as mm:ss; for example, last = 4350 shows 00:04.
        assertEquals(String.format("%02d:%02d", last / 60000, last % 60000 / 1000), ((TextView) view(R.id.time)).getText().toString());
        Bitmap shown = Bitmap.createBitmap(board.tutorView.getWidth(), board.tutorView.getHeight(), Bitmap.Config.ARGB_8888);
        board.tutorView.draw(new Canvas(shown));
        // The replayed stroke at y 100 inks the box around x 250, the text "HI" inks near (500,
        // 300), and the band between them stays empty.
        assertTrue(inked(shown, 240, 95, 260, 105));
        assertTrue("text replayed", inked(shown, 506, 275, 530, 295));
        assertFalse(inked(shown, 100, 150, 400, 250));

        // Recording continues after last. The new draw takes index 3, and the next voice row
        // continues the previous numbering.
        recordUntil(last + 1000);
        stroke(board.tutorView, 100, 300, 400, 300);
        board.tutorView.draw(new Canvas(shown));
        assertTrue("stroke shown as it ends", inked(shown, 240, 295, 260, 305));
        List<Row> draws = waitRows("draw", 4);
        assertEquals(3, draws.get(3).index);
        assertTrue(draws.get(3).time > last);
        List<Row> ptts = waitRows("ptt", voice + 1);
        assertEquals(voice, ptts.get(voice).index);
        assertTrue(ptts.get(voice).time >= last);
    }

    @Test
    public void clearDeletesTheSavedRecordingAfterTheConfirm() throws Exception {
        open("Elements");
        recordUntil(1000);
        stroke(board.tutorView, 10, 10, 50, 50);
        waitRows("draw", 1);
        click(R.id.record);
        menu(R.id.menu_clear_saved);
        DialogFragment confirm = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("confirm");
        // Cancel keeps the stored row, while OK finishes the board and leaves the lesson's folder
        // empty.
        confirm.getDialog().findViewById(R.id.cancel).performClick();
        idle(10);
        assertEquals(1, rows("draw").size());
        menu(R.id.menu_clear_saved);
        confirm = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("confirm");
        confirm.getDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> board.isFinishing());
        assertEquals(0, new File(app().getDir("tmpDataStored", 0), "" + lesson.id).listFiles().length);
    }

    /** Menu, Save Lesson, Save (a lesson, not a link): the progress dialog once it is done or failed, and its messages. */
    Dialog save(List<String> said) {
        menu(R.id.menu_push_lesson);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ((TextView) progress.findViewById(R.id.txt_msg)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence t, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                // Adds a message only when it differs from the last one, so repeated updates count
                // once.
                if (said.isEmpty() || !said.get(said.size() - 1).equals(text.toString())) said.add(text.toString());
            }
        });
        // Returns when "Done..." has appeared or the latest message starts with "Saving Error".
        waitFor(() -> !said.isEmpty() && (said.contains("Done...") || said.get(said.size() - 1).startsWith("Saving Error")));
        return progress;
    }

    @Test
    public void saveMergesZipsAndUploadsTheLessonByTus() throws Exception {
        open("Elements");
        recordUntil(1000);
        stroke(board.tutorView, 10, 10, 50, 50);
        text(board.tutorView, 300, 200, "gap");
        waitRows("draw", 3);
        menu(R.id.menu_push_lesson);
        // Saving is refused while recording, and choosing a link with no URL shows the URL error
        // instead of saving.
        assertEquals("Cannot save while recording", ShadowToast.getTextOfLatestToast());
        click(R.id.record);
        menu(R.id.menu_push_lesson);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.rb_link).performClick();
        choice.findViewById(R.id.btn_save).performClick();
        assertEquals("Please, Enter Valid url", "" + ((TextInputLayout) choice.findViewById(R.id.edt_lesson_link)).getError());
        choice.findViewById(R.id.rb_lesson).performClick();
        choice.dismiss();

        // Each of the two saves must produce a JSON file with one line per draw row plus one line
        // per voice row plus one, and a zip. The server must then hold the same draw bytes in
        // order and the same voice count. A stroke recorded between the saves gives the second
        // save more to send.
        for (int save = 1; save <= 2; save++) {
            List<Row> draws = rows("draw"), voice = rows("ptt");
            List<String> said = new ArrayList<>();
            Dialog progress = save(said);
            assertEquals(List.of("Merging...", "Uploading...", "Done..."), said);
            assertEquals("100.00%", textOf(progress, R.id.txt_percentage).trim());
            File dir = new File(app().getDir("tmpDataStored", 0), "" + lesson.id);
            assertEquals(draws.size() + 1 + voice.size(), java.nio.file.Files.readAllLines(new File(dir, lesson.id + ".json").toPath()).size());
            assertTrue(new File(dir, lesson.id + ".zip").exists());
            StubServer.Packets stored = server.packets(lesson.id);
            assertEquals(draws.size(), stored.draws.size());
            for (int i = 0; i < draws.size(); i++) assertArrayEquals(draws.get(i).data, stored.draws.get(i).data);
            assertEquals(voice.size(), stored.ptts.size());
            progress.findViewById(R.id.btn_close).performClick();
            idle(10);
            assertFalse(progress.isShowing());
            recordUntil(board.elapsedTime + 1000);
            stroke(board.tutorView, 60, 60, 90, 90);
            waitRows("draw", draws.size() + 1);
            click(R.id.record);
        }
        // saved and left without Close: the next board's save sends its own lesson whole
        save(new ArrayList<>());
        controller.pause().stop().destroy();
        open("Bonds");
        recordUntil(1000);
        stroke(board.tutorView, 10, 10, 50, 50);
        waitRows("draw", 1);
        click(R.id.record);
        List<String> said = new ArrayList<>();
        save(said);
        assertEquals(List.of("Merging...", "Uploading...", "Done..."), said);
        // The second lesson's save holds exactly its own voice rows.
        assertEquals(rows("ptt").size(), server.packets(lesson.id).ptts.size());
    }

    @Test
    public void aFailedUploadShowsTheErrorAndRetrySendsTheZipAgain() throws Exception {
        open("Elements");
        recordUntil(1000);
        stroke(board.tutorView, 10, 10, 50, 50);
        waitRows("draw", 1);
        click(R.id.record);
        // With the sessions ended, creating the tus upload returns 401. The error is shown, retry
        // is enabled, and the server holds no packets for the lesson.
        server.endSessions();
        List<String> said = new ArrayList<>();
        Dialog progress = save(said);
        assertEquals("Saving Error...unexpected status code (401) while creating upload", said.get(said.size() - 1));
        assertTrue(progress.findViewById(R.id.btn_retry).isEnabled());
        assertNull(server.packets(lesson.id));

        login("tom", "tom123", true);
        progress.findViewById(R.id.btn_retry).performClick();
        // After logging in again, retry opens a new progress dialog that reaches "Done..." with
        // the one stroke stored.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress && textOf(ShadowDialog.getLatestDialog(), R.id.txt_msg).equals("Done..."));
        assertEquals(1, server.packets(lesson.id).draws.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
    }

    @Test
    public void doubleBackLeavesTheLesson() throws Exception {
        open("Elements");
        board.onBackPressed();
        // The first back only shows the toast. 2500 ms later a back counts as a first one again,
        // and only an immediate second back finishes the board.
        assertEquals("Click Back again to exit", ShadowToast.getTextOfLatestToast());
        idle(2500);
        board.onBackPressed();
        assertFalse(board.isFinishing());
        board.onBackPressed();
        assertTrue(board.isFinishing());
        // Leaving reports lesson 6, Elements, to the server's leaves list.
        waitFor(() -> server.leaves().contains(6));
    }
}
