/*
 * Fills ConfirmDialog's button fields from an inflated view and later clears them;
 * ButterKnife.bind in ConfirmDialog creates it. A missing or wrongly typed view makes the
 * constructor throw.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ConfirmDialog_ViewBinding implements Unbinder {
  private ConfirmDialog target;

  public ConfirmDialog_ViewBinding(ConfirmDialog target, View source) {
    this.target = target;

    target.bOK = Utils.findRequiredViewAsType(source, R.id.ok, "field 'bOK'", Button.class);
    target.bCANCEL = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'bCANCEL'", Button.class);
  }

  @Override
  public void unbind() {
    ConfirmDialog target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bOK = null;
    target.bCANCEL = null;
  }
}
