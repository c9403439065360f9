/*
 * Checks the app against a running server in two ways: a direct REST login through
 * ApiClient.apiService, and the version check that a VersionChecker makes once the user has
 * reached the hub. Each test calls serve() before anything else, so the REST client and the lesson
 * socket have a server to reach. The second test walks from the launcher through the role picker
 * into MainActivity before it creates the checker, so the dialog it expects has a screen to appear
 * on.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import retrofit2.Response;

/** The app against the replacement servers in stubs/server: the REST login and the lesson socket's version check. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTest {

    @Test
    public void seededStudentLogsInAndWrongPasswordGetsTheErrorForm() throws Exception {
        serve();
        // execute() runs the call on the test thread and blocks until it finishes. For a non-2xx
        // reply Retrofit gives a null body(), so a refused login would fail here with a
        // NullPointerException rather than with an assertion.
        ApiResult.Login login = ApiClient.apiService.loginStudent("alice", "alice123").execute().body();
        assertFalse(login.token.isEmpty());
        assertEquals(1, login.user.id);
        assertEquals("student", login.user.getType().toLowerCase());

        // The whole Response is kept, not only body(), because a refused login has no body and
        // ErrorParser reads the error from the response.
        Response<ApiResult.Login> wrong = ApiClient.apiService.loginStudent("alice", "nope").execute();
        ApiError error = ErrorParser.parseError(wrong);
        assertEquals(-1, error.getCode());
        assertFalse(error.getMessage().isEmpty());
    }

    @Test
    public void mandatoryUpdateShowsTheServersMessageOnTheCurrentScreen() throws Exception {
        // The server is set to report version 99 with the mandatory flag true and its own message,
        // so the dialog must show that exact text and must not be cancelable.
        serve().setAppVersion(99, true, "Version 99 is required");
        Activity choose = LauncherTest.launch();
        choose.findViewById(R.id.clk_student).performClick();
        // follow() turns the role picker's started intent into the next activity, and the check
        // makes sure that activity is the hub.
        assertTrue(LauncherTest.follow(shadowOf(choose).getNextStartedActivity()) instanceof MainActivity);
        // The instance is not kept. Its check finishes later, so the loop below moves the main
        // looper's clock on 5 seconds at a time until a dialog is showing.
        new VersionChecker(app());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 99 is required", ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
