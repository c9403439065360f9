/*
 * Binds the splash dialog's image field and sends clicks on the close view to onClose through a
 * debouncing listener. unbind clears the field and the click listener, and it may run only once: a
 * second call throws IllegalStateException.
 */
package net.zenlevo.tuition24.channels;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ChannelSplashFragmentDialog_ViewBinding implements Unbinder {
  private ChannelSplashFragmentDialog target;

  private View viewActionClose;

  public ChannelSplashFragmentDialog_ViewBinding(ChannelSplashFragmentDialog target, View source) {
    this.target = target;

    View view;
    target.img_splash = Utils.findRequiredViewAsType(source, R.id.img_splash, "field 'img_splash'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.action_close, "method 'onClose'");
    viewActionClose = view;
    // The debouncing listener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelSplashFragmentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the views makes a repeat call fail the check above.
    this.target = null;

    target.img_splash = null;

    viewActionClose.setOnClickListener(null);
    viewActionClose = null;
  }
}
