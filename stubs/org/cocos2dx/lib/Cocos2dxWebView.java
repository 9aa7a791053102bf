package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

import com.pridarel.api.NativeHelper;

/**
 * Stand-in for the engine's web view: a plain WebView. The engine makes one on the script's
 * request, and the one made last is the game's NativeHelper.curCocosWebView.
 */
public class Cocos2dxWebView extends WebView {
    public Cocos2dxWebView(Context context) {
        // Unlike Cocos2d-x's, sets no client or settings.
        super(context);
        NativeHelper.curCocosWebView = this;
    }
}
