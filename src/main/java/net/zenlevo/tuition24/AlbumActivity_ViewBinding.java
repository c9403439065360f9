package net.zenlevo.tuition24;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class AlbumActivity_ViewBinding implements Unbinder {
  private AlbumActivity target;

  /**
   * Both views are required, so binding fails if the layout lacks either id.
   */
  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.album_view = Utils.findRequiredViewAsType(source, R.id.album_view, "field 'album_view'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.album_view = null;
  }
}
