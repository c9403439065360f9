/*
 * Shows a titleless confirm dialog with OK and Cancel buttons: callers create it with newInstance,
 * register an OnConfirmListener with setListener, then show it. Either button dismisses the
 * dialog, and only OK calls the listener.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.ok)
    Button bOK;
    @BindView(R.id.cancel)
    Button bCANCEL;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Set through setListener; while it is null, OK just dismisses.
     */
    private OnConfirmListener listener;

    public ConfirmDialog() {
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        // Binding has to come before the listener calls below, because it is what fills bOK and
        // bCANCEL.
        ButterKnife.bind(this, view);

        getDialog().setCancelable(true);
        bOK.setOnClickListener(this);
        bCANCEL.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the bound button, so any other view routed here only
        // dismisses.
        if(v == bOK) {
            if(listener != null) {
                listener.onConfirm();
            }
        }
        dismiss();
    }

}
