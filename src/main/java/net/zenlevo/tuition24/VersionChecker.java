package net.zenlevo.tuition24;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.Socket;

/**
 * Asks the server over the socket for the latest app version and hands a non-zero answer to
 * Global's update dialog.
 */
public class VersionChecker {
  private Context context;
  private Socket socket;

  public VersionChecker(Context ctx) {
    context = ctx;
    socket = Global.getSocket();
    // Nothing is requested if Global.isBusy is set when this object is built.
    if (!Global.isBusy)
      requestVersion();
  }

  private void reportVersion(final int updateType, final String msg) {
    // A version of 0 means there is nothing to report, so no dialog is shown.
    if (updateType != 0) {
      ((Global) context.getApplicationContext()).showUpdateDialog(updateType, msg);
    }
  }

  private void requestVersion() {

    // ----- Make sure connection is available --------------------
    if (!socket.connected())
      socket.connect();

    // ---- Set up handler that executes something after the given delay ----
    final Handler handler = new Handler();
    // The first check runs 5 s after construction; while the socket stays disconnected it
    // reconnects and retries every 5 s, with no limit.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // ------- Repeated to ensure connection is made ------------
        if (!socket.connected()) {
          socket.connect();
          handler.postDelayed(this, 5000);
        } else {
          // ---------- Here we'll have connection --------------

          try {
            // ----- Send the version of the app installed ----------
            final JSONObject js = new JSONObject();
            js.put("isTutor", Global.isTutor);
            js.put("installedVersion", 27);

            // A reply that cannot be parsed or lacks "version" is silently ignored, and no retry
            // follows.
            socket.emit("getAppVersion", js.toString(), new Ack() {
              @Override
              public void call(final Object... args) {
                // ---------- Incoming message from server arrives here ----------
                try {
                  // ----- Message arrives as first element from array ----------
                  JSONObject obj = new JSONObject(args[0].toString());
                  // ---------- Pass back to the application here -------------------
                  reportVersion(obj.getInt("version"), obj.has("msg") ? obj.getString("msg") : "");

                } catch (Exception ignored) {
                }
              }
            });

          } catch (Exception ignore) {
          }
        }
      }
    }, 5000);
  }
}
