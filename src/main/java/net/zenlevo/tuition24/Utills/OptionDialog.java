/*
 * Builds a cancelable two-button AlertDialog from string resource ids; create returns a plain
 * AlertDialog, not an OptionDialog.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.inschool.inschool.R;

public class OptionDialog extends AlertDialog {
    /**
     * A null title or body is left out of the dialog, and a null button label falls back to
     * mdtp_ok or mdtp_cancel. Either listener may be null, and then a tap on that button just
     * dismisses the dialog.
     */
    public static AlertDialog create(Context context, Integer title, Integer body, Integer positiveText,
                                         DialogInterface.OnClickListener onPositiveClick,
                                         Integer negativeText,
                                         DialogInterface.OnClickListener onNegativeClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Pressing back closes the dialog without calling either listener.
        builder.setCancelable(true);
        if (title != null) {
            builder.setTitle(title);
        }
        if (body != null) {
            builder.setMessage(body);
        }

        builder.setPositiveButton(
                positiveText == null ? R.string.mdtp_ok : positiveText,
                onPositiveClick);

        builder.setNegativeButton(
                negativeText == null ? R.string.mdtp_cancel : negativeText,
                onNegativeClick);

        return builder.create();

    }

    protected OptionDialog() {
        super(null, 0);
    }
}
