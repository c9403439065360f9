/*
 * Connects SelectLessonFragmentDrawer's lvLessons and root fields to the matching views in a given
 * layout, and clears both fields again on unbind.
 */
package net.zenlevo.tuition24.lesson;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class SelectLessonFragmentDrawer_ViewBinding implements Unbinder {
  private SelectLessonFragmentDrawer target;

  public SelectLessonFragmentDrawer_ViewBinding(SelectLessonFragmentDrawer target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, so the layout must contain both ids.
    target.lvLessons = Utils.findRequiredViewAsType(source, R.id.channel_lesson, "field 'lvLessons'", ExpandableListView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SelectLessonFragmentDrawer target = this.target;
    // Guards against unbinding twice; after the first call, target is null and any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLessons = null;
    target.root = null;
  }
}
