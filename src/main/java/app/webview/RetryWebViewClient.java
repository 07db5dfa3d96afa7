/*
 * WebView client that routes link navigation and reloads the start page after load errors. URLs
 * are percent-decoded for matching only. The first prefix match is handed to the JS bridge client
 * with the decoded URL, two other matches open the raw URL through an ACTION_VIEW intent, and
 * anything else loads in this view. `retryCount` is static, so the retry limit is shared by every
 * instance in the process.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RetryWebViewClient extends BridgeWebViewClient {

    public Context context;
    public static int retryCount = 0;
    public String pageUrl;
    public BridgeWebView webView;

    public RetryWebViewClient(BridgeWebView view, Context context, String pageUrl) {
        super(view);
        this.context = context;
        this.webView = view;
        this.pageUrl = pageUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        Log.i("", url + "");
        // 解码后的地址只用于判断，打开链接时用原地址
        String rawUrl = url;
        try {
            // Malformed escapes such as a lone % throw `IllegalArgumentException`, and the URL is
            // then matched undecoded.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (url.trim().startsWith("")) {
            return super.shouldOverrideUrlLoading(webView, url);

        } else if (url.trim().startsWith("")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(rawUrl));
            context.startActivity(intent);
            return true;
        } else if (url.contains("")) {

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(rawUrl));
            context.startActivity(intent);
            return true;
        } else {
            // Returning true after `loadUrl` marks the navigation as handled while still loading
            // it in this view.
            webView.loadUrl(rawUrl);
            return true;
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Reloads `pageUrl`, not the failing URL, up to ten times in total, with each error adding
        // one to the shared count.
        if (retryCount < 10) {
            retryCount++;
            webView.loadUrl(pageUrl);
            //刷新网页
        }
    }


}
