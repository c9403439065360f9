package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.d;

import com.inschool.inschool.R;

public class OptionDialog extends d {
    /**
     * Title and body are string resource ids and are left out when null. A null button label falls
     * back to the OK or Cancel string. Listeners are passed on as given.
     */
    public static d create(Context context, Integer title, Integer body, Integer positiveText,
                                         DialogInterface.OnClickListener onPositiveClick,
                                         Integer negativeText,
                                         DialogInterface.OnClickListener onNegativeClick) {
        d.a builder = new d.a(context);
        builder.d(true);
        if (title != null) {
            builder.r(title);
        }
        if (body != null) {
            builder.h(body);
        }

        builder.o(
                positiveText == null ? R.string.mdtp_ok : positiveText,
                onPositiveClick);

        builder.j(
                negativeText == null ? R.string.mdtp_cancel : negativeText,
                onNegativeClick);

        return builder.a();

    }

    protected OptionDialog() {
        super(null, 0);
    }
}
