/*
 * Connects a TutorLRActivity to its layout. The constructor looks up each view by id under source,
 * stores it in a field of the target, and attaches listeners that forward checked changes, clicks
 * and one long click to the target's handler methods. Views that receive a listener are also kept
 * in private fields so that unbind can detach those listeners. unbind then nulls every target
 * field and clears the stored views. It may run only once per instance and throws on a second
 * call.
 */
package net.zenlevo.tuition24.lesson;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.views.EquationView;
import net.zenlevo.tuition24.views.HoloCircleSeekBar;
import net.zenlevo.tuition24.views.MyListView;
import net.zenlevo.tuition24.views.RewindAndForwardButton;

import rjsv.floatingmenu.floatingmenubutton.FloatingMenuButton;

public class TutorLRActivity_ViewBinding implements Unbinder {
  private TutorLRActivity target;

  /**
   * Each view field below holds a view that received a listener, so unbind can remove that
   * listener. Views bound without listeners are not kept here.
   */
  private View viewPtt;

  private View viewLive;

  private View viewRecord;

  private View viewUndo;

  private View viewPen;

  private View viewEquationeDraw;

  private View viewDrawOC;

  private View viewHeaderlock;

  private View viewText;

  private View viewAddimage;

  private View viewAddautoimage;

  private View viewCloseGallery;

  private View viewOptions;

  private View viewMainLogo;

  public TutorLRActivity_ViewBinding(TutorLRActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the view and casts it in one step. The quoted description
    // appears in the exception thrown when the id is missing or the type does not match.
    target.my_floating_button = Utils.findRequiredViewAsType(source, R.id.my_floating_button, "field 'my_floating_button'", FloatingMenuButton.class);
    View view;
    // Views with listeners use two steps: findRequiredView keeps the raw View for the listener,
    // and castView then gives the field its typed value.
    view = Utils.findRequiredView(source, R.id.ptt, "field 'sPtt' and method 'onSwitch'");
    target.sPtt = Utils.castView(view, R.id.ptt, "field 'sPtt'", ToggleButton.class);
    // Holding the view here is what lets unbind later detach this checked-change listener.
    viewPtt = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // Receives the new state on every checked change, whether the change comes from a tap or
        // from a setChecked call that flips the state.
        target.onSwitch(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.live, "field 'tbLive' and method 'onLive'");
    target.tbLive = Utils.castView(view, R.id.live, "field 'tbLive'", ToggleButton.class);
    viewLive = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // Receives the new state of the live toggle, called the same way as onSwitch.
        target.onLive(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.record, "field 'tbRecord' and method 'onRecord'");
    target.tbRecord = Utils.castView(view, R.id.record, "field 'tbRecord'", ToggleButton.class);
    viewRecord = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // Receives the new state of the record toggle, called the same way as onSwitch.
        target.onRecord(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.undo, "field 'bUndo' and method 'undo'");
    target.bUndo = Utils.castView(view, R.id.undo, "field 'bUndo'", ImageButton.class);
    viewUndo = view;
    // DebouncingOnClickListener drops a tap that comes right after another debounced tap, so a
    // quick double tap does not run two handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.undo();
      }
    });
    view = Utils.findRequiredView(source, R.id.pen, "field 'bPen' and method 'onPen'");
    target.bPen = Utils.castView(view, R.id.pen, "field 'bPen'", ImageButton.class);
    viewPen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPen();
      }
    });
    // The two scroll buttons are bound without listeners, so no view field keeps them for unbind.
    target.bScrollUp = Utils.findRequiredViewAsType(source, R.id.scroll_up, "field 'bScrollUp'", RewindAndForwardButton.class);
    target.bScrollDown = Utils.findRequiredViewAsType(source, R.id.scroll_down, "field 'bScrollDown'", RewindAndForwardButton.class);
    view = Utils.findRequiredView(source, R.id.equationeDraw, "field 'equationeDraw' and method 'onEquationDraw'");
    target.equationeDraw = Utils.castView(view, R.id.equationeDraw, "field 'equationeDraw'", ToggleButton.class);
    viewEquationeDraw = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // isChecked is not passed on: onEquationDraw runs on every change, both on and off.
        target.onEquationDraw();
      }
    });
    view = Utils.findRequiredView(source, R.id.DrawOC, "field 'DrawOC' and method 'onDrawerOpenClose'");
    target.DrawOC = Utils.castView(view, R.id.DrawOC, "field 'DrawOC'", ToggleButton.class);
    viewDrawOC = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // onDrawerOpenClose gets the new checked state. Unlike onEquationDraw, it can tell the two
        // directions apart.
        target.onDrawerOpenClose(isChecked);
      }
    });
    // tutorView is a plain lookup with no listener attached.
    target.tutorView = Utils.findRequiredViewAsType(source, R.id.tutor_view, "field 'tutorView'", TutorView.class);
    view = Utils.findRequiredView(source, R.id.headerlock, "field 'headerlock' and method 'onHeaderLock'");
    target.headerlock = Utils.castView(view, R.id.headerlock, "field 'headerlock'", ToggleButton.class);
    viewHeaderlock = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        // Receives the lock toggle's new state.
        target.onHeaderLock(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text, "field 'bText' and method 'onText'");
    target.bText = Utils.castView(view, R.id.text, "field 'bText'", ImageButton.class);
    viewText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onText();
      }
    });
    view = Utils.findRequiredView(source, R.id.addimage, "field 'bAddimage' and method 'onAddImage'");
    target.bAddimage = Utils.castView(view, R.id.addimage, "field 'bAddimage'", ImageButton.class);
    viewAddimage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.addautoimage, "field 'bAddautoimage' and method 'onAutoAddImage'");
    target.bAddautoimage = Utils.castView(view, R.id.addautoimage, "field 'bAddautoimage'", ImageButton.class);
    viewAddautoimage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onAutoAddImage and onOptionButtonClick receive the tapped view, while the other click
        // handlers take no arguments.
        target.onAutoAddImage(v);
      }
    });
    // These views are only looked up and cast, so unbind needs to null just the target fields.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'tvTime'", TextView.class);
    target.tvLesson = Utils.findRequiredViewAsType(source, R.id.lesson, "field 'tvLesson'", TextView.class);
    target.scroll_lr = Utils.findRequiredViewAsType(source, R.id.scroll_lr, "field 'scroll_lr'", ConstraintLayout.class);
    target.progressParent = Utils.findRequiredViewAsType(source, R.id.progressParent, "field 'progressParent'", FrameLayout.class);
    target.closeaction = Utils.findRequiredViewAsType(source, R.id.closeAction, "field 'closeaction'", TextView.class);
    target.playAction = Utils.findRequiredViewAsType(source, R.id.playAction, "field 'playAction'", TextView.class);
    target.galleryView = Utils.findRequiredViewAsType(source, R.id.galleryView, "field 'galleryView'", RecyclerView.class);
    target.gallerPanel = Utils.findRequiredViewAsType(source, R.id.gallerPanel, "field 'gallerPanel'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.close_gallery, "field 'close_gallery' and method 'onCloseGallery'");
    target.close_gallery = Utils.castView(view, R.id.close_gallery, "field 'close_gallery'", ImageView.class);
    viewCloseGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onCloseGallery takes no arguments, so the tapped view is not passed on.
        target.onCloseGallery();
      }
    });
    target.progreeBar = Utils.findRequiredViewAsType(source, R.id.progreeBar, "field 'progreeBar'", SeekBar.class);
    target.imagePanel = Utils.findRequiredViewAsType(source, R.id.imagePanel, "field 'imagePanel'", MyListView.class);
    // The field name and the layout id differ. The binding follows R.id.adCountDownBar.
    target.brushSizeRing = Utils.findRequiredViewAsType(source, R.id.adCountDownBar, "field 'brushSizeRing'", HoloCircleSeekBar.class);
    view = Utils.findRequiredView(source, R.id.options, "field 'imgOptions' and method 'onOptionButtonClick'");
    target.imgOptions = Utils.castView(view, R.id.options, "field 'imgOptions'", ImageView.class);
    viewOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionButtonClick(v);
      }
    });
    target.equationView = Utils.findRequiredViewAsType(source, R.id.equation_view, "field 'equationView'", EquationView.class);
    target.global_layout = Utils.findRequiredViewAsType(source, R.id.global_layout, "field 'global_layout'", RelativeLayout.class);
    target.resize_layout = Utils.findRequiredViewAsType(source, R.id.resize_layout, "field 'resize_layout'", RelativeLayout.class);
    target.anima_header = Utils.findRequiredViewAsType(source, R.id.anima_header, "field 'anima_header'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.main_logo, "field 'main_logo' and method 'onLogoClick'");
    target.main_logo = Utils.castView(view, R.id.main_logo, "field 'main_logo'", ImageView.class);
    viewMainLogo = view;
    // This is a long-press listener, not a click listener. The boolean returned by onLogoClick
    // tells Android whether the long press was consumed, and true stops further handling such as a
    // click.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLogoClick();
      }
    });
    // drawerLayout is the last lookup. Any required id missing from source makes the constructor
    // throw before the activity is fully bound.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
  }

  /**
   * Undoes the constructor. It must follow construction and may run only once.
   */
  @Override
  public void unbind() {
    TutorLRActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a second call fails at the null check instead
    // of running the teardown again.
    this.target = null;

    // Nulling every bound field keeps the activity from holding its views after unbinding. Code in
    // the activity must not use these fields after this point.
    target.my_floating_button = null;
    target.sPtt = null;
    target.tbLive = null;
    target.tbRecord = null;
    target.bUndo = null;
    target.bPen = null;
    target.bScrollUp = null;
    target.bScrollDown = null;
    target.equationeDraw = null;
    target.DrawOC = null;
    target.tutorView = null;
    target.headerlock = null;
    target.bText = null;
    target.bAddimage = null;
    target.bAddautoimage = null;
    target.tvTime = null;
    target.tvLesson = null;
    target.scroll_lr = null;
    target.progressParent = null;
    target.closeaction = null;
    target.playAction = null;
    target.galleryView = null;
    target.gallerPanel = null;
    target.close_gallery = null;
    target.progreeBar = null;
    target.imagePanel = null;
    target.brushSizeRing = null;
    target.imgOptions = null;
    target.equationView = null;
    target.global_layout = null;
    target.resize_layout = null;
    target.anima_header = null;
    target.main_logo = null;
    target.drawerLayout = null;

    ((CompoundButton) viewPtt).setOnCheckedChangeListener(null);
    viewPtt = null;
    ((CompoundButton) viewLive).setOnCheckedChangeListener(null);
    viewLive = null;
    ((CompoundButton) viewRecord).setOnCheckedChangeListener(null);
    viewRecord = null;
    // Each listener is removed with the same setter type that attached it: checked-change for the
    // toggles and click for the buttons. The stored view is then nulled.
    viewUndo.setOnClickListener(null);
    viewUndo = null;
    viewPen.setOnClickListener(null);
    viewPen = null;
    ((CompoundButton) viewEquationeDraw).setOnCheckedChangeListener(null);
    viewEquationeDraw = null;
    ((CompoundButton) viewDrawOC).setOnCheckedChangeListener(null);
    viewDrawOC = null;
    ((CompoundButton) viewHeaderlock).setOnCheckedChangeListener(null);
    viewHeaderlock = null;
    viewText.setOnClickListener(null);
    viewText = null;
    viewAddimage.setOnClickListener(null);
    viewAddimage = null;
    viewAddautoimage.setOnClickListener(null);
    viewAddautoimage = null;
    viewCloseGallery.setOnClickListener(null);
    viewCloseGallery = null;
    viewOptions.setOnClickListener(null);
    viewOptions = null;
    // The logo had a long-press listener, so that listener is the one removed here.
    viewMainLogo.setOnLongClickListener(null);
    viewMainLogo = null;
  }
}
