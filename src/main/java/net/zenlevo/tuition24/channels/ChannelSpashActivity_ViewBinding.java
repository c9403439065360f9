/*
 * Assigns ChannelSpashActivity's seven annotated view fields from its layout and sends taps on the
 * subscribe button to subscribe(). unbind() clears them again.
 */
package net.zenlevo.tuition24.channels;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class ChannelSpashActivity_ViewBinding implements Unbinder {
  private ChannelSpashActivity target;

  private View subscribeView;

  /**
   * Each lookup throws an exception naming the field when its id is missing from source, so the
   * layout must contain every one of these views.
   */
  public ChannelSpashActivity_ViewBinding(final ChannelSpashActivity target, View source) {
    this.target = target;

    View view;
    target.ivSplash = Utils.findRequiredViewAsType(source, R.id.channel_splash, "field 'ivSplash'", ImageView.class);
    target.tvSubjects = Utils.findRequiredViewAsType(source, R.id.channel_subjects, "field 'tvSubjects'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.channel_desc, "field 'tvDesc'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.channel_price, "field 'tvPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.b_subscribe, "field 'bSubscribe' and method 'subscribe'");
    target.bSubscribe = Utils.castView(view, R.id.b_subscribe, "field 'bSubscribe'", Button.class);
    subscribeView = view;
    // The listener is debounced, so a fast double tap starts the lesson activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribe();
      }
    });
    target.lvSchedule = Utils.findRequiredViewAsType(source, R.id.channel_schedule, "field 'lvSchedule'", ListView.class);
    target.tvlesson = Utils.findRequiredViewAsType(source, R.id.lesson_price, "field 'tvlesson'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelSpashActivity target = this.target;
    // The target reference is dropped first, so a second unbind() fails the check above.
    // Afterwards all seven fields are null and the button has no listener, which leaves any later
    // use of these fields with nulls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSplash = null;
    target.tvSubjects = null;
    target.tvDesc = null;
    target.tvPrice = null;
    target.bSubscribe = null;
    target.lvSchedule = null;
    target.tvlesson = null;

    subscribeView.setOnClickListener(null);
    subscribeView = null;
  }
}
