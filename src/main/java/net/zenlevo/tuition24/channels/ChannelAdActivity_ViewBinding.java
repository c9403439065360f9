/*
 * Connects ChannelAdActivity's annotated fields to views in its layout and wires the proceed
 * button to proceed(); unbind() undoes all of it.
 */
package net.zenlevo.tuition24.channels;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ChannelAdActivity_ViewBinding implements Unbinder {
  private ChannelAdActivity target;

  private View proceedView;

  /**
   * Each lookup throws an exception naming the field when its id is missing from source, so the
   * layout must contain all four views.
   */
  public ChannelAdActivity_ViewBinding(final ChannelAdActivity target, View source) {
    this.target = target;

    View view;
    target.ivSplash = Utils.findRequiredViewAsType(source, R.id.channel_splash, "field 'ivSplash'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.proceed, "field 'proceed' and method 'proceed'");
    target.proceed = Utils.castView(view, R.id.proceed, "field 'proceed'", Button.class);
    proceedView = view;
    // The listener is debounced, so a quick second tap does not open the lesson activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
    target.loaderProgressBar = Utils.findRequiredViewAsType(source, R.id.loader_progress_bar, "field 'loaderProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChannelAdActivity target = this.target;
    // A second unbind() is an error. Clearing the fields and the click listener stops the views
    // from keeping a reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplash = null;
    target.toolbar = null;
    target.proceed = null;
    target.loaderProgressBar = null;

    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
