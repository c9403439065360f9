/*
 * Fills PenDialog's size label, seek bar and OK button fields from the inflated view, and unbind
 * nulls them again; ButterKnife.bind in PenDialog creates it. Each lookup throws if the id is
 * absent or the view has another type.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class PenDialog_ViewBinding implements Unbinder {
  private PenDialog target;

  public PenDialog_ViewBinding(PenDialog target, View source) {
    this.target = target;

    target.tvPen = Utils.findRequiredViewAsType(source, R.id.pen_size, "field 'tvPen'", TextView.class);
    target.sbPen = Utils.findRequiredViewAsType(source, R.id.pen_seekbar, "field 'sbPen'", SeekBar.class);
    target.bOK = Utils.findRequiredViewAsType(source, R.id.ok, "field 'bOK'", Button.class);
  }

  @Override
  public void unbind() {
    PenDialog target = this.target;
    // target was cleared by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPen = null;
    target.sbPen = null;
    target.bOK = null;
  }
}
