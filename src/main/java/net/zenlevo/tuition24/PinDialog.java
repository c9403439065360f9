/*
 * Dialog fragment with bound fields for two text input layouts and OK and Cancel buttons, which
 * PinDialog_ViewBinding fills from the dialog's view; it also registers itself as a click
 * listener.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class PinDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.tUser)
    TextInputLayout mUser;

    @BindView(R.id.tPass)
    TextInputLayout mPass;

    @BindView(R.id.ok)
    Button bOK;

    @BindView(R.id.cancel)
    Button bCANCEL;

    @Override
    public void onClick(View view) {

    }
}
