/*
 * Fills ChannelFragment's four bound view fields from its inflated layout and routes taps on the
 * search and close buttons to onStartSearch and onClearAndClose. unbind() reverses all of this.
 */
package net.zenlevo.tuition24.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ChannelFragment_ViewBinding implements Unbinder {
  private ChannelFragment target;

  private View startSearchView;

  private View closeKeyboardView;

  /**
   * source is the fragment's root view. Each required lookup throws an exception naming the field
   * when its id is absent, so all four views must exist in the layout.
   */
  public ChannelFragment_ViewBinding(final ChannelFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start_search, "field 'btnStartSearch' and method 'onStartSearch'");
    target.btnStartSearch = Utils.castView(view, R.id.btn_start_search, "field 'btnStartSearch'", ImageView.class);
    startSearchView = view;
    // The listeners are debounced, so a rapid double tap does not open and close the search bar in
    // one go.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_keyboard, "field 'clearAndClose' and method 'onClearAndClose'");
    target.clearAndClose = Utils.castView(view, R.id.close_keyboard, "field 'clearAndClose'", ImageView.class);
    closeKeyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAndClose();
      }
    });
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchparent, "field 'searchParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChannelFragment target = this.target;
    // Calling unbind() twice is an error. Afterwards the fragment's four fields are null and
    // neither button has a listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStartSearch = null;
    target.clearAndClose = null;
    target.edtSearch = null;
    target.searchParent = null;

    startSearchView.setOnClickListener(null);
    startSearchView = null;
    closeKeyboardView.setOnClickListener(null);
    closeKeyboardView = null;
  }
}
