/*
 * Wires ChannelChapterFragment to its layout. The constructor looks up the list and the floating
 * button by id, stores them in the fragment's fields and makes a click on the button call
 * addChapter through a debouncing listener. unbind reverses this by clearing the fields and the
 * click listener; it throws if called a second time, because target is already null by then.
 */
package net.zenlevo.tuition24.admin;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.inschool.inschool.R;

public class ChannelChapterFragment_ViewBinding implements Unbinder {
  private ChannelChapterFragment target;

  private View fabView;

  public ChannelChapterFragment_ViewBinding(final ChannelChapterFragment target, View source) {
    this.target = target;

    View view;
    target.lvLessons = Utils.findRequiredViewAsType(source, R.id.channel_lesson, "field 'lvLessons'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'addChapter'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addChapter();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelChapterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLessons = null;
    target.fab = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
