/*
 * Static helpers for converting screen units, looking up colours and sharing lesson links; none of
 * them keeps state. The two share methods build a plain-text message with the title on one line
 * and a link on the next, then hand it to the system chooser.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 320 dpi screen gives 10 * 2 =
     * 20 px; the result is not rounded.
     */
    public static float dpToPx(float dp, Context context){
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * From API 23 ContextCompat is used. Older versions fall back to Resources.getColor(int).
     */
    public static final int getColorCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, resId);
        }
        else
        {
            return context.getResources().getColor(resId);
        }
    }

    public static void shareLesson(Context context, String lessonTitle, String classCode)
    {
        String message = lessonTitle + "\n";
        // The class code is URI-encoded before it is appended, so spaces or ampersands in it stay
        // inside the c parameter.
        String shareUrl = "http://app.example/classroom?c=" + Uri.encode(classCode);
        message = message + shareUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, lessonTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // A chooser is shown so the user picks the receiving app on each share.
        context.startActivity(Intent.createChooser(shareIntent, "Share Lesson Link"));
    }

    public static void shareAppLink(Context context, String lessonTitle, String uniqueCode)
    {
        String message = lessonTitle + "\n";
        // Same message layout as shareLesson, but with the applink path and the t parameter; the
        // chooser title is the same.
        String shareUrl = "http://app.example/applink?t=" + uniqueCode;
        message = message + shareUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, lessonTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        context.startActivity(Intent.createChooser(shareIntent, "Share Lesson Link"));
    }
}
