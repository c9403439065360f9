/*
 * Builds a cancellable two-button alert whose continue and skip handlers are supplied by the
 * caller; the class serves only as the holder of this static factory.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.inschool.inschool.R;

public class CompressDialog extends AlertDialog {

    /**
     * The returned dialog is not shown yet, so the caller must call show(). Back cancels it and
     * fires neither listener, while a touch outside is ignored.
     */
    public static AlertDialog createCompressDialog(Context context,
                                                   DialogInterface.OnClickListener continueListener,
                                                   DialogInterface.OnClickListener skipListener)
    {
        AlertDialog.Builder builder = new Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.title_compress_dialog);
        builder.setMessage(context.getString(R.string.msg_compress_dialog));
        builder.setPositiveButton(R.string.com_continue, continueListener);
        builder.setNegativeButton(R.string.com_skip, skipListener);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    protected CompressDialog()
    {
        super(null, 0);
    }
}
