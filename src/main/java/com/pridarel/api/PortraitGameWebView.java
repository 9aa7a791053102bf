/*
 * Portrait activity that shows one page: title and url come from intent extras, and the close
 * button finishes it. onDestroy clears NativeHelper.curWebView only while it still points here, so
 * a newer page opened in the meantime stays registered.
 */
package com.pridarel.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridarel.lib.R;

/**
 * 竖屏网页：标题栏显示 "title"，WebView 加载 "url"。打开期间是 NativeHelper.curWebView，
 * 页面通过 window.GameNative.postMessage(msg) 把消息交给 setWebViewJSCallback 设置的回调。
 */
public class PortraitGameWebView extends Activity {
    private static final String TAG = "PortraitGameWebView";
    /** The name the page finds the app's interface under. */
    public static final String JS_INTERFACE_NAME = "GameNative";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portrait_game_web_view);
        ((TextView) findViewById(R.id.web_view_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.web_view_close).setOnClickListener(v -> finish());

        mWebView = findViewById(R.id.web_view);
        // Scripts must run for the page to reach the bridge at all.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接留在本 WebView 里打开
        mWebView.setWebViewClient(new WebViewClient());
        // PageBridge holds no reference to the activity. It reads webViewJSCallbackFunc when each
        // message arrives, so a callback set later still applies. JavascriptInterface methods are
        // called on a WebView background thread, not on the UI thread.
        mWebView.addJavascriptInterface(new PageBridge(), JS_INTERFACE_NAME);
        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "load " + url);
        mWebView.loadUrl(url);
        // Set last, after loading has started.
        NativeHelper.curWebView = this;
    }

    @Override
    protected void onDestroy() {
        if (NativeHelper.curWebView == this) {
            NativeHelper.curWebView = null;
        }
        // The reference is cleared before the WebView is destroyed and before super.onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }

    /** The page's side: window.GameNative.postMessage(msg). */
    public static class PageBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            NativeHelper.callback2JS(NativeHelper.webViewJSCallbackFunc, msg);
        }
    }
}
