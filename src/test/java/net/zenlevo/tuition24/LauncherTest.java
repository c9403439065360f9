/*
 * Runs the app's entry point the way the system would. The Launcher activity is built and set up,
 * must finish itself, and the intent it started is followed into the next activity. launch, follow
 * and texts are static so other tests can reuse them. start prints the visible texts of the screen
 * it ends on, and the second test saves a tutor session in preferences before launching.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as a user's launcher runs it. `start` is also the README's start command: it prints
 * the screen the launcher ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTest {

    /** Runs the launcher and then the activity it starts; returns that activity. */
    static Activity launch() {
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(launcher.isFinishing());
        return follow(shadowOf(launcher).getNextStartedActivity());
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity follow(Intent intent) {
        try {
            // The intent's component names the class to build. A name that does not resolve
            // becomes an AssertionError, so the test fails without a checked exception.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of an activity's views, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, so texts of
        // hidden children never appear.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void start() {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) System.out.println("  " + text);
        assertTrue(screen instanceof ChooseActivity);
    }

    @Test
    public void savedTutorSessionOpensMainAsTutor() {
        // commit rather than apply, so the session is written before the launcher reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_key", "key").putString("user", "{\"type\":\"tutor\",\"id\":5}").commit();
        // Reset first, so the check after launch proves the launcher set the flag from the saved
        // user's type.
        Global.isTutor = false;
        assertTrue(launch() instanceof MainActivity);
        assertTrue(Global.isTutor);
    }
}
