/*
 * Wires NewChapterFragment to its dialog content. The constructor finds the name field, stores it
 * in the fragment, and makes a click on the add button call addChapter through a debouncing
 * listener. unbind clears the field and the click listener, and throws if the bindings were
 * already cleared.
 */
package net.zenlevo.tuition24.admin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class NewChapterFragment_ViewBinding implements Unbinder {
  private NewChapterFragment target;

  private View addButton;

  public NewChapterFragment_ViewBinding(final NewChapterFragment target, View source) {
    this.target = target;

    View view;
    target.tName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tName'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.add, "method 'addChapter'");
    addButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addChapter();
      }
    });
  }

  @Override
  public void unbind() {
    NewChapterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tName = null;

    addButton.setOnClickListener(null);
    addButton = null;
  }
}
