package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the engine's web view: a plain WebView.
 */
public class Cocos2dxWebView extends WebView {
    public Cocos2dxWebView(Context context) {
        super(context);
    }
}
