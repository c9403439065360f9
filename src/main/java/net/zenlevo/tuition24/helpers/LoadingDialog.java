/*
 * Wraps a spinner ProgressDialog that the user cannot dismiss, with show, hide and an isLoading
 * check for whether it is showing.
 */
package net.zenlevo.tuition24.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.inschool.inschool.R;

public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context, R.style.MyTheme);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither the back key nor an outside tap closes it, so only hide ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void hide() {
        dialog.dismiss();
    }

    public boolean isLoading() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

}
