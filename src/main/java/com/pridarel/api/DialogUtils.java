/*
 * Builds a titleless Dialog around an inflated layout, lets the caller fill it through
 * ViewInterface, then shows it. One shared instance serves every call and keeps no state between
 * dialogs.
 */
package com.pridarel.api;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 通用弹框：加载布局、交给调用方填充内容后显示
 */
public class DialogUtils {
    private static final DialogUtils instance = new DialogUtils();

    public interface ViewInterface {
        /** Fills the inflated layout before the dialog shows. */
        void getChildView(View view, int layoutId, Dialog dialog);
    }

    public static DialogUtils getInstance() {
        return instance;
    }

    /**
     * Shows layoutId in a dialog placed at gravity. widthMode 0 wraps the content, 1 fills the
     * screen's width.
     */
    public void template(Activity activity, int layoutId, int gravity, int widthMode,
                         boolean cancelOnTouchOutside, boolean cancelable, ViewInterface viewInterface) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, layoutId, null);
        dialog.setContentView(view);
        // setCancelable after setCanceledOnTouchOutside, which would turn cancelable back on
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // Only widthMode 1 fills the width; any other value, 0 or 2 alike, wraps the content. The
        // height always wraps.
        window.setLayout(widthMode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The callback runs once content, cancel rules and window layout are set but before show,
        // so it can bind views and keep the dialog for dismissing it from click handlers.
        viewInterface.getChildView(view, layoutId, dialog);
        dialog.show();
    }
}
