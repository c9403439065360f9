/*
 * Runs on each connectivity broadcast, checks the active network and passes one boolean to the
 * application's Global instance.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.zenlevo.tuition24.Global;

/**
 * Registered by Global for connectivity changes: tells Global whether the device is connected, so
 * it shows the no-connection dialog when it is not and closes it again when it is.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not connected. The value
        // passed is true only for an active network that reports isConnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        ((Global) context.getApplicationContext()).setLoadingVisible(network != null && network.isConnected());
    }
}
