/*
 * An AdvancedWebView, created from XML attributes, that turns JavaScript on and sets plain web and
 * Chrome clients at construction.
 */
package net.zenlevo.tuition24.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class MyAdvancedWebView extends AdvancedWebView {


    public MyAdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebView();

    }

    private void configureWebView() {
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }
}
