/*
 * Drives the app's browsing screens end to end under Robolectric: each test logs in through the
 * stub server, builds MainActivity and follows the intents each tap starts, one screen at a time.
 * The static helpers read rows from pager pages, wait for dialogs, toasts and WebView loads, and
 * idle the main looper so that posted and debounced work runs before an assertion. Started intents
 * are consumed in order from each activity's shadow, so every test checks them in the order the
 * taps made them. Server state such as ended sessions, sign-ups and subscribe requests carries
 * over between steps within one test.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.account.AccountActivity;
import net.zenlevo.tuition24.account.StatsActivity;
import net.zenlevo.tuition24.channels.ChannelAdActivity;
import net.zenlevo.tuition24.channels.ChannelSpashActivity;
import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.institute.CoursesActivity;
import net.zenlevo.tuition24.institute.InstituteAboutActivity;
import net.zenlevo.tuition24.institute.InstituteActivity;
import net.zenlevo.tuition24.lesson.StudentLRActivity;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Institutes, courses, channels, the channel splash and ad screens, the price dialog and the drawers,
 * opened as a user opens them, against the stub server. A tall screen keeps every row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class BrowseJobsTest extends AppTest {

    // ----- finding and following screens -----

    /** ButterKnife's debounce waits for a main-looper post, which a test that ends early never runs. */
    static void idle() {
        // Advancing the main looper clock by 200 ms runs every task posted with a delay up to that
        // point, so callers invoke this after a click, a text change or a menu tap and before they
        // assert on the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits for the screen `from` starts, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the intent queued for the wait; getNextStartedActivity
        // then removes it, so the next call on the same activity sees the following started
        // screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The class-name assertion above is what makes the unchecked cast to T match the activity
        // LauncherTest.follow returns.
        return (T) LauncherTest.follow(intent);
    }

    /**
     * Same check as next, but the intent is only returned and never started, for tests that read
     * extras or expect a screen they do not build.
     */
    static Intent started(Activity from, Class<?> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A pager page's view (FragmentPagerAdapter tags them by position). */
    static View page(FragmentActivity a, int position) {
        // Position 0 is the first tab; only pages the adapter has already created and tagged are
        // found here.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    static List<String> names(View page) {
        RecyclerView list = page.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        return out;
    }

    /**
     * Returns the first laid-out row whose channel_name text equals name exactly.
     */
    static View row(View page, String name) {
        RecyclerView list = page.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString().equals(name))
                return list.getChildAt(i);
        // The failure message lists the names that are laid out, which shows what the page held
        // instead.
        throw new AssertionError(name + " not in " + names(page));
    }

    /** The view under root that shows the text. */
    static View find(View root, String text) {
        // Depth-first, parent before children; the first matching TextView wins, and null comes
        // back when no view under root shows the text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // The decor view covers the whole window, so ids inside bottom sheets and toolbars are
        // found as well as those in the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        // Gives the text of the most recent toast since the last ShadowToast.reset, or null when
        // none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // Only the latest dialog is considered, so an older dialog still showing behind a newer
        // one is never returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String url(Activity a) {
        WebView web = a.findViewById(R.id.webview);
        // Covers screens that load a page by URL; html below covers content passed to loadData
        // instead.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    static String html(Activity a) {
        WebView web = a.findViewById(R.id.webview);
        // Waits until loadData has been given non-empty content, then returns that content.
        waitFor(() -> !shadowOf(web).getLastLoadData().data.isEmpty());
        return shadowOf(web).getLastLoadData().data;
    }

    static int sheet(Activity a) {
        // Returns one of BottomSheetBehavior's STATE_ constants for the screen's bottom_sheet
        // view.
        return BottomSheetBehavior.from((View) a.findViewById(R.id.bottom_sheet)).getState();
    }

    /** Taps a drawer item, as NavigationView reports a tap to its listener. */
    static void drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The listener's work runs through the main looper, so idling here lets it start its
        // screen or dialog before the caller checks.
        idle();
    }

    // ----- the ways in -----

    private MainActivity main(String user, String password, boolean tutor) throws Exception {
        // The server is started only when none is running, so a test that called serve() first
        // keeps that server and the accounts it made on it.
        if (server == null) serve();
        enableClicks();
        // Login must come before MainActivity is built so that the activity starts with the
        // logged-in user.
        login(user, password, tutor);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Always logs in as a student, since institutes are browsed from the student side in these
     * tests.
     */
    private InstituteActivity institutes(String user, String password) throws Exception {
        MainActivity main = main(user, password, false);
        main.findViewById(R.id.b_institute).performClick();
        return next(main, InstituteActivity.class);
    }

    private CoursesActivity courses(String user, String password, String institute) throws Exception {
        // Each way in builds on the previous one: log in, open institutes, tap the institute's row
        // on tab 0, then the course's row.
        InstituteActivity list = institutes(user, password);
        row(page(list, 0), institute).performClick();
        return next(list, CoursesActivity.class);
    }

    private ChannelsActivity channels(String user, String password, String institute, String course) throws Exception {
        CoursesActivity list = courses(user, password, institute);
        row(page(list, 0), course).performClick();
        return next(list, ChannelsActivity.class);
    }

    /** A tutor's classrooms, from MainActivity's button. */
    private ChannelsActivity tutorChannels() throws Exception {
        // tom is the seeded tutor account; the b_channels button on MainActivity leads to that
        // tutor's classrooms.
        MainActivity main = main("tom", "tom123", true);
        main.findViewById(R.id.b_channels).performClick();
        return next(main, ChannelsActivity.class);
    }

    /** Taps a row and closes the splash sheet; returns the lesson screen's intent. */
    private Intent openLessons(ChannelsActivity list, int tab, String channel) {
        row(page(list, tab), channel).performClick();
        // dialog() waits for the splash sheet to show before its close button is tapped; closing
        // it is what starts the lesson screen.
        dialog().findViewById(R.id.action_close).performClick();
        return started(list, StudentLRActivity.class);
    }

    private static String newStudent(String username) throws Exception {
        // The username doubles as the local part of the e-mail; every caller then logs in with the
        // same pw12345 password.
        ApiClient.apiService.signUpStudent("New Student", username + "@example.test", username, 27820000099L, "pw12345",
                new ArrayList<>()).execute();
        // Returning the username lets a call be passed straight to courses or login as the user
        // argument.
        return username;
    }

    // ----- institutes -----

    @Test
    public void institutesListTabsSearchInfoSheetsAndOpenCourses() throws Exception {
        InstituteActivity list = institutes("alice", "alice123");
        // Tab 1 is the user's own institutions; tab 0 lists every institute.
        assertEquals("MY INSTITUTIONS", list.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tablayout).getTabAt(1).getText());
        assertEquals(List.of("Open Academy", "City College"), names(page(list, 0)));
        assertEquals(List.of("City College"), names(page(list, 1)));

        // The first tap opens the search field and the second closes it, after which tab 0 shows
        // both institutes again.
        page(list, 0).findViewById(R.id.btn_start_search).performClick();
        ((TextView) page(list, 0).findViewById(R.id.edt_search)).setText("SCIENCE");
        idle();
        assertEquals(List.of("City College"), names(page(list, 0)));
        page(list, 0).findViewById(R.id.btn_start_search).performClick();
        idle();
        assertEquals(2, names(page(list, 0)).size());

        // The info button loads City College's page by URL into the sheet's WebView and expands
        // the sheet.
        row(page(list, 0), "City College").findViewById(R.id.info).performClick();
        assertEquals("http://127.0.0.1/city-college.html", url(list));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(list));
        // Open Academy's info comes as HTML content rather than a URL, so html reads it from
        // loadData.
        row(page(list, 0), "Open Academy").findViewById(R.id.info).performClick();
        assertEquals("<h1>Open Academy</h1><p>Free lessons for everyone.</p>", html(list));
        waitFor(() -> {
            // The header and footer images only arrive after the image loader's work has run, so
            // the loop idles on each check.
            idle(); // Picasso's dispatcher waits on the clock that idling moves
            return list.<android.widget.ImageView>findViewById(R.id.img_header).getDrawable() != null
                    && list.<android.widget.ImageView>findViewById(R.id.img_footer).getDrawable() != null;
        });
        // The sheet's courses button acts on the institute whose info was shown last, so Open
        // Academy's courses open and the sheet no longer stays expanded.
        list.findViewById(R.id.courses).performClick();
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(list));

        CoursesActivity courses = next(list, CoursesActivity.class);
        assertEquals("Open Academy", ((Institute) courses.getIntent().getSerializableExtra("INSTITUTENAME")).name);
        assertEquals(List.of("Mathematics", "Languages"), names(page(courses, 0)));
    }

    @Test
    public void anExpiredSessionIsClearedAndSaysPleaseLogin() throws Exception {
        InstituteActivity list = institutes("alice", "alice123");
        // Once the server's sessions end, the next authenticated call made by a tap is refused.
        server.endSessions();
        row(page(list, 0), "City College").performClick();
        waitFor(() -> "Please login".equals(toast()));
        assertFalse(Global.isLoggedIn());
        // The logout also removes the stored auth_key from the preferences file, not only the
        // in-memory login.
        assertNull(list.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("auth_key", null));
        assertNull(shadowOf(list).getNextStartedActivity());
        // The screen stays open; another tap asks for a login again.
        ShadowToast.reset();
        row(page(list, 0), "Open Academy").performClick();
        // Asserted without waiting: once logged out, the toast comes on the tap itself.
        assertEquals("Please login", toast());

        // courses logs alice in again, so the same check is repeated one screen deeper.
        CoursesActivity courses = courses("alice", "alice123", "City College");
        server.endSessions();
        ShadowToast.reset();
        row(page(courses, 0), "Sciences").performClick();
        waitFor(() -> "Please login".equals(toast()));
        ShadowToast.reset();
        row(page(courses, 0), "Sciences").performClick();
        assertEquals("Please login", toast());
        assertNull(shadowOf(courses).getNextStartedActivity());
    }

    // ----- courses -----

    @Test
    public void coursesOpenTheirChannelsByTheAccessRules() throws Exception {
        CoursesActivity list = courses("alice", "alice123", "City College");
        // Tab 1 lists the user's own courses at City College.
        assertEquals(List.of("Sciences", "Engineering"), names(page(list, 1)));
        // The search menu item toggles the search field the same way the institute list's button
        // does.
        shadowOf(list).clickMenuItem(R.id.menu_search);
        ((TextView) page(list, 0).findViewById(R.id.edt_search)).setText("circuits");
        idle();
        assertEquals(List.of("Engineering"), names(page(list, 0)));
        shadowOf(list).clickMenuItem(R.id.menu_search);
        idle();

        row(page(list, 0), "Engineering").performClick();
        // Engineering's row is refused with the suspended alert and starts no screen.
        assertEquals(list.getString(R.string.alert_suspended), toast());

        row(page(list, 0), "Sciences").findViewById(R.id.info).performClick();
        assertEquals("<p>Physics and chemistry at City College.</p>", html(list));
        // On the course list the sheet's button reads Class and opens the channels of the course
        // whose info was shown.
        assertEquals("Class", text(list, R.id.courses));
        list.findViewById(R.id.courses).performClick();
        Intent intent = started(list, ChannelsActivity.class);
        assertEquals("Sciences", ((Courses) intent.getSerializableExtra("COURSE")).name);
        assertEquals("City College", ((Institute) intent.getSerializableExtra("coreinstitute")).name);
        // The channels extra carries the course's channel list, here the two Sciences channels.
        assertEquals(2, ((List<?>) intent.getSerializableExtra("channels")).size());
    }

    @Test
    public void withoutAccessTheDialogAppliesRegistersOrSaysExpired() throws Exception {
        // The server is started first because newStudent calls it directly through ApiClient.
        serve();
        CoursesActivity list = courses(newStudent("newbie"), "pw12345", "City College");
        row(page(list, 0), "Sciences").performClick();
        Dialog access = dialog();
        assertEquals(list.getString(R.string.alert_access_user), ((TextView) access.findViewById(android.R.id.message)).getText().toString());
        assertEquals("WhatsApp", ((androidx.appcompat.app.AlertDialog) access).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        ((androidx.appcompat.app.AlertDialog) access).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag(net.zenlevo.tuition24.Utills.MessageSheet.TAG) != null);
        idle();
        String answer = text(list.getSupportFragmentManager().findFragmentByTag(net.zenlevo.tuition24.Utills.MessageSheet.TAG).getView(), R.id.txt_message);
        assertTrue(answer, answer.startsWith("<application-"));

        // A course of the user's own that has expired only says so (made here: no seeded enrolment has expired).
        Courses expired = new Courses();
        expired.name = "Old";
        expired.status = "EXPIRED";
        expired.my_course = true;
        Institute paid = (Institute) list.getIntent().getSerializableExtra("INSTITUTENAME");
        Intent start = new Intent(app(), CoursesActivity.class).putExtra("INSTITUTENAME", paid)
                .putExtra("COURSE", new ArrayList<>(Collections.singletonList(expired)));
        CoursesActivity old = Robolectric.buildActivity(CoursesActivity.class, start).setup().get();
        row(page(old, 0), "Old").performClick();
        assertEquals(old.getString(R.string.alert_expired), toast());

        // The guest account gets its own access message, and its neutral button leads to
        // UpdateActivity, finishing the list and logging out.
        CoursesActivity guest = courses("guest", "guest", "City College");
        row(page(guest, 0), "Sciences").performClick();
        Dialog guestAccess = dialog();
        assertEquals(guest.getString(R.string.alert_access_guest), ((TextView) guestAccess.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) guestAccess).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        started(guest, UpdateActivity.class);
        assertTrue(guest.isFinishing());
        assertFalse(Global.isLoggedIn());
    }

    // ----- channels -----

    @Test
    public void studentChannelsJoinShareInfoAndOpenTheLessonScreen() throws Exception {
        ChannelsActivity list = channels("alice", "alice123", "City College", "Sciences");
        assertEquals(List.of("Physics Premium", "Chemistry Lab"), names(page(list, 0)));
        assertEquals(List.of("Chemistry Lab"), names(page(list, 1)));
        shadowOf(list).clickMenuItem(R.id.menu_search);
        ((TextView) page(list, 0).findViewById(R.id.edt_search)).setText("mechanics");
        idle();
        assertEquals(List.of("Physics Premium"), names(page(list, 0)));
        shadowOf(list).clickMenuItem(R.id.menu_search);
        idle();
        // Students cannot open the drawer on the channel list; it is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                list.<DrawerLayout>findViewById(R.id.drawer_layout).getDrawerLockMode(list.findViewById(R.id.nav_view)));

        View physics = row(page(list, 0), "Physics Premium");
        assertEquals(View.VISIBLE, physics.findViewById(R.id.parent_subscribe).getVisibility());
        // Subscribing sends a request and shows a toast; after idling the row shows REQUESTED and
        // its subscribe area is hidden.
        physics.findViewById(R.id.btn_subscribe).performClick();
        waitFor(() -> "A Subscribe request has been sent.".equals(toast()));
        idle();
        // The row is looked up again so the assertions read the row as drawn after the update.
        physics = row(page(list, 0), "Physics Premium");
        assertEquals("REQUESTED", text(physics, R.id.txt_status));
        assertEquals(View.GONE, physics.findViewById(R.id.parent_subscribe).getVisibility());

        row(page(list, 0), "Chemistry Lab").findViewById(R.id.clk_share).performClick();
        // Sharing starts a chooser; the shared text is inside the chooser's EXTRA_INTENT, the
        // channel name and its link separated by a newline.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chemistry Lab\nhttp://app.example/classroom?c=2-3-3", share.getStringExtra(Intent.EXTRA_TEXT));

        row(page(list, 1), "Chemistry Lab").findViewById(R.id.info).performClick();
        assertEquals("<p>Experiments every week.</p>", html(list));

        Intent lessons = openLessons(list, 1, "Chemistry Lab");
        assertEquals("Chemistry Lab", ((Channel) lessons.getSerializableExtra("channel")).name);
        assertEquals("City College", ((Institute) lessons.getSerializableExtra("INSTITUTE")).name);
        // The isfree extra defaults to false here, so true proves the screen set it.
        assertTrue(lessons.getBooleanExtra("isfree", false));
    }

    @Test
    public void channelAccessRulesPreviewRefuseOrOpenFree() throws Exception {
        serve();
        login(newStudent("learner"), "pw12345", false);
        // The learner's channels for department 3 are fetched directly and the screen is built
        // with them, skipping the institute and course lists.
        ArrayList<Channel> sciences = new ArrayList<>(ApiClient.apiService.getDepartmentChannels(3).execute().body());
        Intent intent = new Intent(app(), ChannelsActivity.class).putExtra("channels", sciences)
                .putExtra("coreinstitute", ApiClient.apiService.getInstitutes(Global.getCurrentUser().id).execute().body().get(1));
        ChannelsActivity list = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
        Intent preview = openLessons(list, 0, "Physics Premium");
        assertTrue(preview.getBooleanExtra("isPreview", false));
        // The default of true makes this assertion prove that isfree is present and false for a
        // preview.
        assertFalse(preview.getBooleanExtra("isfree", true));

        row(page(list, 0), "Chemistry Lab").performClick();
        assertEquals(list.getString(R.string.alert_access_user),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // A refused channel shows the access dialog and starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());

        // Once the list is fetched again, a member whose request is pending hears the status, then
        // gets the preview as before.
        row(page(list, 0), "Physics Premium").findViewById(R.id.btn_subscribe).performClick();
        waitFor(() -> "A Subscribe request has been sent.".equals(toast()));
        // The same intent gets a freshly fetched channel list, so the new screen sees the pending
        // request on tab 1.
        intent.putExtra("channels", new ArrayList<>(ApiClient.apiService.getDepartmentChannels(3).execute().body()));
        Intent pending = openLessons(Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get(), 1, "Physics Premium");
        // A pending member is told the request's status as a toast before the preview opens.
        assertEquals("REQUESTED", toast());
        assertTrue(pending.getBooleanExtra("isPreview", false));

        // A splash sheet the system restores after a rotation closes without a crash.
        ActivityController<ChannelsActivity> turned = Robolectric.buildActivity(ChannelsActivity.class, intent).setup();
        row(page(turned.get(), 0), "Physics Premium").performClick();
        dialog();
        // recreate rebuilds the activity as a rotation does, while the splash sheet shown before
        // it is restored by the system.
        turned.recreate();
        started(turned.get(), StudentLRActivity.class); // the old sheet, closed by the rotation, went on
        dialog().findViewById(R.id.action_close).performClick();
        idle();
        // Closing the restored sheet starts no further lesson screen.
        assertNull(shadowOf(turned.get()).getNextStartedActivity());

        // After a 401 has cleared the session, a refused channel still says so.
        server.endSessions();
        // The info tap is what meets the ended session and logs the learner out.
        row(page(list, 0), "Chemistry Lab").findViewById(R.id.info).performClick();
        waitFor(() -> "Please login".equals(toast()));
        row(page(list, 0), "Chemistry Lab").performClick();
        // The access rule still holds with no session, so the refusal dialog shows rather than a
        // login prompt.
        assertEquals(list.getString(R.string.alert_access_user),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        // channels logs the learner in again and reaches a free course through the normal lists.
        ChannelsActivity free = channels("learner", "pw12345", "Open Academy", "Mathematics");
        assertTrue(openLessons(free, 0, "Algebra Basics").getBooleanExtra("isfree", false));
    }

    @Test
    public void tutorChannelsOpenTheirScreensFromTheRowAndItsMenu() throws Exception {
        ChannelsActivity list = tutorChannels();
        // Tutors get a single tab holding their own classrooms.
        assertEquals(1, list.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tablayout).getTabCount());
        assertEquals(List.of("Chemistry Lab", "Tom's Study Group"), names(page(list, 0)));
        View chem = row(page(list, 0), "Chemistry Lab");
        assertEquals(View.VISIBLE, chem.findViewById(R.id.settings).getVisibility());

        // The settings icon opens subscriber management for the row's channel.
        chem.findViewById(R.id.settings).performClick();
        started(list, SubScriberManageActivity.class);
        menu(list, chem, "Open as Student");
        // Opening as student marks the lesson screen with isTutor so it knows a tutor is viewing.
        assertTrue(started(list, StudentLRActivity.class).getBooleanExtra("isTutor", false));
        menu(list, chem, "Links");
        // Chemistry Lab's channel id is 3, the same id the splash test checks on the player.
        assertEquals(3, started(list, AllTokenActivity.class).getIntExtra("argchannelid", 0));
        menu(list, chem, "Topics and Lessons");
        // Topics and Lessons is started for a result, so it is read with
        // getNextStartedActivityForResult, and the request code 200 is checked.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(net.zenlevo.tuition24.admin.ChannelSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(200, settings.requestCode);
        synchronized (server) { // the server answers late: the picker is closed before its lessons come
            menu(list, chem, "Album");
            assertNotNull(list.getSupportFragmentManager().findFragmentByTag("fragment_select_lesson"));
            ((androidx.fragment.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_select_lesson")).getDialog().onBackPressed();
            idle();
        }
        // After the lock is released the server's late answer arrives in real time; sleeping and
        // then idling lets it be handled while the picker is already gone.
        Thread.sleep(500);
        idle();
        // The late answer does not bring the lesson picker back.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("fragment_select_lesson"));
        menu(list, chem, "Open");
        // Open leads to the ad screen with the row's channel.
        assertEquals("Chemistry Lab", ((Channel) started(list, ChannelAdActivity.class).getSerializableExtra("channel")).name);
    }

    /** Opens a row's popup and taps the item with that title, as the user does. */
    private static void menu(Activity a, View row, String title) {
        // The overflow icon opens a PopupWindow whose content is a ListView of menu items.
        row.findViewById(R.id.img_selcted).performClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(((androidx.appcompat.view.menu.MenuItemImpl) items.getItemAtPosition(i)).getTitle().toString())) {
                // Clicking passes the child view at the same index, which relies on every item
                // being laid out in the popup.
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        // The missing title is the failure message.
        throw new AssertionError(title);
    }

    // ----- the splash and ad screens -----

    @Test
    public void splashShowsTheChannelProceedsAndUnsubscribeReloadsTheList() throws Exception {
        ChannelsActivity list = channels("alice", "alice123", "City College", "Sciences");
        row(page(list, 1), "Chemistry Lab").findViewById(R.id.info).performClick();
        // html waits until the Chemistry Lab info has loaded, so the sheet's button below acts on
        // that channel.
        html(list);
        list.findViewById(R.id.courses).performClick();
        // For a subscribed channel the sheet's button starts the channel splash screen rather than
        // the lesson list.
        Intent open = started(list, ChannelSpashActivity.class);
        ChannelSpashActivity splash = (ChannelSpashActivity) LauncherTest.follow(open);
        // The schedule list gets its adapter once the splash screen's data has loaded.
        waitFor(() -> splash.<ListView>findViewById(R.id.channel_schedule).getAdapter() != null);
        idle();
        List<String> texts = LauncherTest.texts(splash);
        assertTrue(texts.toString(), texts.containsAll(List.of("Chemistry Lab", "Chemistry", "Tom's chemistry classroom", "R80", "R20", "Bonds", "Atoms", "Proceed")));

        // The splash's Proceed button leads to the lesson player for the same channel.
        splash.findViewById(R.id.b_subscribe).performClick();
        StudentLRActivity player = (StudentLRActivity) LauncherTest.follow(started(splash, StudentLRActivity.class));
        assertEquals(3, ((Channel) player.getIntent().getSerializableExtra("channel")).id);
        // Picking channel 3's first lesson shows the price dialog, and its view_lesson choice
        // opens the full lesson.
        priceDialog(pick(player, 3)).findViewById(R.id.view_lesson).performClick();
        Intent full = started(player, StudentLRActivity.class);
        assertEquals("Elements", ((Lesson) full.getSerializableExtra("lesson")).name);
        assertFalse(full.getBooleanExtra("isPreview", true));

        // Unsubscribing asks for confirmation; after the server answers the button reads Subscribe
        // and the screen's result code is set.
        shadowOf(splash).clickMenuItem(R.id.menu_unsubscribe);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Subscribe".equals(text(splash, R.id.b_subscribe)));
        assertEquals(500, shadowOf(splash).getResultCode());

        // Handing the splash's result back to the list makes the list start a fresh copy of itself
        // and finish.
        shadowOf(list).receiveResult(open, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        ChannelsActivity reloaded = next(list, ChannelsActivity.class);
        assertTrue(list.isFinishing());
        // After unsubscribing, tab 1 holds no channels, while tab 0 still lists Chemistry Lab with
        // its status UNSUBSCRIBED.
        assertEquals(List.of(), names(page(reloaded, 1)));
        assertEquals("UNSUBSCRIBED", text(row(page(reloaded, 0), "Chemistry Lab"), R.id.txt_status));
    }

    @Test
    public void adScreenShowsTheSplashThenProceedsToTheBoard() throws Exception {
        ChannelsActivity list = tutorChannels();
        row(page(list, 0), "Chemistry Lab").performClick();
        // The loader threads alive before the ad screen opens; the screen's own loader is counted
        // after it ends.
        long loaders = dispatchers();
        ActivityController<ChannelAdActivity> screen = Robolectric.buildActivity(ChannelAdActivity.class, started(list, ChannelAdActivity.class)).setup();
        ChannelAdActivity ad = screen.get();
        // Proceed stays hidden until the splash image has loaded and the progress bar is gone.
        assertEquals(View.GONE, ad.findViewById(R.id.proceed).getVisibility());
        waitFor(() -> {
            idle();
            return ad.findViewById(R.id.proceed).getVisibility() == View.VISIBLE;
        });
        assertNotNull(ad.<android.widget.ImageView>findViewById(R.id.channel_splash).getDrawable());
        assertEquals(View.GONE, ad.findViewById(R.id.loader_progress_bar).getVisibility());
        ad.findViewById(R.id.proceed).performClick();
        assertEquals(3, ((Channel) started(ad, TutorLRActivity.class).getSerializableExtra("channel")).id);
        // The splash's image loader ends with its screen.
        screen.pause().stop().destroy();
        // Destroying the screen must leave no more loader threads alive than were counted before
        // it opened.
        waitFor(() -> dispatchers() <= loaders);

        // Without a splash the ad screen goes straight on.
        row(page(list, 0), "Tom's Study Group").performClick();
        // Channel 4 has no splash, so its ad screen starts the tutor's board at once.
        ChannelAdActivity plain = next(list, ChannelAdActivity.class);
        assertEquals(4, ((Channel) started(plain, TutorLRActivity.class).getSerializableExtra("channel")).id);
    }

    /** Image loaders' dispatcher threads that are alive. */
    private static long dispatchers() {
        // Threads are matched by the exact name Picasso-Dispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    // ----- the price dialog and the institution page -----

    /** The player opened as ChannelsActivity opens it for a preview channel, told of a lesson as its drawer tells it. */
    private StudentLRActivity playerWithPriceDialog() throws Exception {
        // Physics Premium opens as a preview for alice, so the player it starts shows prices
        // instead of playing.
        Intent intent = openLessons(channels("alice", "alice123", "City College", "Sciences"), 0, "Physics Premium");
        return pick((StudentLRActivity) LauncherTest.follow(intent), 2);
    }

    /** Tells the player of the channel's first lesson, as its drawer does; a paying student gets the price dialog. */
    private static StudentLRActivity pick(StudentLRActivity player, int channel) throws Exception {
        // Fetches the channel's chapters from the server and hands the first lesson of the first
        // chapter to the player, as its drawer would.
        player.onLessonSelected(ApiClient.apiService.getChapters(channel).execute().body().get(0).lessons.get(0));
        idle();
        return player;
    }

    private static View priceDialog(FragmentActivity host) {
        // The price dialog is shown under the tag lessondialog; this returns its view.
        return host.getSupportFragmentManager().findFragmentByTag("lessondialog").getView();
    }

    @Test
    public void priceDialogShowsThePricesAndItsChoicesLeadOn() throws Exception {
        StudentLRActivity player = playerWithPriceDialog();
        View v = priceDialog(player);
        // The lesson and monthly prices are read from the dialog's texts.
        assertEquals("View this lesson for R30", text(v, R.id.txt_lesson_price));
        assertEquals("Subscribe monthly for R100", text(v, R.id.txt_monthly_price));
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_lesson).getVisibility());

        // The monthly_subscribed choice leaves the player open.
        v.findViewById(R.id.monthly_subscribed).performClick();
        idle();
        assertFalse(player.isFinishing());

        // The lesson choice buys it; a balance of 0 is refused with the server's message.
        v.findViewById(R.id.view_lesson).performClick();
        // The balance message comes from the server and is shown as a toast; no screen starts.
        waitFor(() -> "Your balance R0 is too low for this lesson (R30)".equals(toast()));
        assertNull(shadowOf(player).getNextStartedActivity());

        // Picking again shows the dialog anew; its preview choice restarts the player with the
        // lesson as a preview and finishes the current player.
        priceDialog(pick(player, 2)).findViewById(R.id.preview).performClick();
        Intent preview = started(player, StudentLRActivity.class);
        assertTrue(preview.getBooleanExtra("isPreview", false));
        assertEquals("Velocity", ((Lesson) preview.getSerializableExtra("lesson")).name);
        assertTrue(player.isFinishing());
    }

    @Test
    public void monthlyPriceOpensTheInstitutionPage() throws Exception {
        StudentLRActivity player = playerWithPriceDialog();
        // Tapping the monthly price finishes the player and opens the institution's page, with its
        // courses button hidden.
        priceDialog(player).findViewById(R.id.txt_monthly_price).performClick();
        assertTrue(player.isFinishing());
        InstituteAboutActivity about = next(player, InstituteAboutActivity.class);
        assertEquals("http://127.0.0.1/city-college.html", url(about));
        assertEquals(View.GONE, about.findViewById(R.id.courses).getVisibility());
    }

    @Test
    public void priceDialogSaysFreeForAZeroPrice() throws Exception {
        StudentLRActivity player = playerWithPriceDialog();
        // Shown directly with zeros for its numeric arguments, under its own tag so it can be
        // found apart from lessondialog.
        LessonPriceDialog.newInstance(0, 0, false, new Lesson()).show(player.getSupportFragmentManager(), "free");
        idle();
        View free = player.getSupportFragmentManager().findFragmentByTag("free").getView();
        // Both zero prices are shown as Free in place of an amount.
        assertEquals("View this lesson for Free", text(free, R.id.txt_lesson_price));
        assertEquals("Subscribe monthly for Free", text(free, R.id.txt_monthly_price));

    }

    // ----- the drawers -----

    @Test
    public void drawersOpenAccountStatsPasswordAndSupport() throws Exception {
        InstituteActivity institutes = institutes("alice", "alice123");
        NavigationView nav = institutes.findViewById(R.id.nav_view);
        // The drawer header shows the user's name and number, and the how-to-pay item is hidden
        // for this student.
        assertEquals("Alice Student", text(nav.getHeaderView(0), R.id.name));
        assertEquals("student Number : 1", text(nav.getHeaderView(0), R.id.unique_id));
        assertFalse(nav.getMenu().findItem(R.id.b_how_to_pay).isVisible());
        // For a student the account item opens StatsActivity.
        drawer(institutes, R.id.b_account);
        started(institutes, StatsActivity.class);
        drawer(institutes, R.id.b_support);
        started(institutes, WebViewActivity.class);
        drawer(institutes, R.id.b_changepassword);
        // The change-password item shows a dialog holding the old_password field.
        assertNotNull(dialog().findViewById(R.id.old_password));

        ChannelsActivity channels = tutorChannels();
        assertEquals("Tom Tutor", text(channels.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0), R.id.name));
        // For a tutor the same account item opens AccountActivity instead of StatsActivity.
        drawer(channels, R.id.b_account);
        started(channels, AccountActivity.class);
        drawer(channels, R.id.b_support);
        started(channels, WebViewActivity.class);
        drawer(channels, R.id.b_changepassword);
        assertNotNull(dialog().findViewById(R.id.confirm_password));
    }
}
