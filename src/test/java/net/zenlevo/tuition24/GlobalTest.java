/*
 * Checks the application object that Robolectric builds from the manifest. After its start it must
 * hold a socket, have made its storage directory, have registered a NetworkReceiver for
 * connectivity-change broadcasts and, with no server saved, still hold non-empty server, CDN and
 * lesson URLs.
 */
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

/** The application as the manifest starts it, with no server saved. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void startsFromManifestAndKeepsItsServersWhenNoneWasSaved() {
        // The cast holds only because the manifest names Global as the application class.
        Global app = (Global) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        assertNotNull(Global.getSocket());
        assertTrue(new File(Global.storageDir).isDirectory());
        // The receiver is matched once by type and once by the action it must answer, so both its
        // registration and its filter are checked.
        assertTrue(shadow.getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkReceiver));
        assertTrue(shadow.hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
        // no server saved, as on a fresh install: the start keeps the ones it has
        for (String url : new String[]{Global.serverUrl, Global.cdnUrl, Global.lessonUrl}) assertFalse(url.isEmpty());
    }
}
