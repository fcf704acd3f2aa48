/*
 * Shows a web page in a WebView under a custom title bar: onCreate wires the back button and
 * page-title updates, then loads the url extra. onBackPressed walks the WebView history before
 * closing the screen, and onDestroy destroys the WebView before the base class runs.
 */
package com.zenrabex.qkk.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.StatusBarUtil;

/**
 * 网页页面：打开 extra "url"，标题取网页标题；返回键先在网页里后退
 */
public class ActivityWebview extends ActivityBase {
    private WebView mWebView;
    private TextView mTxtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);
        mTxtTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        mWebView = findViewById(R.id.webview);

        // 网页内的链接仍在本页打开, 返回键才能在网页里后退
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs each time a page reports its title, so in-page navigation updates the
                // header too.
                mTxtTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        // An empty extra shows a toast but leaves the screen open with a blank page.
        if (TextUtils.isEmpty(url)) {
            showToast("链接地址为空");
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Page history is consumed first; only when none is left does the Activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
        // Plays the left-to-right exit animation for the finishing Activity.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // destroy frees the WebView's internal resources; it runs before super.onDestroy and
            // the view must not be used afterwards.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
