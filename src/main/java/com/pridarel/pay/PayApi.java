/*
 * Sends a payment to an IPayInterface provider chosen by class name and returns the outcome to a
 * script callback. doPay runs on the UI thread. It creates the provider through a static
 * getInstance or the default constructor, passes it jsonCfg, then hands it an OrderBean parsed
 * from jsonArgs. The provider reports through onPayResult, which calls the listener set by
 * addScriptListener on the GL thread and then clears it, so each registration receives one result.
 */
package com.pridarel.pay;

import android.util.Log;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PayApi {
    private static String mListener;

    /**
     * Returns null, after printing the trace, when Class.forName throws for any reason.
     */
    private static Class<?> getClass(final String clsName) {
        Class<?> cls = null;
        try {
            cls = Class.forName(clsName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cls;
    }

    // Prefers a static getInstance(), falls back to the default constructor
    private static IPayInterface create(String clsName) {
        Class<?> cls = getClass(clsName);
        if (cls == null) {
            return null;
        }
        IPayInterface inter = null;
        try {
            // Only a public getInstance is found; if it is missing, throws, or returns null,
            // creation falls back to newInstance.
            Method getInstance = cls.getMethod("getInstance");
            inter = (IPayInterface) getInstance.invoke(cls);
            if (inter != null) {
                return inter;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (inter == null) {
            try {
                inter = (IPayInterface) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return inter;
    }

    public static void doPay(final String clsName, final String jsonArgs, final String jsonCfg) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final IPayInterface ipi = create(clsName);
                if (ipi != null) {
                    // initCfg runs before doPayReq, so the provider is configured before it sees
                    // the order.
                    ipi.initCfg(jsonCfg);
                    ipi.doPayReq(OrderBean.create(jsonArgs));
                } else {
                    // An unknown provider only shows a toast; no result reaches the script
                    // listener.
                    ToastUtil.showToast(Cocos2dxActivity.getContext(), "不支持的支付方式：" + clsName);
                }
            }
        });
    }

    public static void onPayResult(final String type, final int status) {
        Log.i("PayApi", "onPayResult type=" + type + "  status="+ status);
        // Captured now, so the posted callback uses the listener set at report time even if it
        // changes before the GL thread runs.
        final String tListener = mListener;
        if (tListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Example: status 0 and type "wx" give {"status":0, "type":"wx"}, and the call
                    // becomes cb('{"status":0, "type":"wx"}'); with cb being the listener.
                    String state = String.format("{\"status\":%d, \"type\":\"%s\"}", status, type);
                    int ret = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s('%s');", tListener, state));
                    Log.i("PayApi", "onPayResult callback state=" + ret);
                    // Clears the slot after the call, so a later result is dropped until
                    // addScriptListener runs again.
                    PayApi.removeScriptListener();
                }
            });
        }
    }

    public static void addScriptListener(String listener_) {
        mListener = listener_;
    }

    public static void removeScriptListener() {
        if (mListener != null) {
            mListener = null;
        }
    }
}
