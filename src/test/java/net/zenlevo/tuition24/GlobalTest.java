package net.zenlevo.tuition24;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import unnamed.NetworkReceiver;

/** The application as the manifest starts it, and its server settings. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void startsFromManifestAndReloadsSavedServers() {
        Global app = (Global) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        assertNotNull(Global.getSocket());
        assertTrue(new File(Global.storageDir).isDirectory());
        assertTrue(shadow.getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkReceiver));
        assertTrue(shadow.hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));

        app.saveServerUrls("http://127.0.0.1:1/v1/", "http://127.0.0.1:1/v1/cdn/", "http://127.0.0.1:2");
        app.reloadServerConfig();
        assertEquals("http://127.0.0.1:1/v1/", Global.serverUrl);
        assertEquals("http://127.0.0.1:1/v1/cdn/", Global.cdnUrl);
        assertEquals("http://127.0.0.1:2", Global.lessonUrl);
    }
}
