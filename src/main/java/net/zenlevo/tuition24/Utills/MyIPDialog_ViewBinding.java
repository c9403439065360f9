/*
 * Binder that looks up the three address fields in the given view, assigns them into the dialog,
 * and clears them again on unbind.
 */
package net.zenlevo.tuition24.Utills;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class MyIPDialog_ViewBinding implements Unbinder {
  private MyIPDialog target;

  public MyIPDialog_ViewBinding(MyIPDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, naming the field in
    // its message.
    target.edtHosturi = Utils.findRequiredViewAsType(source, R.id.edt_hosturi, "field 'edtHosturi'", TextInputLayout.class);
    target.edtCdnuri = Utils.findRequiredViewAsType(source, R.id.edt_cdnuri, "field 'edtCdnuri'", TextInputLayout.class);
    target.edtSocketuri = Utils.findRequiredViewAsType(source, R.id.edt_socketuri, "field 'edtSocketuri'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    MyIPDialog target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtHosturi = null;
    target.edtCdnuri = null;
    target.edtSocketuri = null;
  }
}
