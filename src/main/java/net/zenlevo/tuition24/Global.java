/*
 * Holds process-wide state in static fields: server, CDN and socket URLs, the auth key, the user,
 * the tutor flag and one Socket.IO client. Activities read and write this state directly. On
 * startup it loads saved URLs, opens the socket, creates the storage folder, registers a
 * connectivity receiver and starts Fresco and a VersionChecker. The instance also tracks one
 * attached activity, set by attachActivity, and uses it to show a full-screen connection dialog
 * and an update dialog.
 */
package net.zenlevo.tuition24;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.inschool.inschool.R;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.zenlevo.tuition24.classes.User;

import androidx.multidex.MultiDex;

import io.socket.client.IO;
import io.socket.client.Socket;

import unnamed.NetworkReceiver;

public class Global extends Application {
    /**
     * These defaults hold until onCreate finds a saved "host" preference; then all three URLs are
     * overwritten with the saved values.
     */
    public static String serverUrl = "https://server3.learning-portal.example/v1/";
    public static String cdnUrl = "https://cdn3.learning-portal.example/v1/cdn/";
    public static String lessonUrl = "https://lesson3.learning-portal.example";
    /**
     * Session state is static and shared by all activities; clearSession empties user and authKey
     * together.
     */
    private static User user;
    private static Socket socketClient;
    private static String authKey;
    private static String sessionToken;
    public static String storageDir = "";
    public static boolean isTutor;
    public static boolean isBusy;
    /**
     * When set, channel rows show neither the subscription status nor the subscribe button.
     */
    public static boolean hideSubscriptionStatus;
    public static String fontName = "Roboto-Regular.ttf";
    /**
     * Set by attachActivity and cleared by resetActivity; both dialogs run on it.
     */
    private Activity currentActivity;

    public static void setSessionToken(String token) { sessionToken = token; }
    public static String getSessionToken() { return sessionToken; }
    public static void setUser(User user) { Global.user = user; }
    public static User getCurrentUser() { return user; }
    public static Socket getSocket() { return socketClient; }
    /**
     * initSocket must have run first, because socketClient is only assigned there.
     */
    public static Socket getConnectedSocket() { socketClient.connect(); return socketClient; }
    public static Socket getSocketAndReset() { socketClient.disconnect(); return socketClient;  }

    private AlertDialog loadingDialog;
    public boolean activityAttached;

    AlertDialog updateDialog = null;

    /**
     * The new dialog plays the raw loading animation through a Fresco controller. Any dialog still
     * showing is dismissed before the reference is replaced, so at most one is held.
     */
    private void showLoadingDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullScreenDialogStyle);
        View customLayout = activity.getLayoutInflater().inflate(R.layout.alert_label_editor, null);
        SimpleDraweeView view = customLayout.findViewById(R.id.img_wifi_detect);
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.loading);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        view.setController(draweeController);
        builder.setView(customLayout);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
        loadingDialog = builder.create();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static String getAuthKey() { return authKey; }

    /**
     * Login depends only on a non-null auth key; the user object is not checked.
     */
    public static boolean isLoggedIn() { return authKey != null; }
    public static void clearSession() {
        authKey = null;
        setUser(null);
    }

    /**
     * The receiver is registered on the application context, so it stays registered for the life
     * of the process.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(new NetworkReceiver(), intentFilter);
    }

    public static void setAuthKey(String key) {
        authKey = key;
    }

    /**
     * Reconnection is on with zero delay and a 5000 ms timeout. If lessonUrl is not a valid URI,
     * socketClient keeps its previous value, which is null on the first call.
     */
    public void initSocket() {
        try {
            socketClient = IO.socket(lessonUrl);
            socketClient.io().reconnection(true);
            socketClient.io().reconnectionDelay(0L);
            socketClient.io().timeout(5000L);
            if(!socketClient.connected()) socketClient.connect();
        } catch (URISyntaxException e) {
        }
    }

    /**
     * On the 7th of a month, "dd" gives "07", parseInt gives 7, and the result is serverUrl
     * followed by "getad/7".
     */
    public static Uri getAdUri() {
        Date date = new Date();
        return Uri.parse(buildAdUrl(Integer.parseInt(new SimpleDateFormat("dd").format(date))));
    }

    // Ad URL for the given day of the month
    private static String buildAdUrl(int id) {
        return serverUrl + "getad" + File.separator + id;
    }

    public void resetActivity() {
        currentActivity = null;
        activityAttached = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so the secondary dex files are loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    public void attachActivity(Activity c) {
        currentActivity = c;
        activityAttached = true;
    }

    // updateType 2 = mandatory update, 1 = optional update
    public void showUpdateDialog(int updateType, String updateMsg) {
        // The whole dialog is built on the attached activity's UI thread, so attachActivity must
        // have been called first; an earlier update dialog is dismissed before a new one is built.
        currentActivity.runOnUiThread(() -> {
            if(updateDialog != null) {
                updateDialog.dismiss();
            }
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(currentActivity);
            View customLayout = currentActivity.getLayoutInflater().inflate(R.layout.alert_version_update, null);
            TextView txtMessage = customLayout.findViewById(R.id.text_msg);
            Button btn_update = customLayout.findViewById(R.id.btn_update);
            btn_update.setOnClickListener(view -> {
                try {
                    // Opens the app's own store page using a market: link built from the package
                    // name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    currentActivity.startActivity(intent);
                } catch (Exception e) { }
            });
            Button btn_cancel = customLayout.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(view -> {
                // Cancel also finishes the attached activity, even for the optional update.
                updateDialog.dismiss();
                currentActivity.finish();
            });
            builder.setView(customLayout);
            // Type 2 makes the dialog impossible to dismiss except through its buttons; type 1
            // allows back and outside taps. A non-empty updateMsg replaces the default text in
            // both cases.
            if(updateType == 2) {
                String txtMsg = "Update is now mandatory. Please update now";
                if(!TextUtils.isEmpty(updateMsg)) {
                    txtMsg = updateMsg;
                }
                txtMessage.setText(txtMsg);
                updateDialog = builder.create();
                updateDialog.setCancelable(false);
                updateDialog.setCanceledOnTouchOutside(false);
            }else if(updateType == 1) {
                String txtMsg = "A new app version is available. Please update as soon as possible";
                if(!TextUtils.isEmpty(updateMsg)) {
                    txtMsg = updateMsg;
                }
                txtMessage.setText(txtMsg);
                updateDialog = builder.create();
                updateDialog.setCancelable(true);
                updateDialog.setCanceledOnTouchOutside(true);
            }
            if(updateDialog != null) {
                updateDialog.show();
            }
        });
    }

    public void logout() {
        clearSession();
    }

    public void onIdle() { }

    /**
     * The saved URLs replace all three fields as stored, and the socket is then recreated against
     * the new lessonUrl.
     */
    public void reloadServerConfig() {
        String[] hosts = loadServerUrls();
        serverUrl = hosts[0];
        cdnUrl = hosts[1];
        lessonUrl = hosts[2];
        initSocket();
    }

    /**
     * The array order is host, cdn, socket, matching both reloadServerConfig's indices and
     * saveServerUrls's arguments.
     */
    public String[] loadServerUrls() {
        SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return new String[]{
                preferences.getString("host", ""),
                preferences.getString("cdn", ""),
                preferences.getString("socket", "")
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty saved host keeps the built-in URLs and only opens the socket; otherwise the
        // saved values are loaded first.
        if (loadServerUrls()[0].isEmpty()) initSocket(); else reloadServerConfig();
        // The folder path is the external storage root plus the app name, and it is created when
        // it is not already a directory.
        storageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name) + File.separator;
        File file = new File(storageDir);
        if(!file.isDirectory()) {
            file.mkdirs();
        }
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(this)
                .setBaseDirectoryPath(new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getPackageName()))
                .setBaseDirectoryName("image")
                .build();
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig
                .newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        // The receiver is registered before Fresco is initialized and the version check starts.
        registerNetworkReceiver();

        Fresco.initialize(this);
        new VersionChecker(this);
    }

    public boolean isActivityAttached() {
        return activityAttached;
    }
    // false shows the connection dialog on the current activity, true dismisses it
    public void setLoadingVisible(boolean visible) {
        // With no attached activity, false falls through and only dismisses any dialog still
        // showing.
        if(!visible) {
            if(currentActivity != null) {
                showLoadingDialog(currentActivity);
                return;
            }
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * apply writes in the background. The new URLs take effect at the next reloadServerConfig call
     * or at the next start.
     */
    public void saveServerUrls(String h, String c, String s) {
        SharedPreferences.Editor editor = getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putString("host", h);
        editor.putString("cdn", c);
        editor.putString("socket", s);
        editor.apply();
    }
}
