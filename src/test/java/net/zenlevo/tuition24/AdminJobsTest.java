/*
 * Drives each admin screen through real clicks and touches under Robolectric, then checks both the
 * texts on screen and what the server stored, read back through ApiClient.apiService. Each test
 * starts logged in as the tutor. The channels screen is opened from the main screen once per test
 * and cached, and menu picks items from the first channel row's popup. Started screens are
 * followed with next, which takes the next started intent. Waiting idles the main looper 100 ms at
 * a time so delayed posts run, and the server can be stopped or its sessions ended mid-test to
 * reach the failure paths.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.admin.ChannelSettingsActivity;
import net.zenlevo.tuition24.channels.ChannelAdapter;
import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.AllImages;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Chapter;
import net.zenlevo.tuition24.classes.StudentRequests;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePath;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableText;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The channel administration jobs as a tutor runs them: Tom logs in, opens his classrooms from the
 * main screen and reaches each screen from the menu of his channel 3 (Chemistry Lab: topic Atoms with
 * lessons Elements 6, published, and Bonds 7, not published; Alice subscribed), against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AdminJobsTest extends AppTest {
    /**
     * Set by the first channels() call and reused afterwards, so menu and next(channels) read
     * started intents from the same screen. linkRules relies on it still being set after a second
     * login.
     */
    private ChannelsActivity channels;

    /** Tom has granted the storage permission his classrooms ask for, and is logged in. */
    @Before
    public void logIn() throws Exception {
        serve();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("tom", "tom123", true);
        // The library keeps its snackbar queue in a static that outlives a test: a snackbar that an
        // ended test left on screen would hold back this test's snackbars.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Opens his classrooms from the main screen, as the classrooms button does. */
    private ChannelsActivity channels() {
        // setup takes the main screen through create, start and resume. The click may start the
        // classrooms screen from a posted task, so the wait has to come before next consumes the
        // intent.
        if (channels == null) {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.b_channels).performClick();
            until(() -> shadowOf(main).peekNextStartedActivity() != null);
            channels = (ChannelsActivity) next(main);
        }
        return channels;
    }

    // ----- what the tests share -----

    private ChannelAdapter.ChannelViewHolder channelRow() {
        RecyclerView list = channels().findViewById(R.id.list);
        // Position 0 is the channel whose menu the tests use; the call returns null if that row is
        // not laid out.
        return (ChannelAdapter.ChannelViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    /** Picks an item of channel 3's popup menu and returns the screen it starts (or null). */
    private Activity menu(int item) {
        // The icon is clicked first so the row opens its popup. The item is then fed straight to
        // the row's listener as a RoboMenuItem that carries only the id. Items that open a dialog
        // instead of a screen, such as the album picker, make this method return null.
        channelRow().selectedIcon.performClick();
        channelRow().onMenuItemClick(new RoboMenuItem(item));
        return next(channels);
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once; with no intent left, the result is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : LauncherTest.follow(intent);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so the texts inside a collapsed panel
        // are not collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are dropped; the rest come in depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Waits for the condition while the main looper runs, its clock included (delayed posts). */
    private static void until(BooleanSupplier condition) {
        // Each poll first runs 100 ms of the looper's clock, so posts delayed by up to that much
        // get their turn on every poll. How long polling goes on is up to waitFor.
        waitFor(() -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    private static void see(Activity a, String text) {
        try {
            until(() -> LauncherTest.texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " is not in " + LauncherTest.texts(a));
        }
    }

    /** The shown row of a list that holds the text. */
    private static View row(ViewGroup list, String text) {
        // Searches only the list's current children, which are the rows laid out now, and returns
        // the first row that shows the text anywhere inside it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " is not in " + texts(list));
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling after the click lets the row's posted work and redraws run before the next step
        // looks at the screen.
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task that comes due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Dialog dialog() {
        // Idling first lets a dialog shown from a post appear. Without a new dialog, this returns
        // whichever dialog was shown last, which may be an older one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the latest confirm dialog. */
    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Idling afterwards runs the work that the button posted.
        idle();
    }

    /** Waits until the screen's loader (the latest dialog) is gone. */
    private static void loaded() {
        // Assumes some dialog has been shown. With none, getLatestDialog is null and the check
        // throws.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String toast() {
        // Returns null when no toast has been shown since the last reset; subscriberRules checks
        // for this with assertNull.
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<Chapter> chapters() throws Exception {
        // Reads channel 3's topics straight from the server, synchronously, to check what the
        // screens saved.
        return ApiClient.apiService.getAdminChapters(3).execute().body();
    }

    private static String shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // The share button starts a chooser, and the text being sent sits in the intent the
        // chooser wraps under EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Sets the day on a date-time dialog (the time stays at now) and presses OK. */
    private static void pick(Dialog picker, Calendar day) {
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK closes the picker with the chosen day and the time it kept; idling lets the result
        // reach the screen.
        picker.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private static Calendar inDays(int days) {
        // Gives now plus the given number of days, keeping the time of day. From the 30th of a
        // 30-day month, inDays(3) is the 3rd of the next month. inDays(0) is now itself, which
        // linkRules uses as an end time that is too soon.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    // ----- channel settings and the Basic tab's prices -----

    /**
     * The settings screen of someone who is not a tutor (Basic tab too), started with the intent the
     * channel menu builds: the menu offers it to tutors only.
     */
    private Activity basicTab() throws Exception {
        // Set before the screen starts, so the screen opens as it would for a non-tutor, with the
        // Basic tab.
        Global.isTutor = false;
        // The channel is fetched from the server and passed as the "channel" extra, the way the
        // channel menu would pass it.
        Channel chemistry = ApiClient.apiService.getTutorChannels().execute().body().get(0);
        Activity settings = LauncherTest.follow(new Intent(app(), ChannelSettingsActivity.class).putExtra("channel", chemistry));
        // Waits until the topics have loaded, so each test starts from a settled screen.
        see(settings, "Atoms (3)");
        return settings;
    }

    @Test
    public void ownerChangesPricesOnBasicTab() throws Exception {
        Activity settings = basicTab();
        TabLayout tabs = settings.findViewById(R.id.tablayout);
        assertEquals("Basic", tabs.getTabAt(0).getText());
        assertEquals("Topics and Lessons", tabs.getTabAt(1).getText());
        TextView monthly = settings.findViewById(R.id.channel_price), lesson = settings.findViewById(R.id.lesson_price);
        assertEquals("R80", monthly.getText().toString());
        assertEquals("R20", lesson.getText().toString());

        // Tapping the monthly price opens the edit fields and the Save button.
        monthly.performClick();
        assertTrue(settings.findViewById(R.id.save).isShown());
        ((EditText) settings.findViewById(R.id.et_sub_price)).setText("120");
        ((EditText) settings.findViewById(R.id.et_lesson_price)).setText("25");
        settings.findViewById(R.id.save).performClick();
        see(settings, "Changed Successfully!");
        assertEquals("R120", monthly.getText().toString());
        assertEquals("R25", lesson.getText().toString());
        // The price text being shown again means the editor closed after saving.
        assertTrue(monthly.isShown());
        // Saving sets result code 500 and returns the changed channel under "channel" for the
        // calling screen. The server keeps both new prices.
        assertEquals(500, shadowOf(settings).getResultCode());
        Channel back = (Channel) shadowOf(settings).getResultIntent().getSerializableExtra("channel");
        assertEquals(120, back.price_subscribe);
        Channel stored = ApiClient.apiService.getTutorChannels().execute().body().get(0);
        assertEquals(120, stored.price_subscribe);
        assertEquals(25, stored.price_lesson);
    }

    @Test
    public void priceEditCancelledOrRefusedKeepsPrices() throws Exception {
        Activity settings = basicTab();
        TextView monthly = settings.findViewById(R.id.channel_price);
        monthly.performClick();
        ((EditText) settings.findViewById(R.id.et_sub_price)).setText("1");
        // Cancel closes the editor without saving, so the server still holds the old price of 80.
        settings.findViewById(R.id.cancel).performClick();
        assertTrue(monthly.isShown());
        assertFalse(settings.findViewById(R.id.et_sub_price).isShown());
        assertEquals(80, ApiClient.apiService.getTutorChannels().execute().body().get(0).price_subscribe);

        server.stop();
        server = null;
        // With the server stopped, a save fails to connect. The shown prices stay, and no result
        // is set, so the result code stays RESULT_CANCELED.
        settings.findViewById(R.id.lesson_price).performClick();
        settings.findViewById(R.id.save).performClick();
        see(settings, "Unable to Connect. Please try again");
        assertEquals("R80", monthly.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        monthly.performClick();
        ((EditText) settings.findViewById(R.id.et_sub_price)).setText("");
        // An empty price is refused with its own message, and the shown price stays R80.
        settings.findViewById(R.id.save).performClick();
        see(settings, "Unable to save. Please enter both prices");
        assertEquals("R80", monthly.getText().toString());
    }

    // ----- topics and lessons -----

    @Test
    public void tutorEditsTopicsAndLessons() throws Exception {
        // A tutor reaches the same settings screen from the menu, with only the topics tab.
        Activity settings = menu(R.id.menu_add_a_lesson);
        ExpandableListView list = settings.findViewById(R.id.channel_lesson);
        see(settings, "Bonds (7)");
        assertEquals(1, ((TabLayout) settings.findViewById(R.id.tablayout)).getTabCount());

        // The floating button adds a topic through a dialog. The number in brackets after each
        // name is the id the server gave it.
        settings.findViewById(R.id.fab).performClick();
        Dialog newTopic = dialog();
        ((TextInputLayout) newTopic.findViewById(R.id.name)).getEditText().setText("Kinetics");
        newTopic.findViewById(R.id.add).performClick();
        see(settings, "Kinetics (5)");
        see(settings, "Topic Added");
        assertEquals(500, shadowOf(settings).getResultCode());

        // The add-lesson input row is the child right after the topic's last lesson, Bonds.
        View addLesson = list.getChildAt(list.indexOfChild(row(list, "Bonds (7)")) + 1);
        ((EditText) addLesson.findViewById(R.id.add_lesson)).setText("Isotopes");
        click(addLesson, R.id.add);
        see(settings, "Isotopes (9)");
        // The list's last child is the add-topic row, a second way to add a topic besides the
        // dialog.
        View addTopic = list.getChildAt(list.getChildCount() - 1);
        ((EditText) addTopic.findViewById(R.id.add_chapter)).setText("Reactions");
        click(addTopic, R.id.add);
        see(settings, "Reactions (6)");
        see(settings, "Added Successfully");

        // The stats panel opens only after the server answers, so the test waits for it before
        // reading one view and one student for Elements.
        click(row(list, "Elements (6)"), R.id.mng_stat);
        until(() -> row(list, "Elements (6)").findViewById(R.id.parent_stat).isShown());
        View stats = row(list, "Elements (6)");
        assertEquals("1", ((TextView) stats.findViewById(R.id.total_views)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.total_students)).getText().toString());

        // Each delete asks for confirmation first. After both deletes, the server holds two
        // topics, and the first one, Atoms, has its two lessons again.
        click(row(list, "Isotopes (9)"), R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> !texts(list).contains("Isotopes (9)"));
        click(row(list, "Reactions (6)"), R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> !texts(list).contains("Reactions (6)"));
        List<Chapter> stored = chapters();
        assertEquals(2, stored.size());
        assertEquals(2, stored.get(0).lessons.size());

        // Bonds is not published, so asking for its links first asks to publish it. Answering yes
        // publishes it and opens the links screen for lesson 7.
        click(row(list, "Bonds (7)"), R.id.mng_token);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent links = shadowOf(settings).getNextStartedActivity();
        assertEquals(TokenManageActivity.class.getName(), links.getComponent().getClassName());
        assertEquals(7, links.getIntExtra("arglessonid", 0));
        assertTrue(chapters().get(0).lessons.get(1).published);
    }

    @Test
    public void topicRules() throws Exception {
        Activity settings = menu(R.id.menu_add_a_lesson);
        ExpandableListView list = settings.findViewById(R.id.channel_lesson);
        see(settings, "Bonds (7)");
        // One add-lesson input per topic; the add-topic row has none under it.
        int inputs = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.add_lesson) != null && list.getChildAt(i).findViewById(R.id.add_lesson).isShown()) inputs++;
        assertEquals(1, inputs);
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.add_chapter).isShown());

        View addTopic = list.getChildAt(list.getChildCount() - 1);
        // Adding with an empty name sets an error on the field and stores nothing, leaving one
        // topic on the server.
        click(addTopic, R.id.add);
        assertEquals("Please enter a Chapter name", ((EditText) addTopic.findViewById(R.id.add_chapter)).getError().toString());
        assertEquals(1, chapters().size());

        click(row(list, "Bonds (7)"), R.id.mng_token);
        // Refusing to publish starts no screen and leaves Bonds unpublished.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(chapters().get(0).lessons.get(1).published);

        // With the sessions ended, the add is refused, the error is shown and the result stays
        // RESULT_CANCELED.
        server.endSessions();
        settings.findViewById(R.id.fab).performClick();
        Dialog newTopic = dialog();
        ((TextInputLayout) newTopic.findViewById(R.id.name)).getEditText().setText("Kinetics");
        newTopic.findViewById(R.id.add).performClick();
        see(settings, "Unable to add Chapter");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    /** The screen turned while its topics load, then with the new-topic dialog open. */
    @Test
    public void topicsSurviveARotation() throws Exception {
        // The menu item is picked without menu(), so the started intent stays queued. The screen
        // can then be built here with a controller that recreate works on.
        channelRow().selectedIcon.performClick();
        channelRow().onMenuItemClick(new RoboMenuItem(R.id.menu_add_a_lesson));
        ActivityController<ChannelSettingsActivity> screen;
        synchronized (server) { // the server holds its answers back until the screen has turned
            // Built from the intent the menu started, so the screen gets the same channel extra.
            screen = Robolectric.buildActivity(ChannelSettingsActivity.class, shadowOf(channels).getNextStartedActivity()).setup();
            screen.recreate();
        }
        see(screen.get(), "Bonds (7)");
        screen.get().findViewById(R.id.fab).performClick();
        idle();
        // The screen turns with the dialog open. The dialog fragment is restored under its tag in
        // the new screen's fragment manager, and adding through it still updates the new screen.
        screen.recreate();
        idle();
        Dialog newTopic = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("fragment_new_schedule")).getDialog();
        ((TextInputLayout) newTopic.findViewById(R.id.name)).getEditText().setText("Kinetics");
        newTopic.findViewById(R.id.add).performClick();
        see(screen.get(), "Kinetics (5)");
    }

    // ----- a lesson's links and the channel's links -----

    private Activity lessonLinks() {
        // Elements is published, so its links button opens the links screen at once, with no
        // question about publishing.
        Activity settings = menu(R.id.menu_add_a_lesson);
        see(settings, "Elements (6)");
        click(row(settings.findViewById(R.id.channel_lesson), "Elements (6)"), R.id.mng_token);
        return next(settings);
    }

    private static void newLink(Activity links, Calendar until) {
        // A new link takes three steps: the button, a confirmation, then the date-time picker for
        // its end day.
        links.findViewById(R.id.btn_get_link).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        pick(dialog(), until);
    }

    @Test
    public void tutorMakesAndSharesALessonLink() throws Exception {
        Activity links = lessonLinks();
        RecyclerView list = links.findViewById(R.id.list_tokens);
        loaded();
        // The lesson has no links yet, so the list starts empty.
        assertEquals(0, list.getAdapter().getItemCount());
        newLink(links, inDays(1));
        until(() -> list.getAdapter().getItemCount() == 1);
        idle();
        // The link's token is read back from the server and must match what the row shows.
        String token = ApiClient.apiService.getLessonTokens(6).execute().body().get(0).token;
        View row = list.getChildAt(0);
        assertEquals(token, ((TextView) row.findViewById(R.id.token_link)).getText().toString());
        // "Ends :- " is 8 characters and "MMM dd,yyyy" is 11, so the first 19 characters hold the
        // prefix and the day and leave out the rest of the text.
        assertEquals("Ends :- " + new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(inDays(1).getTime()),
                ((TextView) row.findViewById(R.id.token_expire)).getText().toString().substring(0, 19));
        row.findViewById(R.id.clk_share).performClick();
        // The shared text is the lesson name, a line break, then the link that carries the token.
        assertEquals("Elements\nhttp://app.example/applink?t=" + token, shared(links));
    }

    @Test
    public void linkRules() throws Exception {
        Activity links = lessonLinks();
        loaded();
        // An end day of today keeps the current time, which is less than the required ten minutes
        // ahead, so a toast refuses it and nothing is stored.
        newLink(links, inDays(0));
        assertEquals("Please, set minimum 10 mints", toast());
        assertTrue(ApiClient.apiService.getLessonTokens(6).execute().body().isEmpty());

        // With the sessions ended, making a link finishes the screen, starts the main screen and
        // logs the user out.
        server.endSessions();
        newLink(links, inDays(1));
        until(links::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Global.isLoggedIn());

        // After logging in again, a lesson id the server does not know gives an error toast that
        // names the id.
        login("tom", "tom123", true);
        // channels is still cached from lessonLinks, so it can start the links screen directly.
        TokenManageActivity.start(channels, 99, "Gone");
        Activity gone = next(channels);
        loaded();
        newLink(gone, inDays(1));
        until(() -> "No such lesson (99)".equals(toast()));
    }

    @Test
    public void channelLinksGroupedByLesson() throws Exception {
        // A link for lesson 6 is made through the API first, so the channel links screen has one
        // to list.
        String token = ApiClient.apiService.createLessonToken(6, "Elements", 3600000).execute().body().token;
        Activity links = menu(R.id.item_links);
        ExpandableListView list = links.findViewById(R.id.expandable_list);
        see(links, "Elements");
        // Links are grouped under their lesson; tapping the group title expands the group to show
        // the token row.
        click(row(list, "Elements"), R.id.group_title);
        until(() -> texts(list).contains(token));
        row(list, token).findViewById(R.id.clk_share).performClick();
        assertEquals("Elements\nhttp://app.example/applink?t=" + token, shared(links));
        // The lesson group also has a stats button, which here shows one view.
        click(row(list, "Elements"), R.id.btn_show_stat);
        until(() -> row(list, "Elements").findViewById(R.id.parent_stat).isShown());
        assertEquals("1", ((TextView) row(list, "Elements").findViewById(R.id.total_views)).getText().toString());
    }

    // ----- subscribers -----

    private Fragment[] subscriberPages() {
        // The row's settings icon opens the subscribers screen, which holds two pages.
        channelRow().settingsIcon.performClick();
        FragmentActivity subs = (FragmentActivity) next(channels);
        idle();
        Fragment[] pages = new Fragment[2];
        // Each page is stored at the index given by its "argreq" argument: 0 is the requests page
        // and 1 the subscribers page, as the tests use them.
        for (Fragment f : subs.getSupportFragmentManager().getFragments()) pages[f.getArguments().getInt("argreq")] = f;
        return pages;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.subscriber_list);
    }

    private static void count(Fragment page, int rows) {
        // Waits for the adapter count, then idles once more so the rows are laid out as children.
        until(() -> list(page).getAdapter().getItemCount() == rows);
        idle();
    }

    @Test
    public void tutorManagesRequestsAndSubscribers() throws Exception {
        // The guest logs in and asks to join channel 3, which leaves one request for the tutor.
        login("guest", "guest", false);
        ApiClient.apiService.joinChannel(3).execute();
        login("tom", "tom123", true);
        Fragment[] pages = subscriberPages();
        count(pages[0], 1);
        View request = list(pages[0]).getChildAt(0);
        assertEquals("Name : guest", ((TextView) request.findViewById(R.id.txt_studentname)).getText().toString());
        // Approving shows a toast with the new status, active.
        click(request, R.id.btn_approve);
        until(() -> "active".equals(toast()));

        count(pages[1], 1);
        View alice = list(pages[1]).getChildAt(0);
        assertEquals("Name : Alice Student", ((TextView) alice.findViewById(R.id.txt_studentname)).getText().toString());
        // The row is fetched again after each click, so the next click reaches the row shown now.
        click(alice, R.id.btn_manage);
        alice = list(pages[1]).getChildAt(0);
        click(alice, R.id.txt_change_status);
        alice = list(pages[1]).getChildAt(0);
        // The status change and a new end day 60 days ahead are sent together when Update is
        // pressed.
        click(alice, R.id.txt_change_et_date);
        pick(dialog(), inDays(60));
        click(list(pages[1]).getChildAt(0), R.id.btn_update);
        until(() -> "suspended".equals(((TextView) list(pages[1]).getChildAt(0).findViewById(R.id.txt_status)).getText().toString()));
        StudentRequests stored = ApiClient.apiService.getChannelSubscriptions(3).execute().body().get(0);
        assertEquals("suspended", stored.status);
        // Only the day of the year is compared, so the check does not depend on the time of day
        // the picker kept.
        assertEquals(inDays(60).get(Calendar.DAY_OF_YEAR), dayOf(stored.getExpireAtDate()));

        View page = pages[1].getView();
        click(page, R.id.item_add);
        assertTrue(page.findViewById(R.id.parent_add_user).isShown());
        ((EditText) page.findViewById(R.id.edt_user_id)).setText("3");
        // The earlier approval already left an "active" toast, so without this reset the wait
        // below would pass at once.
        ShadowToast.reset();
        click(page, R.id.btn_user_id_add);
        until(() -> "active".equals(toast()));
        // Adding student 3 by id brings the server to three subscriptions.
        assertEquals(3, ApiClient.apiService.getChannelSubscriptions(3).execute().body().size());
    }

    private static int dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void subscriberRules() throws Exception {
        // Users 3 and 5 are subscribed through the API with an end three days ahead, so the list
        // shows three subscribers.
        for (int user : new int[]{3, 5}) ApiClient.apiService.updateSubscription(3, user, new Date(), inDays(3).getTime()).execute();
        Fragment[] pages = subscriberPages();
        count(pages[1], 3);
        EditText search = pages[1].getView().findViewById(R.id.edt_search);
        // Each pair is a search text and the one name it must leave. Matching works on the name,
        // on the email regardless of case, on the phone number and on the id.
        String[][] searches = {{"nina", "Name : Nina New"}, {"ALICE@EXAMPLE", "Name : Alice Student"},
                {"27820000003", "Name : Nina New"}, {"5", "Name : guest"}};
        for (String[] s : searches) {
            search.setText(s[0]);
            count(pages[1], 1);
            // The search text serves as the failure message, naming the search that went wrong.
            assertEquals(s[0], s[1], ((TextView) list(pages[1]).getChildAt(0).findViewById(R.id.txt_studentname)).getText().toString());
        }
        search.setText("");
        count(pages[1], 3);

        View alice = list(pages[1]).getChildAt(0);
        click(alice, R.id.btn_manage);
        click(list(pages[1]).getChildAt(0), R.id.txt_change_st_date);
        // A start day 3000 days ahead falls after the end day, so Update is refused with a toast.
        pick(dialog(), inDays(3000));
        click(list(pages[1]).getChildAt(0), R.id.btn_update);
        assertEquals("Check End Time Should be After Start Time", toast());

        View page = pages[1].getView();
        click(page, R.id.item_add);
        ((EditText) page.findViewById(R.id.edt_user_id)).setText("99");
        click(page, R.id.btn_user_id_add);
        // An id the server does not know gives an error toast that names it.
        until(() -> "No student with id 99".equals(toast()));
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.edt_user_id)).setText("x");
        click(page, R.id.btn_user_id_add);
        // A text that is not a number shows no toast at all.
        assertNull(toast());

        // the screen turns before the server answers
        ((EditText) page.findViewById(R.id.edt_user_id)).setText("99");
        page.findViewById(R.id.btn_user_id_add).performClick();
        // The screen is recreated before the answer arrives. The sleep gives the server time to
        // answer and idling runs whatever follows, yet no toast may appear.
        pages[1].getActivity().recreate();
        Thread.sleep(500);
        idle();
        assertNull(toast());
    }

    // ----- album -----

    /** A real JPEG of random colours (random so that it does not shrink below the size rules). */
    private static Uri jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeded with the width, so images of the same size get the same pixels on every run.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        File file = File.createTempFile("picked", ".jpg");
        // Written to a temp file so that the picker result can carry a file Uri.
        ImageIO.write(image, "jpg", file);
        return Uri.fromFile(file);
    }

    private Activity album() {
        // The album item opens a lesson picker dialog, not a screen, so menu returns null.
        assertNull(menu(R.id.menu_select_album));
        Dialog picker = dialog();
        ExpandableListView lessons = picker.findViewById(R.id.channel_lesson);
        until(() -> texts(lessons).contains("Atoms (3)"));
        // Tapping the topic expands it; tapping the lesson then starts the album screen from the
        // channels screen.
        tap(lessons, "Atoms (3)");
        tap(lessons, "Elements (6)");
        Activity album = next(channels);
        loaded();
        return album;
    }

    private static void tap(ExpandableListView list, String text) {
        View row = row(list, text);
        // performItemClick with the row's flat position acts as a tap on a group row or a child
        // row.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    /** Taps the add cell, answers the picker with the image and the compress dialog with the button. */
    private static void pickImage(Activity album, Uri image, int button) {
        RecyclerView grid = album.findViewById(R.id.album_view);
        // The grid's last cell is the add cell; tapping it asks for an image with ACTION_PICK.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The test answers the pick itself, then answers the compress question with the given
        // button.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        answer(button);
    }

    @Test
    public void tutorBuildsALessonAlbum() throws Exception {
        Activity album = album();
        RecyclerView grid = album.findViewById(R.id.album_view);
        // An empty album shows only the add cell.
        assertEquals(1, grid.getAdapter().getItemCount());

        pickImage(album, jpeg(1600, 1200), DialogInterface.BUTTON_POSITIVE);
        until(() -> grid.getAdapter().getItemCount() == 2);
        pickImage(album, jpeg(300, 200), DialogInterface.BUTTON_NEGATIVE);
        until(() -> grid.getAdapter().getItemCount() == 3);
        List<AllImages> stored = ApiClient.apiService.getAllImages(6).execute().body();
        assertEquals(816, (int) stored.get(0).width);
        // Compressed, the 1600 by 1200 image was stored as 816 by 612: both sides are multiplied
        // by 0.51, so the ratio is kept. The uncompressed image keeps its width of 300.
        assertEquals(612, (int) stored.get(0).height);
        assertEquals(300, (int) stored.get(1).width);

        // Hold the first image, then drag it past the second one.
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // d is the gap between the two cells plus 20 px, so the finger ends past the start of the
        // second cell.
        float x = first.getLeft() + 10, y = first.getTop() + first.getHeight() / 2f, d = second.getLeft() - first.getLeft() + 20;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of looper time passes with the finger down before it moves, long enough for a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The move goes in ten steps of d/10, idling after each step so the grid follows.
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + step * d / 10, y, 0));
            idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + d, y, 0));
        idle();
        List<AllImages> shown = ((unnamed.AlbumAdapter) grid.getAdapter()).getImages();
        // After the drag, the second stored image, the one 300 wide, is shown first.
        assertEquals(stored.get(1).img, shown.get(0).img);

        // Deleting the first cell, now that image, leaves only the compressed image on the server.
        click(grid.getChildAt(0), R.id.album_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> grid.getAdapter().getItemCount() == 2);
        List<AllImages> left = ApiClient.apiService.getAllImages(6).execute().body();
        assertEquals(1, left.size());
        assertEquals(stored.get(0).img, left.get(0).img);
    }

    @Test
    public void albumRules() throws Exception {
        Activity album = album();
        RecyclerView grid = album.findViewById(R.id.album_view);
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, tapping the add cell, the only cell, starts an activity for result
        // with request code 2184.
        grid.getChildAt(0).performClick();
        assertEquals(2184, shadowOf(album).getNextStartedActivityForResult().requestCode);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 8 by 8 image is under the minimum size, and the 1600 by 1200 image sent uncompressed
        // is over the maximum; neither one is stored.
        pickImage(album, jpeg(8, 8), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toast(), toast().startsWith("The minimum image size is 1kb"));
        pickImage(album, jpeg(1600, 1200), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toast(), toast().contains("The allowed maximum is 1mb"));
        assertTrue(ApiClient.apiService.getAllImages(6).execute().body().isEmpty());
    }

    // ----- the board's dialogs -----

    private static DialogFragment shown(Activity host, String tag) {
        // Idling lets fragment transactions commit, so a dismissed dialog is no longer found and
        // this returns null.
        idle();
        return (DialogFragment) ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Slides a seek bar with the finger to the given share of its width and lets go. */
    private static void slide(SeekBar bar, float share) {
        long t = SystemClock.uptimeMillis();
        // The track width is the bar width minus both paddings. A 400 px bar with 16 px paddings
        // at share 0.5 gives x = 16 + 0.5 × 368 = 200.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Sends a down at the track start, then a move and an up at x, 50 ms apart, like a finger
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void boardDialogs() {
        // The tutor item opens a screen whose proceed button appears once it has loaded and starts
        // the board.
        Activity ad = menu(R.id.menu_select_tutor);
        until(() -> ad.findViewById(R.id.proceed).isShown());
        ad.findViewById(R.id.proceed).performClick();
        TutorLRActivity board = (TutorLRActivity) next(ad);
        board.findViewById(R.id.pen).performClick();
        DialogFragment pen = shown(board, "pen");
        View penView = pen.getView();
        assertEquals("10", ((TextView) penView.findViewById(R.id.pen_size)).getText().toString());
        SeekBar penBar = penView.findViewById(R.id.pen_seekbar);
        // Sliding to the end raises the pen size from 10 to 20, and reopening the dialog shows the
        // kept value.
        slide(penBar, 1);
        assertEquals("20", ((TextView) penView.findViewById(R.id.pen_size)).getText().toString());
        penView.findViewById(R.id.ok).performClick();
        assertNull(shown(board, "pen"));
        board.findViewById(R.id.pen).performClick();
        assertEquals("20", ((TextView) shown(board, "pen").getView().findViewById(R.id.pen_size)).getText().toString());

        List<SerializableAction> drawn = new ArrayList<>();
        // The board's drawing listener is swapped for one that records each action, so the written
        // text can be checked.
        board.tutorView.tutorDrawingListener = new TutorView.TutorDrawingListener() {
            public void onDraw(SerializablePath path) {
            }

            public void onAction(SerializableAction action) {
                drawn.add(action);
            }
        };
        // Choosing a position on the board opens the text dialog for that spot; the x of 0.25
        // comes back in the written text.
        board.onPosition(0.25f, 0.5f);
        DialogFragment text = shown(board, "text");
        View textView = text.getView();
        ((EditText) textView.findViewById(R.id.text_input)).setText("H2O");
        SeekBar textBar = textView.findViewById(R.id.text_seekbar);
        // Halfway along the text bar, the size reads 115.
        slide(textBar, 0.5f);
        assertEquals("115", ((TextView) textView.findViewById(R.id.text_size)).getText().toString());
        textView.findViewById(R.id.ok).performClick();
        assertNull(shown(board, "text"));
        SerializableText written = (SerializableText) drawn.get(0).getSerializable();
        assertEquals("H2O", written.text);
        assertEquals(115f, written.size, 0);
        assertEquals(0.25f, written.x, 0);

        board.onMenuItemClick(new RoboMenuItem(R.id.menu_clear_saved));
        // Cancel on the clear-saved confirmation keeps the board open; OK then finishes it.
        shown(board, "confirm").getView().findViewById(R.id.cancel).performClick();
        assertNull(shown(board, "confirm"));
        assertFalse(board.isFinishing());
        board.onMenuItemClick(new RoboMenuItem(R.id.menu_clear_saved));
        shown(board, "confirm").getView().findViewById(R.id.ok).performClick();
        until(board::isFinishing);
    }
}
