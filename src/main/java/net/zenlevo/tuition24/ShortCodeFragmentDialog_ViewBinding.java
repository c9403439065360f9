/*
 * Binds the dialog's three code fields by id and sends clicks on the Go view to clickNext through
 * a DebouncingOnClickListener, which drops quick repeat clicks. unbind clears the fields and the
 * click listener, and it throws if called twice.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ShortCodeFragmentDialog_ViewBinding implements Unbinder {
  private ShortCodeFragmentDialog target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View goView;

  public ShortCodeFragmentDialog_ViewBinding(final ShortCodeFragmentDialog target, View source) {
    this.target = target;

    View view;
    target.edt_institute = Utils.findRequiredViewAsType(source, R.id.edt_institute, "field 'edt_institute'", EditText.class);
    target.edt_course = Utils.findRequiredViewAsType(source, R.id.edt_course, "field 'edt_course'", EditText.class);
    target.edt_classroom = Utils.findRequiredViewAsType(source, R.id.edt_classroom, "field 'edt_classroom'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clk_go, "method 'clickNext'");
    goView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
  }

  @Override
  public void unbind() {
    ShortCodeFragmentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_institute = null;
    target.edt_course = null;
    target.edt_classroom = null;

    // Removing the listener drops its reference to the dialog.
    goView.setOnClickListener(null);
    goView = null;
  }
}
