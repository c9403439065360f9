/*
 * Wires a LoginActivity to its layout: the constructor looks up each required view by id under a
 * source view, stores nine of them in the activity's fields, and routes clicks on five views to
 * activity methods through debouncing listeners. The five clickable views are also kept here so
 * that a single later unbind() can null the activity fields and detach every listener.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * view2, view4, view6, view8 and view10 hold the views that got click listeners, which is the
   * only way unbind() can reach the three click-only views that have no activity field.
   */
  private View view2;

  private View view4;

  private View view6;

  private View view8;

  private View view10;

  /**
   * Every id must exist under source; a missing or wrongly typed view fails with an error that
   * includes the quoted field or method description.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    target.mUser = Utils.findRequiredViewAsType(source, R.id.tUser, "field 'mUser'", TextInputLayout.class);
    target.mPass = Utils.findRequiredViewAsType(source, R.id.tPass, "field 'mPass'", TextInputLayout.class);
    View view = Utils.findRequiredView(source, R.id.bLogin, "field 'mLogin' and method 'onLogin'");
    target.mLogin = Utils.castView(view, R.id.bLogin, "field 'mLogin'", Button.class);
    view2 = view;
    // Each anonymous listener captures target, so the activity stays reachable from the view until
    // unbind() removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    target.rUser = Utils.findRequiredViewAsType(source, R.id.r_user_type, "field 'rUser'", RadioGroup.class);
    target.llParentTerms = Utils.findRequiredViewAsType(source, R.id.ll_parent_terms, "field 'llParentTerms'", LinearLayout.class);
    View view3 = Utils.findRequiredView(source, R.id.clkNewUser, "field 'clkNewUser' and method 'onNewUser'");
    target.clkNewUser = view3;
    view4 = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewUser();
      }
    });
    target.cTerms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'cTerms'", CheckBox.class);
    target.txtTerms = Utils.findRequiredViewAsType(source, R.id.txt_terms, "field 'txtTerms'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // bGuest, clkHelp and t_forgot are bound only for clicks, so nothing is stored in the activity
    // for them.
    View view5 = Utils.findRequiredView(source, R.id.bGuest, "method 'onGuest'");
    view6 = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuest();
      }
    });
    View view7 = Utils.findRequiredView(source, R.id.clkHelp, "method 'onHelpMe'");
    view8 = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpMe();
      }
    });
    View view9 = Utils.findRequiredView(source, R.id.t_forgot, "method 'forgotPass'");
    view10 = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPass();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A null target means unbind() already ran, so a second call throws instead of failing on the
    // already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUser = null;
    target.mPass = null;
    target.mLogin = null;
    target.rUser = null;
    target.llParentTerms = null;
    target.clkNewUser = null;
    target.cTerms = null;
    target.txtTerms = null;
    target.toolbar = null;

    // Clearing the listeners drops the views' references to the activity.
    view2.setOnClickListener(null);
    view2 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view8.setOnClickListener(null);
    view8 = null;
    view10.setOnClickListener(null);
    view10 = null;
  }
}
