/*
 * Connects LinkOrLesson's annotated fields to the views in its layout and routes btn_save clicks
 * to onSave; ButterKnife.bind creates this binding and unbind undoes it. The constructor fails
 * fast if any required view id is missing or has the wrong type. unbind clears every field and the
 * click listener so the dialog can be released.
 */
package net.zenlevo.tuition24.helpers;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class LinkOrLesson_ViewBinding implements Unbinder {
  private LinkOrLesson target;

  private View saveButtonView;

  public LinkOrLesson_ViewBinding(final LinkOrLesson target, View source) {
    this.target = target;

    target.edt_lesson_link = Utils.findRequiredViewAsType(source, R.id.edt_lesson_link, "field 'edt_lesson_link'", TextInputLayout.class);
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
    View view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onSave'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", AppCompatButton.class);
    saveButtonView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one double tap does not run onSave twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSave();
      }
    });
    target.rb_lesson = Utils.findRequiredViewAsType(source, R.id.rb_lesson, "field 'rb_lesson'", RadioButton.class);
    target.rb_link = Utils.findRequiredViewAsType(source, R.id.rb_link, "field 'rb_link'", RadioButton.class);
  }

  @Override
  public void unbind() {
    LinkOrLesson target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_lesson_link = null;
    target.radio_group = null;
    target.btn_save = null;
    target.rb_lesson = null;
    target.rb_link = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
