package net.zenlevo.tuition24;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.helpers.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What every screen test shares. The host's part: a device starts the library content providers the
 * manifest declares (Picasso's), and each test begins with no session, as a fresh install does.
 * A test that needs the servers calls serve(): a fresh replacement server on free ports, which the
 * app is pointed at through its own server setting.
 */
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Global.clearSession();
        Global.isTutor = false;
        Global.isBusy = false;
        MainActivity.defaultIds = new int[]{-1, -1, -1};
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static Global app() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Starts the replacement servers and points the app at them, as the server dialog does. */
    protected StubServer serve() throws Exception {
        server = new StubServer(0, 0, "stubs/server/seed.json").start();
        app().saveServerUrls(server.restUrl(), server.cdnUrl(), server.lessonUrl());
        app().reloadServerConfig();
        ApiClient.rebuildApiService();
        return server;
    }

    /** Logs in through the app's API and keeps the session as LoginActivity does. */
    protected static ApiResult.Login login(String username, String password, boolean tutor) throws Exception {
        ApiResult.Login login = (tutor ? ApiClient.apiService.loginTutor(username, password)
                : ApiClient.apiService.loginStudent(username, password)).execute().body();
        Global.setAuthKey(login.token);
        Global.setUser(login.user);
        Global.isTutor = tutor;
        app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_key", login.token).putString("user", new Gson().toJson(login.user)).commit();
        return login;
    }

    /** Runs the main looper (where the app's network answers land) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
