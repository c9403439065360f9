/*
 * Fills PinDialog's two input layouts and two buttons from a root view, and nulls them again on
 * unbind. It attaches no click listeners, so unbinding only clears fields.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class PinDialog_ViewBinding implements Unbinder {
    /**
     * Held for unbind; null after the first unbind.
     */
    private PinDialog target;

    public PinDialog_ViewBinding(PinDialog target, View source) {
        this.target = target;

        // Each lookup throws an error naming the field if the id is absent from the layout or has
        // another view type.
        target.bOK = Utils.findRequiredViewAsType(source, R.id.ok, "field 'bOK'", Button.class);
        target.bCANCEL = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'bCANCEL'", Button.class);
        target.mUser = Utils.findRequiredViewAsType(source, R.id.tUser, "field 'mUser'", TextInputLayout.class);
        target.mPass = Utils.findRequiredViewAsType(source, R.id.tPass, "field 'mPass'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        PinDialog target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
		 this.target = null;

		target.bOK = null;
		target.bCANCEL = null;
		target.mUser = null;
		target.mPass = null;
	}
}
