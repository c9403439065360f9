/*
 * Fills WebViewActivity's three view fields from the source tree and clears them on unbind. A
 * second unbind throws, because target is nulled on the first.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.MyAdvancedWebView;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view has a different type, so
    // the fields are never left null after a successful constructor call.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", MyAdvancedWebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.toolbar = null;
    target.progressBar = null;
  }
}
