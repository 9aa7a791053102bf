/*
 * Connects script-side login and logout requests to an ILoginInterface provider chosen by class
 * name and reports results back by evaluating a script callback. doLogin and doLogout run on the
 * UI thread: they create the provider, store the callback name in the static mListener and call
 * the provider. The provider later reports through onLoginResult or onLogoutResult, which call
 * that callback on the GL thread. mListener is one slot shared by login, logout and
 * addScriptListener, so the latest assignment decides who receives the next result.
 */
package com.pridarel.login;

import android.util.Log;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class LoginApi {
    private static String mListener = null;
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
    private static ILoginInterface create(String clsName) {
        Class<?> cls = getClass(clsName);
        if (cls == null) {
            return null;
        }
        ILoginInterface inter = null;
        try {
            // getMethod finds only public methods; the receiver passed to invoke is ignored for a
            // static getInstance. If the method is missing, throws, or returns null, the code
            // falls back to newInstance.
            Method getInstance = cls.getMethod("getInstance");
            inter = (ILoginInterface) getInstance.invoke(cls);
            if (inter != null) {
                return inter;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (inter == null) {
            try {
                inter = (ILoginInterface) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return inter;
    }

    public static void doLogin(final String clsName, final String jsonArgs, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ILoginInterface ili = create(clsName);
                // Set before the provider runs, so a result the provider reports right away
                // already reaches this callback; it is also set when creation fails, so the -1111
                // error below reaches it.
                mListener = callback;
                if (ili != null) {
                    ili.doLoginReq(jsonArgs);
                } else {
                    // A missing provider reports errcode -1111 through the same callback path as a
                    // real login result.
                    onLoginResult(String.format("{\"errcode\":-1111, \"msg\":\"登录失败（错误码：-1111)\"}"));
                }
            }
        });
    }

    /**
     * Does nothing without a listener. The listener is read when the result arrives, so it gets
     * the result even if it is removed before the GL thread runs.
     */
    public static void onLoginResult(final String jsRet) {
        final String tListener = mListener;
        if(tListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // For listener cb this evaluates cb("<jsRet>"), with jsRet quoted as a string
                    // literal. A negative return shows a toast.
                    int ret = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s(%s)", tListener, JSONObject.quote(jsRet)));
                    if (ret < 0) {
                        String retMsg = "call lua ret " + ret;
                        Log.e("", retMsg);
                        ToastUtil.showToast(Cocos2dxActivity.getContext(), "未知授权结果！");
                    }
                }
            });
        }
    }
    
    public static void doLogout(final String clsName, final String jsonArgs, final String callbackStr){
    	Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ILoginInterface ili = create(clsName);
                if (ili != null) {
                	// The listener is replaced only when a provider exists; otherwise the previous
                	// listener stays and no result is reported.
                	mListener = callbackStr;
                    ili.doLogoutReq(jsonArgs);
                } else {
                	Log.e("onLogoutResult", "登出类查找失败 clsName="+clsName);
                }
            }
        });
    }
    public static void onLogoutResult(final String jsRet){
    	final String tListener = mListener;
    	if(tListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same call form as onLoginResult; a negative return shows a logout-failure
                    // toast.
                    int ret = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s(%s)", tListener, JSONObject.quote(jsRet)));
                    if (ret < 0) {
                        String retMsg = "call lua ret " + ret;
                        Log.e("", retMsg);
                        ToastUtil.showToast(Cocos2dxActivity.getContext(), "登出失败请重试！");
                    }
                }
            });
        }
    }
    public static void addScriptListener(String listener_){
    	// Results never clear this slot, so the same callback receives every later login or logout
    	// result until it is removed or replaced.
    	mListener = listener_;
    }
    public static void removeScriptListener(){
    	if(mListener != null){
    		mListener = null;
    	}
    }
}
