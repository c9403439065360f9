/*
 * Connects three clickable views in ChooseActivity to its chooseStudent, chooseTutor and
 * onPrivacyPolicy methods. The views are kept in fields so unbind can remove their listeners
 * later.
 */
package net.zenlevo.tuition24;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ChooseActivity_ViewBinding implements Unbinder {
  private ChooseActivity target;

  private View studentView;

  private View tutorView;

  private View privacyPolicyView;

  public ChooseActivity_ViewBinding(final ChooseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.clk_student, "method 'chooseStudent'");
    studentView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // cannot start MainActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseStudent();
      }
    });
    view = Utils.findRequiredView(source, R.id.clk_tutor, "method 'chooseTutor'");
    tutorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseTutor();
      }
    });
    view = Utils.findRequiredView(source, R.id.clk_privacy_policy, "method 'onPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; the first one detaches each listener so the views no longer call
    // into the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    studentView.setOnClickListener(null);
    studentView = null;
    tutorView.setOnClickListener(null);
    tutorView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
  }
}
