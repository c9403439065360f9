/*
 * Fills TextDialog's input, seek bar and two label fields from the inflated view, and routes
 * clicks on the OK view to onOK. unbind clears the fields and the click listener. ButterKnife.bind
 * in TextDialog creates it.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class TextDialog_ViewBinding implements Unbinder {
  private TextDialog target;

  /**
   * Kept so that unbind can detach the click listener set here.
   */
  private View okView;

  public TextDialog_ViewBinding(TextDialog target, View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.text_input, "field 'etInput'", EditText.class);
    target.sbText = Utils.findRequiredViewAsType(source, R.id.text_seekbar, "field 'sbText'", SeekBar.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.text_size, "field 'tvSize'", TextView.class);
    target.tvSample = Utils.findRequiredViewAsType(source, R.id.text_sample, "field 'tvSample'", TextView.class);
    // findRequiredView throws if R.id.ok is absent, and its message names onOK as the binding that
    // needed the view.
    View view = Utils.findRequiredView(source, R.id.ok, "method 'onOK'");
    okView = view;
    // The debouncing listener ignores a click that follows too quickly on the previous one, so a
    // double tap calls onOK only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOK();
      }
    });
  }

  @Override
  public void unbind() {
    TextDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.sbText = null;
    target.tvSize = null;
    target.tvSample = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
