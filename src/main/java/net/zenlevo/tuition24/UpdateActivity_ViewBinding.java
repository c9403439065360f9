/*
 * Links an UpdateActivity to its layout: the constructor looks up each required view by id in
 * source and stores it in the matching field, and makes a tap on the signup view call
 * target.signup(). unbind() reverses this by nulling every field and removing the click listener.
 * It can run only once per binding.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  /**
   * Kept so that unbind can detach the click listener; no field on the target holds the signup
   * view.
   */
  private View viewSignup;

  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tName'", TextInputLayout.class);
    target.tEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'tEmail'", TextInputLayout.class);
    target.tPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'tPhone'", TextInputLayout.class);
    target.tUser = Utils.findRequiredViewAsType(source, R.id.username, "field 'tUser'", TextInputLayout.class);
    target.tPass1 = Utils.findRequiredViewAsType(source, R.id.password1, "field 'tPass1'", TextInputLayout.class);
    target.tPass2 = Utils.findRequiredViewAsType(source, R.id.password2, "field 'tPass2'", TextInputLayout.class);
    target.cContact = Utils.findRequiredViewAsType(source, R.id.contact_info, "field 'cContact'", CheckBox.class);
    target.cTerms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'cTerms'", CheckBox.class);
    target.txtTerms = Utils.findRequiredViewAsType(source, R.id.txt_terms, "field 'txtTerms'", TextView.class);
    // A plain View is enough here because signup is bound only as a click handler. The description
    // string names the method in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.signup, "method 'signup'");
    viewSignup = view;
    // A debouncing listener ignores a second tap that comes right after one it has already
    // handled, so a quick double tap calls signup once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    // Clearing this.target before anything else makes a repeated unbind fail here instead of
    // touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tName = null;
    target.tEmail = null;
    target.tPhone = null;
    target.tUser = null;
    target.tPass1 = null;
    target.tPass2 = null;
    target.cContact = null;
    target.cTerms = null;
    target.txtTerms = null;

    // The listener captures target, so it is removed before the reference is dropped.
    viewSignup.setOnClickListener(null);
    viewSignup = null;
  }
}
