package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the JsBridge library's WebViewClient (not served): hands the page's bridge messages
 * to the bridge WebView and lets other URLs load as before. URLs come here already URL-decoded.
 */
public class BridgeWebViewClient extends WebViewClient {
    public static final String MESSAGE = "jsbridge://message/";

    public final BridgeWebView bridge;

    public BridgeWebViewClient(BridgeWebView bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(MESSAGE)) {
            bridge.handleMessage(url.substring(MESSAGE.length()));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
