/*
 * Sets up and tears down the shared state of the Robolectric screen tests. Before each test it
 * fixes Retrofit's platform choice, resets the app's static session and click state, and stops the
 * leftover startup socket from reconnecting. After each test it disconnects every socket the
 * socket library holds and stops the stub server. A test calls serve() before login(), because
 * login() uses the API client that serve() rebuilds. waitFor() runs the main looper until a
 * condition holds or 15 seconds pass.
 */
package net.zenlevo.tuition24;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import butterknife.internal.DebouncingOnClickListener;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.helpers.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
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
    /**
     * Null until serve() runs, so stopServer() stops a server only in tests that started one.
     */
    protected StubServer server;

    /**
     * Retrofit picks its platform once, by this name: on a device (Dalvik) it answers callbacks on
     * the main looper. The name is put back at once, as netty (the stub server) reads it too.
     */
    @Before
    public void startApp() throws Exception {
        // Class.forName runs Platform's static initializer, which reads the property; the finally
        // block restores the real name even when loading throws.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Creates and attaches Picasso's provider so that Picasso calls made by screens find it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        enableClicks();
        // These are statics that outlive a test in the same JVM, so each is reset to its
        // fresh-install value.
        Global.clearSession();
        Global.isTutor = false;
        Global.isBusy = false;
        MainActivity.defaultIds = new int[]{-1, -1, -1};
        // The app's startup socket points at the last test's server, which is gone: its version
        // check would reconnect it without pause for the whole test, flooding the socket thread
        // all sockets share. It tries once instead; serve() replaces it.
        Global.getSocket().io().reconnection(false);
    }

    /**
     * ButterKnife turns clicks back on with a post to the main looper; a test that ends (or opens a
     * new screen) before that post runs would find them off.
     */
    protected static void enableClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Every socket the test's app opened ends with it, as with its process, and the socket library
     * keeps none of them (it reuses one per address).
     */
    @After
    public void stopServer() {
        // IO keeps one Manager per address in this static map, and each Manager keeps its
        // namespace sockets in "nsps". Clearing the map makes the next IO.socket build a new
        // Manager rather than reuse one bound to a stopped server.
        Map<String, Manager> managers = ReflectionHelpers.getStaticField(IO.class, "managers");
        for (Manager m : managers.values())
            for (Socket s : ReflectionHelpers.<Map<String, Socket>>getField(m, "nsps").values()) s.disconnect();
        managers.clear();
        // Null when the test never called serve().
        if (server != null) server.stop();
    }

    protected static Global app() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Starts the replacement servers and points the app at them, as the server dialog does. */
    protected StubServer serve() throws Exception {
        // Port 0 for both ports lets the OS choose free ones, and the server starts from the seed
        // JSON resource.
        server = new StubServer(0, 0, "stubs/server/seed.json").start();
        Global.getSocket().disconnect();
        app().saveServerUrls(server.restUrl(), server.cdnUrl(), server.lessonUrl());
        app().reloadServerConfig();
        // Rebuilt after the config reload so that ApiClient.apiService, which login() and the
        // tests call, targets the new REST address.
        ApiClient.rebuildApiService();
        settle();
        return server;
    }

    /**
     * Waits until the app's socket is connected and moved to websocket, as a device's has long been
     * when a screen uses it. Now and then (about one connection in a few hundred here) the socket
     * library ends that move connected in name only, and all that is sent on it is lost; the socket
     * is then opened once more.
     */
    private static void settle() throws InterruptedException {
        // Runs up to three rounds of 5 seconds, polling every 5 ms. A round that times out drops
        // the socket and opens it again, so the worst case is about 15 seconds before the failure.
        for (int attempt = 0; attempt < 3; attempt++) {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (System.nanoTime() < end) {
                // engine and its transport are private fields of the socket library, read by
                // reflection; engine is null until the manager opens.
                Object engine = ReflectionHelpers.getField(Global.getSocket().io(), "engine");
                Transport transport = engine == null ? null : ReflectionHelpers.getField(engine, "transport");
                if (Global.getSocket().connected() && transport != null && "websocket".equals(transport.name)) return;
                Thread.sleep(5);
            }
            Global.getSocket().disconnect();
            Global.getSocket().connect();
        }
        fail("the socket did not settle");
    }

    /** Logs in through the app's API and keeps the session as LoginActivity does. */
    protected static ApiResult.Login login(String username, String password, boolean tutor) throws Exception {
        // execute() runs synchronously on the test thread, so no looper work is needed. A refused
        // login yields a null body, and the next line then throws.
        ApiResult.Login login = (tutor ? ApiClient.apiService.loginTutor(username, password)
                : ApiClient.apiService.loginStudent(username, password)).execute().body();
        Global.setAuthKey(login.token);
        Global.setUser(login.user);
        Global.isTutor = tutor;
        // commit() writes synchronously, so the stored session is in place before any screen reads
        // it.
        app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_key", login.token).putString("user", new Gson().toJson(login.user)).commit();
        return login;
    }

    /** Runs the main looper (where the app's network answers land) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Between checks, all pending looper tasks run, then the thread sleeps 20 ms so that
        // network threads can post their answers.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers cannot take a checked exception, so an interrupt fails
                // the test instead.
                throw new AssertionError(e);
            }
        }
    }
}
