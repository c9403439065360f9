/*
 * Binds PasswordChangeActivity's code entry, message text, both password layouts and submit button
 * from a root view. A click on the submit button is sent to onSubmit. unbind, allowed only once,
 * nulls those fields and removes the click listener.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.views.PinEntryView;

public class PasswordChangeActivity_ViewBinding implements Unbinder {
    private PasswordChangeActivity target;

    /**
     * Kept so unbind can detach the submit listener after the activity's field has been nulled.
     */
    private View viewSubmit;

    public PasswordChangeActivity_ViewBinding(final PasswordChangeActivity target, View source) {
        this.target = target;

        View view;
        target.pinEntryView = Utils.findRequiredViewAsType(source, R.id.pin_entry_simple, "field 'pinEntryView'", PinEntryView.class);
        target.txtMsgOtp = Utils.findRequiredViewAsType(source, R.id.txt_msgotp, "field 'txtMsgOtp'", TextView.class);
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", TextInputLayout.class);
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmit'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on as onSubmit's view argument.
                target.onSubmit(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PasswordChangeActivity target = this.target;
        // Calling unbind again throws instead of nulling the fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
		 this.target = null;

		target.pinEntryView = null;
		target.txtMsgOtp = null;
		target.newPassword = null;
		target.confirmPassword = null;
		target.btnSubmit = null;

		// Removing the listener stops later clicks from calling onSubmit on an activity whose
		// fields are now null.
		viewSubmit.setOnClickListener(null);
		viewSubmit = null;
	}
}
