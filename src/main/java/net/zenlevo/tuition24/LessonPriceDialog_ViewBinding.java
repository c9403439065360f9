/*
 * Connects a LessonPriceDialog to its layout: it looks up each view by id, stores it in the
 * dialog's fields and attaches click listeners that call the dialog's handlers. unbind undoes this
 * and can run only once. The constructor keeps the clickable views so their listeners can be
 * removed later.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

/**
 * Must be constructed, through ButterKnife.bind, before the dialog reads any of its bound fields.
 */
public class LessonPriceDialog_ViewBinding implements Unbinder {
  private LessonPriceDialog target;

  private View viewLessonView;

  private View previewView;

  private View subscribedView;

  private View monthlyPriceView;

  /**
   * findRequiredView fails with an exception when an id is missing from the inflated layout. The
   * description string names the field and method for that error message.
   */
  public LessonPriceDialog_ViewBinding(LessonPriceDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.view_lesson, "field 'viewLesson' and method 'onClickOnGroup'");
    target.viewLesson = Utils.castView(view, R.id.view_lesson, "field 'viewLesson'", ViewGroup.class);
    viewLessonView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not fire the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on because onClickOnGroup tells the three groups apart by
        // comparing view identity.
        target.onClickOnGroup(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview, "field 'preview' and method 'onClickOnGroup'");
    target.preview = Utils.castView(view, R.id.preview, "field 'preview'", ViewGroup.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickOnGroup(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.monthly_subscribed, "field 'btnMonthlySubscribed' and method 'onClickOnGroup'");
    target.btnMonthlySubscribed = Utils.castView(view, R.id.monthly_subscribed, "field 'btnMonthlySubscribed'", ViewGroup.class);
    subscribedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickOnGroup(clickedView);
      }
    });
    // These two text views are only looked up and cast, and get no click handler.
    target.txtLessonPrice = Utils.findRequiredViewAsType(source, R.id.txt_lesson_price, "field 'txtLessonPrice'", TextView.class);
    target.txtDisplayMsg = Utils.findRequiredViewAsType(source, R.id.txt_display_msg, "field 'txtDisplayMsg'", TextView.class);
    // This view is both stored as txtMonthlyPrice and wired to onMonthlyPrice, so the price text
    // itself is the tap target.
    view = Utils.findRequiredView(source, R.id.txt_monthly_price, "field 'txtMonthlyPrice' and method 'onMonthlyPrice'");
    target.txtMonthlyPrice = Utils.castView(view, R.id.txt_monthly_price, "field 'txtMonthlyPrice'", TextView.class);
    monthlyPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMonthlyPrice();
      }
    });
  }

  @Override
  public void unbind() {
    LessonPriceDialog target = this.target;
    // The target is cleared first, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewLesson = null;
    target.preview = null;
    target.btnMonthlySubscribed = null;
    target.txtLessonPrice = null;
    target.txtDisplayMsg = null;
    target.txtMonthlyPrice = null;

    // The listeners are removed and the references dropped, so the views no longer keep the dialog
    // reachable after unbinding.
    viewLessonView.setOnClickListener(null);
    viewLessonView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    subscribedView.setOnClickListener(null);
    subscribedView = null;
    monthlyPriceView.setOnClickListener(null);
    monthlyPriceView = null;
  }
}
