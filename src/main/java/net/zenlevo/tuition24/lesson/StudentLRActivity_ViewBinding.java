/*
 * Connects StudentLRActivity's view fields to a layout and routes events from that layout to the
 * activity. The play, headerlock and cd_dc toggle buttons pass their checked state to onPlay,
 * onHeaderLock and onConnectToggle. The options image and the id_prevent_load view pass clicks to
 * onOptionButtonClick and onPreventView through debouncing listeners. The five private View fields
 * keep the views that carry listeners, so unbind can remove those listeners after it nulls the
 * activity's fields. Every lookup is required, so the layout must contain every id used here.
 */
package net.zenlevo.tuition24.lesson;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.views.EquationView;
import net.zenlevo.tuition24.views.MyListView;
import net.zenlevo.tuition24.views.RewindAndForwardButton;

public class StudentLRActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private StudentLRActivity target;

  /**
   * Each of these View fields holds a view that has a listener attached; unbind reads them to
   * detach those listeners.
   */
  private View playView;

  private View headerLockView;

  private View cdDcView;

  private View optionsView;

  private View preventLoadView;

  public StudentLRActivity_ViewBinding(final StudentLRActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener.
    View view;
    target.tutorView = Utils.findRequiredViewAsType(source, R.id.student_view, "field 'tutorView'", TutorView.class);
    target.equationView = Utils.findRequiredViewAsType(source, R.id.equation_view_2, "field 'equationView'", EquationView.class);
    // Looked up as a plain View first so that the same reference can be cast for the field and
    // also keep its listener.
    view = Utils.findRequiredView(source, R.id.play, "field 'tbPlay' and method 'onPlay'");
    target.tbPlay = Utils.castView(view, R.id.play, "field 'tbPlay'", ToggleButton.class);
    // Fires on every checked-state change, whether it comes from the user or from code, and passes
    // the new state to onPlay.
    playView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onPlay(isChecked);
      }
    });
    // Same pattern as play: the toggle's checked state goes to onHeaderLock.
    view = Utils.findRequiredView(source, R.id.headerlock, "field 'headerlock' and method 'onHeaderLock'");
    target.headerlock = Utils.castView(view, R.id.headerlock, "field 'headerlock'", ToggleButton.class);
    headerLockView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onHeaderLock(isChecked);
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'tvTime'", TextView.class);
    target.tvLesson = Utils.findRequiredViewAsType(source, R.id.lesson, "field 'tvLesson'", TextView.class);
    target.txtLastTimeStamp = Utils.findRequiredViewAsType(source, R.id.txtLastTimeStamp, "field 'txtLastTimeStamp'", TextView.class);
    // Field names such as progreeBar and cd_dc must match the activity's fields exactly.
    target.progreeBar = Utils.findRequiredViewAsType(source, R.id.progreeBar, "field 'progreeBar'", SeekBar.class);
    target.imagePanel = Utils.findRequiredViewAsType(source, R.id.imagePanel, "field 'imagePanel'", MyListView.class);
    // Changes to this toggle's checked state are passed to onConnectToggle.
    view = Utils.findRequiredView(source, R.id.cd_dc, "field 'cd_dc' and method 'onConnectToggle'");
    target.cd_dc = Utils.castView(view, R.id.cd_dc, "field 'cd_dc'", ToggleButton.class);
    cdDcView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onConnectToggle(isChecked);
      }
    });
    target.rfRewind = Utils.findRequiredViewAsType(source, R.id.rf_rewind, "field 'rfRewind'", RewindAndForwardButton.class);
    target.rfForward = Utils.findRequiredViewAsType(source, R.id.rf_forward, "field 'rfForward'", RewindAndForwardButton.class);
    target.idFrmLoading = Utils.findRequiredViewAsType(source, R.id.id_frm_loading, "field 'idFrmLoading'", FrameLayout.class);
    // The options image gets a click handler instead of a checked-state handler.
    view = Utils.findRequiredView(source, R.id.options, "field 'imgOptions' and method 'onOptionButtonClick'");
    target.imgOptions = Utils.castView(view, R.id.options, "field 'imgOptions'", ImageView.class);
    optionsView = view;
    // The debouncing listener drops a quick repeat click while an earlier one is still pending, so
    // each tap reaches the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionButtonClick(clicked);
      }
    });
    target.global_layout = Utils.findRequiredViewAsType(source, R.id.global_layout, "field 'global_layout'", RelativeLayout.class);
    target.resize_layout = Utils.findRequiredViewAsType(source, R.id.resize_layout, "field 'resize_layout'", RelativeLayout.class);
    target.anima_header = Utils.findRequiredViewAsType(source, R.id.anima_header, "field 'anima_header'", RelativeLayout.class);
    target.main_logo = Utils.findRequiredViewAsType(source, R.id.main_logo, "field 'main_logo'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.parent_lesson_loader = Utils.findRequiredView(source, R.id.parent_lesson_loader, "field 'parent_lesson_loader'");
    // This view has no field in the activity; preventLoadView is the only reference to it, used
    // later to remove its click handler.
    view = Utils.findRequiredView(source, R.id.id_prevent_load, "method 'onPreventView'");
    preventLoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPreventView(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    StudentLRActivity target = this.target;
    // Throws on a second unbind, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing the view references lets the views be collected even if the activity instance
    // outlives its layout.
    target.tutorView = null;
    target.equationView = null;
    target.tbPlay = null;
    target.headerlock = null;
    target.tvTime = null;
    target.tvLesson = null;
    target.txtLastTimeStamp = null;
    target.progreeBar = null;
    target.imagePanel = null;
    target.cd_dc = null;
    target.rfRewind = null;
    target.rfForward = null;
    target.idFrmLoading = null;
    target.imgOptions = null;
    target.global_layout = null;
    target.resize_layout = null;
    target.anima_header = null;
    target.main_logo = null;
    target.drawerLayout = null;
    target.parent_lesson_loader = null;

    ((CompoundButton) playView).setOnCheckedChangeListener(null);
    playView = null;
    ((CompoundButton) headerLockView).setOnCheckedChangeListener(null);
    headerLockView = null;
    ((CompoundButton) cdDcView).setOnCheckedChangeListener(null);
    cdDcView = null;
    // The toggles' listeners are removed by casting back to CompoundButton, since a plain View has
    // no checked-change listener, while these two views only need their click listeners cleared.
    optionsView.setOnClickListener(null);
    optionsView = null;
    preventLoadView.setOnClickListener(null);
    preventLoadView = null;
  }
}
