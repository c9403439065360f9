/*
 * Connects SelectLessonFragment's lvLessons field to the list view in a given layout, and sets the
 * field back to null on unbind.
 */
package net.zenlevo.tuition24.lesson;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class SelectLessonFragment_ViewBinding implements Unbinder {
  private SelectLessonFragment target;

  public SelectLessonFragment_ViewBinding(SelectLessonFragment target, View source) {
    this.target = target;

    // Throws if the layout has no channel_lesson view or that view is not an ExpandableListView.
    target.lvLessons = Utils.findRequiredViewAsType(source, R.id.channel_lesson, "field 'lvLessons'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    SelectLessonFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLessons = null;
  }
}
