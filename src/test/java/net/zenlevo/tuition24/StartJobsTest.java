/*
 * Drives the app's start-up flows through Robolectric the way a user would: tests click views,
 * move the main looper's clock until something happens, and turn each intent an activity starts
 * into a real activity with open(). A flow can therefore run from the launcher through the role
 * picker and the hub to the login screen or any other screen. Every activity built this way is
 * kept in running, so back() can later pause and resume it. The tests share statics, among them
 * Global's user and server URLs and MainActivity.defaultIds. Several tests move the REST client to
 * another address and back, and ApiClient.rebuildApiService() follows every change of
 * Global.serverUrl.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.inschool.inschool.R;
import com.sun.net.httpserver.HttpServer;

import net.zenlevo.tuition24.account.AccountActivity;
import net.zenlevo.tuition24.account.StatsActivity;
import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.Account;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.User;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.institute.CoursesActivity;
import net.zenlevo.tuition24.institute.InstituteActivity;
import net.zenlevo.tuition24.lesson.StudentLRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The start jobs as a user runs them: the launcher, the role picker, the hub and the screens it
 * opens, against the replacement servers. The start itself and the mandatory update are in
 * LauncherTest and ServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {
    /**
     * Maps each activity built by open() to its controller, because lifecycle calls such as
     * back()'s pause and resume need the controller. Only activities made by open() have an entry,
     * so back() may be called only for those.
     */
    private final Map<Activity, ActivityController<? extends Activity>> running = new HashMap<>();

    // ----- moving through the app as a user does -----

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's explicit component. An implicit intent, such as
            // the privacy link's ACTION_VIEW, has no component, so only intents that name a class
            // can be passed here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible.
            // The returned activity is therefore in front and its views exist.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            running.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found means the intent named a screen the test cannot build,
            // and that is reported as a test failure.
            throw new AssertionError(e);
        }
    }

    /** The next screen an activity starts, waiting for it while the clock runs. */
    private static Intent started(Activity from) {
        // Each poll moves the clock on 250 ms, so screens started after a delay or after a network
        // reply still turn up. peek only looks, which lets the loop poll without using the intent
        // up.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent, so the next call to started() waits for a
        // newer one rather than returning this one again.
        return shadowOf(from).getNextStartedActivity();
    }

    private <T extends Activity> T opened(Activity from) {
        return open(started(from));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Brings an activity to the front again, as when the screen above it closes. */
    private void back(Activity activity) {
        // Replaying onPause and onResume makes the hub redo its resume work. Tests rely on this to
        // see the hub switch from the login panel to the main panel after a login screen above it
        // has finished.
        running.get(activity).pause().resume();
        idle();
    }

    private <T extends Activity> T launch() {
        // The launcher is built but not tracked in running. Only the screen it starts is opened,
        // so the result is the role picker for a logged-out user and the hub when a saved session
        // exists (see hub()).
        return opened(Robolectric.buildActivity(Launcher.class).setup().get());
    }

    /** A logged-out user picks a role on the launcher's screen and gets to the hub. */
    private MainActivity hubAs(boolean tutor) {
        Activity choose = launch();
        // The pick must come before the hub opens, because the hub's panels depend on the role
        // (tutors see no sign-up link).
        click(choose, tutor ? R.id.clk_tutor : R.id.clk_student);
        return opened(choose);
    }

    /** The hub of a user who logged in before; the launcher restores the session. */
    private MainActivity hub() throws Exception {
        serve();
        // A session is stored before the launch, so the launcher finds it and goes straight to the
        // hub instead of the role picker.
        login("alice", "alice123", false);
        return launch();
    }

    private LoginActivity loginScreen() throws Exception {
        serve();
        MainActivity main = hubAs(false);
        click(main, R.id.bLogin);
        return opened(main);
    }

    private UpdateActivity signUpScreen() throws Exception {
        serve();
        MainActivity main = hubAs(false);
        click(main, R.id.ll_singup_parent);
        return opened(main);
    }

    private InstituteActivity instituteScreen() throws Exception {
        MainActivity main = hub();
        click(main, R.id.b_institute);
        return opened(main);
    }

    private static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void idle() {
        // idle() runs only the tasks already due on the main looper and does not move the clock.
        // Work posted with a delay therefore needs idleFor, as in started().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs what the click posted, such as dialogs, toasts and layout
        // changes, so the caller can assert on them straight away.
        idle();
    }

    private static void type(View field, String text) {
        (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field).setText(text);
    }

    private static String text(View view) {
        return (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (TextView) view).getText().toString();
    }

    private static String error(View field) {
        // A TextInputLayout shows its error on itself, not on the EditText inside it, so the error
        // is read from the layout. null means no error is shown, as after a field was accepted.
        CharSequence error = field instanceof TextInputLayout ? ((TextInputLayout) field).getError() : ((TextView) field).getError();
        return error == null ? null : error.toString();
    }

    private static void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void waitForToast(String text) {
        // Only the most recent toast counts. An older toast with the expected text does not
        // satisfy the wait once another has replaced it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a message anywhere on the screen (snackbars come in with an animation). */
    private static void waitForText(Activity activity, String text) {
        waitFor(() -> {
            // Each poll moves the clock on 300 ms, so animations and network replies can finish.
            // The whole view tree is read again each time, because the message may arrive as a
            // newly added view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            List<String> all = new ArrayList<>();
            allTexts(activity.getWindow().getDecorView(), all);
            return all.contains(text);
        });
    }

    private static void allTexts(View view, List<String> out) {
        // EditTexts and Buttons are TextViews too, so typed values and button labels are collected
        // and can also match the text searched for.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) allTexts(((ViewGroup) view).getChildAt(i), out);
    }

    /** A RecyclerView's row, once laid out. */
    private static View row(RecyclerView list, int position) {
        // Null until the RecyclerView has laid out and bound that position. rowText then returns
        // null, so a waitFor comparing its text stays false until the row appears.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : text(row.findViewById(id));
    }

    private static List<Integer> channelIds(Object channels) {
        List<Integer> ids = new ArrayList<>();
        // The extra is a serialized list of Channel, and ids are kept in list order, so the
        // tutor's classrooms compare as [3, 4].
        for (Object c : (List<?>) channels) ids.add(((Channel) c).id);
        return ids;
    }

    private static SharedPreferences prefs() {
        // Opens the "preferences" file with mode 0 (MODE_PRIVATE). The assertions read the session
        // from it under the keys "auth_key" and "user".
        return app().getSharedPreferences("preferences", 0);
    }

    // ----- role, hub, login -----

    /** Jobs 2-4 for a tutor: the role picker and its privacy link, the tutor's login with its terms, the tutor's panel. */
    @Test
    public void tutorPicksTheRoleLogsInAndOpensOwnClassrooms() throws Exception {
        serve();
        Activity choose = launch();
        click(choose, R.id.clk_privacy_policy);
        // The privacy link starts an ACTION_VIEW intent rather than one of the app's screens, so
        // it is only inspected and never opened.
        Intent browser = started(choose);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://learning-portal.example/privacy-policy/", browser.getDataString());

        click(choose, R.id.clk_tutor);
        // Picking a role sets the static Global.isTutor and finishes the role picker before the
        // hub is started.
        assertTrue(Global.isTutor);
        assertTrue(choose.isFinishing());
        MainActivity main = opened(choose);
        assertTrue(shows(main, R.id.rl_login));
        assertFalse(shows(main, R.id.ll_singup_parent));

        click(main, R.id.bLogin);
        LoginActivity login = opened(main);
        // A tutor's login screen hides the new-user link, just as the tutor's hub hides the
        // sign-up link.
        assertFalse(shows(login, R.id.clkNewUser));
        type(login.findViewById(R.id.tUser), "tom");
        type(login.findViewById(R.id.tPass), "tom123");
        click(login, R.id.bLogin);
        // Both fields are already filled, so the unchecked terms box is the only refusal, and its
        // error appears on the checkbox itself.
        assertEquals("You must agree to terms and conditions for signing up", error(login.findViewById(R.id.terms)));
        check(login, R.id.terms);
        click(login, R.id.bLogin);
        // The login reply arrives asynchronously. The login screen finishing is the sign that the
        // server accepted the login.
        waitFor(login::isFinishing);
        assertEquals("tutor", Global.getCurrentUser().getType());

        back(main);
        assertTrue(shows(main, R.id.rl_main));
        // A tutor's main panel has the classrooms button and no institute button. The student test
        // below checks the opposite.
        assertFalse(shows(main, R.id.b_institute));
        click(main, R.id.b_channels);
        Intent classrooms = started(main);
        assertEquals(ChannelsActivity.class.getName(), screen(classrooms));
        // The classrooms button passes the tutor's channels as the "channels" extra. Here these
        // are ids 3 and 4, in that order.
        assertEquals(Arrays.asList(3, 4), channelIds(classrooms.getExtras().getSerializable("channels")));
    }

    /** Job 4: a student logs in; the session is kept in Global and the preferences, and the hub shows its main panel. */
    @Test
    public void studentLogsInFromTheHub() throws Exception {
        serve();
        MainActivity main = hubAs(false);
        assertTrue(shows(main, R.id.ll_singup_parent));
        assertFalse(shows(main, R.id.rl_main));
        click(main, R.id.bLogin);
        LoginActivity login = opened(main);
        type(login.findViewById(R.id.tUser), "alice");
        type(login.findViewById(R.id.tPass), "alice123");
        click(login, R.id.bLogin);
        waitFor(login::isFinishing);

        // The token in Global and the one stored under "auth_key" must be equal, and the stored
        // user JSON must decode to id 1. This stored session is what lets the launcher restore a
        // login, which hub() relies on.
        assertEquals(Global.getAuthKey(), prefs().getString("auth_key", null));
        assertEquals(1, new Gson().fromJson(prefs().getString("user", "{}"), User.class).id);
        assertEquals("Alice Student", Global.getCurrentUser().getName());
        back(main);
        assertTrue(shows(main, R.id.rl_main));
        assertFalse(shows(main, R.id.rl_login));
        assertTrue(shows(main, R.id.b_institute));
        assertFalse(shows(main, R.id.b_channels));
    }

    /** Job 4's refusals: empty fields, a wrong password, an unknown user, an unverified account and its Resend. */
    @Test
    public void loginChecksTheFormAndAnswersEachRefusal() throws Exception {
        LoginActivity login = loginScreen();
        View user = login.findViewById(R.id.tUser), pass = login.findViewById(R.id.tPass);
        // The username is checked first. The password is checked only once a username is filled
        // in, so each click reports one field.
        click(login, R.id.bLogin);
        assertEquals("Please enter username", error(user));
        type(user, "alice");
        click(login, R.id.bLogin);
        assertEquals("Please enter password", error(pass));

        type(pass, "wrong");
        click(login, R.id.bLogin);
        // A wrong password puts the server's message on the password field and also shows a
        // dialog. The reply arrives asynchronously, hence the wait.
        waitFor(() -> "Invalid Password".equals(error(pass)));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        // The enter-again link closes that dialog and leaves the form open for another try.
        click(failed.findViewById(R.id.clk_enter_again));
        assertFalse(failed.isShowing());

        type(user, "zed");
        click(login, R.id.bLogin);
        // The wait compares against the earlier dialog, because getLatestDialog keeps returning it
        // until a new dialog appears. The unknown-user dialog is the one with a help link, and it
        // leaves the password field without an error.
        waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().findViewById(R.id.clk_help) != null);
        assertNull(error(pass));
        assertFalse(Global.isLoggedIn());

        type(user, "nina");
        type(pass, "nina123");
        click(login, R.id.bLogin);
        // For an unverified account the reply is an AlertDialog whose negative button reads
        // Resend. Pressing it asks the server to mail again, which the toast confirms, and no one
        // is logged in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Resend".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).getText()));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        waitForToast(login.getString(R.string.an_email_sent_verify));
        assertFalse(Global.isLoggedIn());
    }

    /** Job 4: help and new user return to the hub, which opens the support page or the sign-up; a guest logs in. */
    @Test
    public void helpAndNewUserReturnToTheHubAndAGuestLogsIn() throws Exception {
        serve();
        MainActivity main = hubAs(false);
        click(main, R.id.bLogin);
        Intent request = started(main);
        // The request intent is kept, and opened(main) is not used, because receiveResult needs
        // the same intent to match the result to the hub's request.
        LoginActivity login = open(request);
        click(login, R.id.clkHelp);
        assertTrue(login.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own. This hands the
        // login screen's result code and intent to the hub, as the system would.
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        WebViewActivity support = opened(main);
        // No one is logged in yet, so the support URL has no id or type query. Compare it with the
        // logged-in support page test.
        assertEquals("https://support.learning-hub.example/support/",
                shadowOf((WebView) support.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main, R.id.bLogin);
        request = started(main);
        login = open(request);
        click(login, R.id.clkNewUser);
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(UpdateActivity.class.getName(), screen(started(main)));

        click(main, R.id.bLogin);
        LoginActivity guest = opened(main);
        click(guest, R.id.bGuest);
        waitFor(guest::isFinishing);
        // The guest button logs in without a form, as a user whose name is "guest".
        assertEquals("guest", Global.getCurrentUser().getName());
        back(main);
        assertTrue(shows(main, R.id.rl_main));
    }

    /** Job 3: each button of a student's hub opens its screen; a session the server ended brings the login panel back. */
    @Test
    public void hubButtonsOpenTheirScreensAndAnEndedSessionShowsLogin() throws Exception {
        MainActivity main = hub();
        assertTrue(shows(main, R.id.rl_main));
        assertFalse(shows(main, R.id.rl_login));
        click(main, R.id.b_institute);
        Intent institutes = started(main);
        assertEquals(InstituteActivity.class.getName(), screen(institutes));
        // The hub loads the institution list before it starts the institute screen and passes it
        // as "INSTITUTELIST", which holds 2 entries here.
        assertEquals(2, ((List<?>) institutes.getExtras().getSerializable("INSTITUTELIST")).size());
        click(main, R.id.b_search);
        assertEquals(SearchActivity.class.getName(), screen(started(main)));
        click(main, R.id.b_account);
        assertEquals(AccountActivity.class.getName(), screen(started(main)));
        click(main, R.id.b_shortcode);
        // The short code opens a DialogFragment inside the hub, not a new activity, so it is found
        // by its tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ShortCodeFragmentDialog.TAG));

        // After endSessions the server refuses the saved token. The hub's next request gets the
        // "Please login" toast, and the app clears the session from Global and from the
        // preferences and shows the login panel again.
        server.endSessions();
        click(main, R.id.b_institute);
        waitForToast("Please login");
        assertTrue(shows(main, R.id.rl_login));
        assertFalse(Global.isLoggedIn());
        assertFalse(prefs().contains("auth_key"));
    }

    // ----- password reset, sign-up -----

    /**
     * Job 5: forgot password mails a code; with it and a new password the user logs in again. The
     * session has ended on the server, so the app holds no user at all, as before a first login.
     */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        MainActivity main = hub();
        server.endSessions();
        click(main, R.id.b_institute);
        waitForToast("Please login");
        // Once the server ended the session, the app holds no current user at all, not even a
        // guest.
        assertNull(Global.getCurrentUser());
        click(main, R.id.bLogin);
        LoginActivity login = opened(main);
        click(login, R.id.t_forgot);
        Dialog forgot = ShadowDialog.getLatestDialog();
        View email = forgot.findViewById(R.id.email);
        type(email, "alice");
        click(forgot.findViewById(R.id.btn_ok));
        // The email format is checked on the device before any request is sent, so a bare username
        // is refused on the field itself.
        assertEquals("Please Enter a valid Email", error(email));
        type(email, "alice@example.test");
        click(forgot.findViewById(R.id.btn_ok));
        // For a valid address the server mails a code. The login screen then opens the code
        // screen, and the dialog closes.
        PasswordChangeActivity change = opened(login);
        assertFalse(forgot.isShowing());
        assertEquals("Enter the code sent to alice@example.test", text(change.findViewById(R.id.txt_msgotp)));

        // resetCode reads the code the server issued for that address, which stands for the user
        // reading their mail.
        type(change.findViewById(R.id.pin_entry_simple), server.resetCode("alice@example.test"));
        type(change.findViewById(R.id.new_password), "fresh1");
        type(change.findViewById(R.id.confirm_password), "fresh1");
        click(change, R.id.btn_submit);
        waitFor(change::isFinishing);
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
        // A fresh login with the new password must reach the same user, id 1.
        assertEquals(1, login("alice", "fresh1", false).user.id);
    }

    /** Job 5's refusals: an unknown address, a server error, a short or wrong code, unequal passwords. */
    @Test
    public void passwordResetRefusesUnknownAddressesAndWrongCodes() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.t_forgot);
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot.findViewById(R.id.email), "nobody@example.test");
        click(forgot.findViewById(R.id.btn_ok));
        // For an unknown address the server's message is shown as a toast, and the dialog stays
        // open so the address can be corrected.
        waitForToast("No account with this email");
        assertTrue(forgot.isShowing());
        // A one-off HTTP server on a free port (0) answers every path with status 500 and a JSON
        // body holding a message and a code. The app shows that message in a toast.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", x -> {
            x.sendResponseHeaders(500, 0);
            x.getResponseBody().write("{\"message\":\"Server error\",\"code\":500}".getBytes());
            x.close();
        });
        failing.start();
        Global.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        // The client is built again after each change of Global.serverUrl, here and when switching
        // back. The following requests go to the new address.
        ApiClient.rebuildApiService();
        click(forgot.findViewById(R.id.btn_ok));
        waitForToast("Server error");
        // stop(0) closes the server at once, without waiting for open exchanges.
        failing.stop(0);
        Global.serverUrl = server.restUrl();
        ApiClient.rebuildApiService();
        type(forgot.findViewById(R.id.email), "alice@example.test");
        click(forgot.findViewById(R.id.btn_ok));
        PasswordChangeActivity change = opened(login);
        String code = server.resetCode("alice@example.test");
        View pin = change.findViewById(R.id.pin_entry_simple), confirm = change.findViewById(R.id.confirm_password);

        // A code shorter than the full one is refused on the device with a toast, before the
        // passwords are compared.
        type(pin, "12");
        click(change, R.id.btn_submit);
        assertEquals("Please, Enter OTP code", ShadowToast.getTextOfLatestToast());
        type(pin, code);
        type(change.findViewById(R.id.new_password), "fresh1");
        type(confirm, "fresh2");
        click(change, R.id.btn_submit);
        // With the full code typed in, unequal passwords are refused on the confirm field, still
        // without a request.
        assertEquals("Passwords do not match", error(confirm));
        // Whichever of the two literals differs from the issued code is typed, so the code is
        // wrong whatever the server issued. For example, an issued "0000" gets "1111".
        type(pin, code.equals("0000") ? "1111" : "0000");
        type(confirm, "fresh1");
        click(change, R.id.btn_submit);
        // The server refuses the wrong code with a toast, and the screen stays open.
        waitForToast("Invalid code");
        assertFalse(change.isFinishing());
    }

    /**
     * Job 6: the username is looked up as it is typed, contacts are read once permission is given,
     * the form is sent and the new student logs in.
     */
    @Test
    public void newStudentSignsUpAndLogsIn() throws Exception {
        UpdateActivity form = signUpScreen();
        EditText username = ((TextInputLayout) form.findViewById(R.id.username)).getEditText();
        type(username, "alice");
        // The lookup runs as the username is typed, and its answer is shown as the field's error
        // text, for a free name as well as a taken one. The messages are compared exactly as the
        // app spells them.
        waitFor(() -> "Username is not avilable".equals(error(username)));
        type(username, "zoe");
        waitFor(() -> "Username is avilable".equals(error(username)));
        type(form.findViewById(R.id.name), "Zoe Learner");
        type(form.findViewById(R.id.email), "zoe@example.test");
        type(form.findViewById(R.id.phone), "27820000009");
        type(form.findViewById(R.id.password1), "zoe123");
        type(form.findViewById(R.id.password2), "zoe123");
        check(form, R.id.terms);
        check(form, R.id.contact_info);
        // With contact_info checked, sign-up first asks for READ_CONTACTS and sends nothing yet.
        click(form, R.id.signup);

        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // The request code is 12. The result below must be delivered with the same code, or the
        // form does not go on.
        assertEquals(12, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not call the permission callback. The permission is granted in the
        // shadow application first, so a later permission check passes, and then the result is
        // handed over by hand.
        form.onRequestPermissionsResult(12, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The form sends the sign-up and finishes once the server has registered the user, with
        // the toast "Registered".
        waitFor(form::isFinishing);
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        assertEquals("Zoe Learner", login("zoe", "zoe123", false).user.getName());
    }

    /** Job 6's checks: name, email, terms, a refused contacts permission, and a taken username refused by the server. */
    @Test
    public void signUpIsCheckedBeforeAndBySending() throws Exception {
        UpdateActivity form = signUpScreen();
        // The checks run in order: name, then email, then terms. Each click reports only the first
        // field that fails.
        click(form, R.id.signup);
        assertEquals("Please Enter Name", error(form.findViewById(R.id.name)));
        type(form.findViewById(R.id.name), "Zoe");
        type(form.findViewById(R.id.email), "zoe@");
        click(form, R.id.signup);
        assertEquals("Please Enter a valid Email or Leave Blank", error(form.findViewById(R.id.email)));
        type(form.findViewById(R.id.email), "");
        // An empty email is accepted, as its message allows, so the next check reached is the
        // terms box.
        click(form, R.id.signup);
        assertEquals("You must agree to terms and conditions for signing up", error(form.findViewById(R.id.terms)));

        check(form, R.id.terms);
        check(form, R.id.contact_info);
        click(form, R.id.signup);
        // Refusing the permission puts an error on the contact_info box and sends nothing.
        form.onRequestPermissionsResult(12, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("If you dont want permission for contacts, remove check", error(form.findViewById(R.id.contact_info)));

        ((CheckBox) form.findViewById(R.id.contact_info)).setChecked(false);
        type(form.findViewById(R.id.username), "alice");
        type(form.findViewById(R.id.password1), "secret");
        // With contacts unchecked the form is sent. The server refuses a username that is already
        // taken, and the form stays open.
        click(form, R.id.signup);
        waitForToast("This username or email is already registered");
        assertFalse(form.isFinishing());
    }

    // ----- search, support page, account, stats -----

    /**
     * Job 7: typing searches; a classroom opens the lesson screen, a course its channels, an
     * institution its courses. A session the server ended closes the screen.
     */
    @Test
    public void searchOpensEachResultAtItsLevel() throws Exception {
        MainActivity main = hub();
        click(main, R.id.b_search);
        SearchActivity search = opened(main);
        RecyclerView list = search.findViewById(R.id.list_search_result);
        type(search.findViewById(R.id.search_view), "chem");
        // Each row's title reads "n). Type", numbered from 1. Here the course is at position 0 and
        // the classroom at 1. The wait covers both the search reply and the binding of the rows.
        waitFor(() -> "2). Classroom".equals(rowText(list, 1, R.id.txt_title_type)));
        assertEquals("1). Course", rowText(list, 0, R.id.txt_title_type));
        // A classroom row's path lists the institution, the course and the classroom, separated by
        // " > ".
        assertEquals("City College > Sciences > Chemistry Lab", rowText(list, 1, R.id.txt_path));

        click(row(list, 1));
        Intent lesson = started(search);
        assertEquals(StudentLRActivity.class.getName(), screen(lesson));
        // A classroom result opens the lesson screen with its Channel (id 3) and the "isfree" flag
        // set.
        assertEquals(3, ((Channel) lesson.getSerializableExtra("channel")).id);
        assertTrue(lesson.getBooleanExtra("isfree", false));
        click(row(list, 0));
        Intent channels = started(search);
        assertEquals(ChannelsActivity.class.getName(), screen(channels));
        assertEquals(3, ((Courses) channels.getExtras().getSerializable("COURSE")).id);
        // A course result opens its channels screen with the Course (id 3) and its channels, ids 2
        // and 3 in order.
        assertEquals(Arrays.asList(2, 3), channelIds(channels.getExtras().getSerializable("channels")));

        type(search.findViewById(R.id.search_view), "academy");
        waitFor(() -> "1). Institute".equals(rowText(list, 0, R.id.txt_title_type)));
        click(row(list, 0));
        Intent courses = started(search);
        assertEquals(CoursesActivity.class.getName(), screen(courses));
        assertEquals(1, ((Institute) courses.getSerializableExtra("INSTITUTENAME")).id);
        // An institution result opens the courses screen with the Institute (id 1) and its 2
        // courses.
        assertEquals(2, ((List<?>) courses.getSerializableExtra("COURSE")).size());

        server.endSessions();
        click(row(list, 0));
        waitForToast("Please login");
        // With the session ended, a result click gets the "Please login" toast and closes the
        // search screen.
        assertTrue(search.isFinishing());
    }

    /** Job 8: the support page from the institute screen's drawer carries the logged-in user's id and type. */
    @Test
    public void supportPageCarriesTheLoggedInUser() throws Exception {
        InstituteActivity institutes = instituteScreen();
        drawer(institutes, R.id.b_support);
        WebViewActivity support = opened(institutes);
        // The support URL carries the logged-in user's id and type as query parameters, unlike the
        // logged-out URL in the help test.
        assertEquals("https://support.learning-hub.example/support/?id=1&type=student",
                shadowOf((WebView) support.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Job 9: the account shows the balance; a voucher's 10-character token raises it and lists the
     * transaction, also where the account could not be loaded at first.
     */
    @Test
    public void redeemedVoucherRaisesTheBalance() throws Exception {
        MainActivity main = hub();
        // A redeemable token worth 50 is registered on the server before the account screen opens.
        server.addVoucher("VOUCHER050", 50);
        click(main, R.id.b_account);
        AccountActivity account = opened(main);
        TextView balance = account.findViewById(R.id.balance);
        // The balance is shown as "R" followed by the amount. A new account starts at R0, and the
        // no-transactions view is visible.
        waitFor(() -> "R0".contentEquals(balance.getText()));
        assertTrue(shows(account, R.id.no_transactions));

        type(account.findViewById(R.id.token), "VOUCHER050");
        click(account, R.id.apply);
        waitFor(() -> "R50".contentEquals(balance.getText()));
        ListView transactions = account.findViewById(R.id.transactions);
        assertEquals(1, transactions.getAdapter().getCount());
        assertEquals(50, (int) ((Account.Transaction) transactions.getAdapter().getItem(0)).amount);
        // After a successful redeem the token field is cleared. Compare the refusal test, where
        // the token stays in the field.
        assertEquals("", text(account.findViewById(R.id.token)));
        waitForText(account, "Token redeemed successfully");

        server.addVoucher("VOUCHER020", 20);
        Global.serverUrl = "http://127.0.0.1:1/";
        // The rebuilt client points where the account load fails, so the new account screen shows
        // the connection message. The client is moved back before the redeem.
        ApiClient.rebuildApiService();
        click(main, R.id.b_account);
        AccountActivity offline = opened(main);
        waitForText(offline, "Unable to connect. Please try again");
        Global.serverUrl = server.restUrl();
        ApiClient.rebuildApiService();
        type(offline.findViewById(R.id.token), "VOUCHER020");
        click(offline, R.id.apply);
        // The redeem works on a screen whose first load failed, and its reply updates the balance:
        // 50 + 20 = R70.
        waitFor(() -> "R70".contentEquals(((TextView) offline.findViewById(R.id.balance)).getText()));
    }

    /** Job 9's refusals: an empty or short token, the server's message for an unknown one, and a session gone. */
    @Test
    public void accountShowsTheServersRefusalAndLeavesWhenTheSessionIsGone() throws Exception {
        MainActivity main = hub();
        click(main, R.id.b_account);
        AccountActivity account = opened(main);
        waitFor(() -> "R0".contentEquals(((TextView) account.findViewById(R.id.balance)).getText()));
        click(account, R.id.apply);
        // An empty token is refused on the device.
        waitForText(account, "Please Enter Token");
        type(account.findViewById(R.id.token), "SHORT");
        click(account, R.id.apply);
        // "SHORT" has 5 characters, so the length check on the device refuses it without a
        // request.
        waitForText(account, "Enter valid token");
        type(account.findViewById(R.id.token), "NOVOUCHER1");
        click(account, R.id.apply);
        // "NOVOUCHER1" has 10 characters, so it passes the local checks and reaches the server,
        // whose refusal is shown on the screen.
        waitForText(account, "Invalid or already used token");
        assertEquals("NOVOUCHER1", text(account.findViewById(R.id.token)));

        server.endSessions();
        click(main, R.id.b_account);
        AccountActivity again = opened(main);
        // With the session ended, the account screen finishes itself and the app logs out.
        waitFor(again::isFinishing);
        assertFalse(Global.isLoggedIn());
    }

    /** Job 10: the institute screen's account item lists the user's viewing records. */
    @Test
    public void statsListTheUsersViewingRecords() throws Exception {
        InstituteActivity institutes = instituteScreen();
        drawer(institutes, R.id.b_account);
        StatsActivity stats = opened(institutes);
        RecyclerView list = stats.findViewById(R.id.stats_view);
        // The records arrive asynchronously, so the wait lasts until the first row has been bound.
        // The row shows the lesson name and a duration in minutes and seconds.
        waitFor(() -> row(list, 0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Name : Elements", rowText(list, 0, R.id.lesson_name));
        assertEquals("Duration : 20:00", rowText(list, 0, R.id.lesson_duration));
    }

    // ----- short code, server setting, version check, connection -----

    /** Job 11: the short code's levels unlock in order; the institute, course and channel screens then open the selection. */
    @Test
    public void shortCodeUnlocksLevelsInOrderAndTheScreensOpenIt() throws Exception {
        MainActivity main = hub();
        click(main, R.id.b_shortcode);
        View dialog = main.getSupportFragmentManager().findFragmentByTag(ShortCodeFragmentDialog.TAG).getView();
        EditText institute = dialog.findViewById(R.id.edt_institute), course = dialog.findViewById(R.id.edt_course),
                classroom = dialog.findViewById(R.id.edt_classroom);
        // Each field is enabled only once the field before it has text: course after institute,
        // classroom after course.
        assertFalse(course.isEnabled());
        click(dialog.findViewById(R.id.clk_go));
        // Go with every field empty is refused with a toast.
        assertEquals(main.getString(R.string.not_valid_short_code), ShadowToast.getTextOfLatestToast());
        // setText fires the text watchers at once, so the next field is enabled without idling.
        institute.setText("2");
        assertTrue(course.isEnabled());
        assertFalse(classroom.isEnabled());
        course.setText("3");
        assertTrue(classroom.isEnabled());
        classroom.setText("2");
        click(dialog.findViewById(R.id.clk_go));
        // Go stores the three ids in the static MainActivity.defaultIds, in the order institute,
        // course, classroom, and the hub starts the institute screen.
        assertArrayEquals(new int[]{2, 3, 2}, MainActivity.defaultIds);

        // Each screen reads defaultIds and opens the next level by itself: institution 2 leads to
        // its courses, and course 3 leads to its channels.
        InstituteActivity institutes = opened(main);
        CoursesActivity courses = opened(institutes);
        assertEquals(2, ((Institute) courses.getIntent().getSerializableExtra("INSTITUTENAME")).id);
        ChannelsActivity channels = opened(courses);
        assertEquals(3, ((Courses) channels.getIntent().getExtras().getSerializable("COURSE")).id);
        // Once the channel screen has used the selection, all three ids are reset to -1. The poll
        // checks the last one, because it is the last to be used.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return MainActivity.defaultIds[2] == -1;
        });
        assertArrayEquals(new int[]{-1, -1, -1}, MainActivity.defaultIds);
    }

    /** Job 12: a preset fills the server dialog; a typed server is kept, and the socket and the REST client move to it. */
    @Test
    public void serverSettingMovesRestAndSocketToTheTypedServer() throws Exception {
        MainActivity main = hubAs(false);
        // A second server starts on free ports (0, 0) from the same seed file, so the same users
        // exist there.
        StubServer other = server = new StubServer(0, 0, "stubs/server/seed.json").start();
        click(main, R.id.txt_server_display);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View host = dialog.findViewById(R.id.edt_hosturi), cdn = dialog.findViewById(R.id.edt_cdnuri),
                socket = dialog.findViewById(R.id.edt_socketuri);
        click(dialog.findViewById(R.id.btn_server1));
        // The first preset fills all three fields with fixed local addresses. The test checks them
        // and then overwrites them with the second server's.
        assertEquals(Arrays.asList("http://127.0.0.1:8080/v1/", "http://127.0.0.1:8080/v1/cdn/", "http://127.0.0.1:8090"),
                Arrays.asList(text(host), text(cdn), text(socket)));

        type(host, other.restUrl());
        type(cdn, other.cdnUrl());
        type(socket, other.lessonUrl());
        click(dialog.findViewById(R.id.btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // Saving closes the dialog, shows the REST URL in the hub, and saves all three URLs.
        // loadServerUrls returns them in the order REST, CDN, lesson socket.
        assertEquals(other.restUrl(), text(main.findViewById(R.id.txt_server_display)));
        assertEquals(Arrays.asList(other.restUrl(), other.cdnUrl(), other.lessonUrl()),
                Arrays.asList(app().loadServerUrls()));
        // The socket reconnects to the new lesson URL, and the rebuilt REST client now sends the
        // login to the second server.
        waitFor(() -> Global.getSocket().connected());
        assertEquals(1, ApiClient.apiService.loginStudent("alice", "alice123").execute().body().user.id);

        // the app starts again, its process's statics and socket gone: it uses the saved server
        Global.getSocket().disconnect();
        // The statics are set to an address the app does not use, so the check below can only pass
        // if the new Global loads the saved URLs.
        Global.serverUrl = Global.cdnUrl = Global.lessonUrl = "http://127.0.0.1:1/";
        Global again = new Global();
        again.attachBaseContext(app().getBaseContext());
        // A new Global is given the base context and then created, as the system would do it when
        // the process starts again.
        again.onCreate();
        assertEquals(Arrays.asList(other.restUrl(), other.cdnUrl(), other.lessonUrl()),
                Arrays.asList(Global.serverUrl, Global.cdnUrl, Global.lessonUrl));
        waitFor(() -> Global.getSocket().connected());
    }

    /** Job 13: an optional update can be dismissed (which closes the screen too); none comes when up to date. */
    @Test
    public void optionalUpdateCanBeClosedAndNoneComesWhenUpToDate() throws Exception {
        serve();
        MainActivity main = hubAs(false);
        new VersionChecker(app());
        // With the server's default version nothing is due. The clock is moved and the looper
        // idled for 1.5 s of real time so a late reply has time to land before the check that no
        // dialog appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) idle();
        assertNull(ShadowDialog.getLatestDialog());

        // An optional update (false) with an empty message makes the app show its own default text
        // instead.
        server.setAppVersion(99, false, "");
        new VersionChecker(app());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("A new app version is available. Please update as soon as possible", text(update.findViewById(R.id.text_msg)));
        assertTrue(shadowOf(update).isCancelable());
        click(update.findViewById(R.id.btn_update));
        // The update button starts a market intent for the app's package from the hub. The dialog
        // stays open, so cancel can be pressed next.
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        click(update.findViewById(R.id.btn_cancel));
        assertFalse(update.isShowing());
        // Cancel closes the dialog and finishes the hub as well.
        assertTrue(main.isFinishing());
    }

    /** Job 14: losing the connection covers the current screen with the dialog; getting it back closes it. */
    @Test
    public void lostConnectionCoversTheScreenUntilItComesBack() {
        hubAs(false);
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        // The shadow does not send a broadcast when the network changes, so the test sends
        // CONNECTIVITY_CHANGE itself after marking the active network as disconnected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover.isShowing());
        assertNotNull(cover.findViewById(R.id.img_wifi_detect));
        // The cover dialog, with its wifi image, cannot be cancelled, so only a returning
        // connection removes it.
        assertFalse(shadowOf(cover).isCancelable());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        // Once the connection is back, the same dialog instance closes; no new one replaces it.
        assertFalse(cover.isShowing());
    }

    // ----- change password -----

    /** Job 15: change password from the institute screen's drawer: unequal passwords, a wrong old one, then the change. */
    @Test
    public void passwordChangedFromTheInstituteDrawer() throws Exception {
        InstituteActivity institutes = instituteScreen();
        drawer(institutes, R.id.b_changepassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View old = dialog.findViewById(R.id.old_password), confirm = dialog.findViewById(R.id.confirm_password);
        TextView response = dialog.findViewById(R.id.txt_response);
        type(old, "alice123");
        type(dialog.findViewById(R.id.new_password), "alice456");
        type(confirm, "alice999");
        click(dialog.findViewById(R.id.btn_ok));
        // Unequal new passwords are refused on the confirm field before any request is sent.
        assertEquals("Passwords do not match", error(confirm));

        type(confirm, "alice456");
        type(old, "wrong1");
        click(dialog.findViewById(R.id.btn_ok));
        // The server's refusal of the old password appears inside the dialog, in txt_response, not
        // as a toast.
        waitFor(() -> "Wrong password".contentEquals(response.getText()));
        type(old, "alice123");
        click(dialog.findViewById(R.id.btn_ok));
        waitFor(() -> "Password Changed Successfully".contentEquals(response.getText()));
        // The changed password is proved by a fresh login that reaches the same user, id 1.
        assertEquals(1, login("alice", "alice456", false).user.id);
    }
}
