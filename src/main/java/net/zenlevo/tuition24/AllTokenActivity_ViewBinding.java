/*
 * Binds AllTokenActivity's toolbar and expandable list by id in the constructor. unbind sets both
 * fields back to null, and a second call throws IllegalStateException.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class AllTokenActivity_ViewBinding implements Unbinder {
  private AllTokenActivity target;

  public AllTokenActivity_ViewBinding(AllTokenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'expandableListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    AllTokenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.expandableListView = null;
  }
}
