/*
 * A WebView with a JS bridge that shows a thin green progress bar, added as a child view, while a
 * page loads. Every constructor ends in the three-argument one, which adds the bar and installs
 * ProgressChromeClient to update it.
 */
package com.dratanex.xyapp.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import app.ui.widget.ProgressBarView;

/**
 * 自定义的WebView组件
 */
public class Html5WebView extends BridgeWebView {
    public Context context;

    public ProgressBarView progressBar;    // 网页加载进度条

    public Html5WebView(Context context) {
        this(context, null);
    }

    public Html5WebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.webViewStyle);
    }

    /**
     * Sets context, creates the progress bar and installs the chrome client; inflating comes here too.
     */
    public Html5WebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        this.context = context;
        // 进度条初始化
        progressBar = new ProgressBarView(context);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f)));
        progressBar.setColor(Color.rgb(60, 196, 116));
        // Starts at 10 so some progress shows before the first callback arrives.
        progressBar.setProgress(10);
        addView(progressBar);
        // Set WebChromeClient in WebView.
        setWebChromeClient(new ProgressChromeClient());
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again, so a new load after a finished
            // one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
