/*
 * Binds the SearchActivity toolbar, result list and search field by id to the activity's fields,
 * failing with a named-field error if one is missing or of the wrong type. unbind nulls those
 * fields and throws if called a second time.
 */
package net.zenlevo.tuition24;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.list_search_result = Utils.findRequiredViewAsType(source, R.id.list_search_result, "field 'list_search_result'", RecyclerView.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.list_search_result = null;
    target.search_view = null;
  }
}
