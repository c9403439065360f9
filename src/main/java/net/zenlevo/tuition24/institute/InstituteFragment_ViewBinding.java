/*
 * Connects an InstituteFragment to the views of its layout. The constructor looks up each required
 * view by id, casts it, and stores it in the fragment's matching field. It also routes clicks on
 * the search and close buttons to onStartSearch and onClearAndClose through
 * DebouncingOnClickListener, which ignores a click that comes right after another. unbind nulls
 * those fields and removes both click listeners, and it may run only once.
 */
package net.zenlevo.tuition24.institute;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class InstituteFragment_ViewBinding implements Unbinder {
  private InstituteFragment target;

  private View startSearchView;
  private View closeKeyboardView;

  public InstituteFragment_ViewBinding(final InstituteFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id. The message names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_start_search, "field 'btnStartSearch' and method 'onStartSearch'");
    target.btnStartSearch = Utils.castView(view, R.id.btn_start_search, "field 'btnStartSearch'", ImageView.class);
    // The clickable views are kept so unbind can remove their listeners.
    startSearchView = view;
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
    // These views take no clicks, so only the fields are set.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.searchParent = Utils.findRequiredViewAsType(source, R.id.searchparent, "field 'searchParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InstituteFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStartSearch = null;
    target.clearAndClose = null;
    target.edtSearch = null;
    target.recyclerView = null;
    target.searchParent = null;

    startSearchView.setOnClickListener(null);
    startSearchView = null;
    closeKeyboardView.setOnClickListener(null);
    closeKeyboardView = null;
  }
}
