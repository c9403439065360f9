/*
 * Assigns StatsActivity's statsView from the layout on bind and clears it on unbind; a second
 * unbind throws IllegalStateException.
 */
package net.zenlevo.tuition24.account;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class StatsActivity_ViewBinding implements Unbinder {
  private StatsActivity target;

  public StatsActivity_ViewBinding(StatsActivity target, View source) {
    this.target = target;

    // Throws if stats_view is missing or is not a RecyclerView.
    target.statsView = Utils.findRequiredViewAsType(source, R.id.stats_view, "field 'statsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StatsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statsView = null;
  }
}
