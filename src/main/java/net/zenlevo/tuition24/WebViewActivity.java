/*
 * Shows a support web page inside the app, under a toolbar and above a progress bar that is
 * visible while a page loads. onCreate inflates the layout, binds the views and then calls
 * setUpWebView, which picks the page from the login state. Two sets of callbacks change the
 * progress bar: the AdvancedWebView.Listener methods on the activity and the inner PageWebClient.
 * Links that are followed load in the same view.
 */
package net.zenlevo.tuition24;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;

import im.delight.android.webview.AdvancedWebView;

import net.zenlevo.tuition24.helpers.MyAdvancedWebView;

public class WebViewActivity extends AppCompatActivity
    implements AdvancedWebView.Listener {
  @BindView(R.id.webview)
  MyAdvancedWebView webView;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  /**
   * This relies on the bound fields, so it must run after ButterKnife.bind. The activity is passed
   * in both arguments of setListener.
   */
  private void setUpWebView() {
    webView.setListener(this, this);
    webView.setDesktopMode(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new PageWebClient());
    // A logged-in user's id and type are added as query parameters. Otherwise the bare page loads.
    if (!Global.isLoggedIn())
      webView.loadUrl("https://support.learning-hub.example/support/");
    else
      webView.loadUrl("https://support.learning-hub.example/support/?id=" + Global.getCurrentUser().id + "&type=" + Global.getCurrentUser().getType());
  }

  /**
   * Takes no extras, because the page is chosen inside setUpWebView.
   */
  public static final void start(final Context context) {
    context.startActivity(new Intent(context, WebViewActivity.class));
  }

  @Override
  public void onPageStarted(final String url, final Bitmap favicon) {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onExternalPageRequest(final String url) {

  }

  @Override
  public void onPageFinished(final String url) {
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onDownloadRequested(final String url, final String filename, final String mimetype, final long contentLength,
                final String contentDisposition, final String userAgent) {
  }

  /**
   * Passes results on to the web view so that requests it started, such as file picks, can
   * complete.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    webView.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    // This must come before any use of toolbar, webView or progressBar, which stay null until
    // bound.
    ButterKnife.bind(this);

    toolbar.setTitle("Learning Hub Support");
    setSupportActionBar(toolbar);

    setUpWebView();
  }

  @Override
  public void onPageError(final int errorCode, final String description,
                final String failingUrl) {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Mirrors the listener's start and finish callbacks on the progress bar and keeps navigation
   * inside this view.
   */
  private class PageWebClient extends WebViewClient {
    @Override
    public void onPageFinished(final WebView view, final String url) {
      progressBar.setVisibility(View.GONE);

      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      progressBar.setVisibility(View.VISIBLE);
      super.onPageStarted(view, url, favicon);
    }

    /**
     * The view loads the url itself and returns true, so each link opens in this web view and is
     * not handed to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      view.loadUrl(url);
      return true;
    }
  }
}
