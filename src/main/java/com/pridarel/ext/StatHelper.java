/*
 * Loads a list of statistics backends once and passes app, activity and event calls to each of
 * them in turn. initImps builds the static list _imps by creating one IStatImp per class name in
 * R.array.stat_imps through reflection. Only attachBaseContext, InitOnAppCreate, InitByUnity,
 * InitOnPrivacyAgree, InitOnActCreate and onMainCreate build the list. The other forwarders, such
 * as Statistics, onResume and onLoginSuccess, do nothing until one of those has run. Backends are
 * called in the order the resource lists them.
 */
package com.pridarel.ext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridarel.ext.statistics.IStatImp;
import com.pridarel.ext.statistics.SdkEvent;
import com.pridarel.lib.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StatHelper {
    private static final String TAG = "StatHelper";
    private static final String NO_CONFIG = "no_config";
    /**
     * Null until initImps first runs; after that it holds the created backends in resource order
     * and is never rebuilt or cleared.
     */
    private static ArrayList<IStatImp> _imps;
    private static boolean m_hadInit ;

    public static void InitOnAppCreate(Application context) {
        initImps(context);
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).InitOnAppCreate(context);
        }
    }

    public static void InitByUnity(Activity context,  String fromChannel) {
        initImps(context);
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).InitByUnity(context,fromChannel);
        }
    }

    public static void InitOnPrivacyAgree(Activity context, String fromChannel) {
        initImps(context);
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).InitOnPrivacyAgree(context, fromChannel);
        }
    }
    
    /**
     * Set only by onMainCreate, so it holds the last activity passed there.
     */
    protected static Activity mainActivity;

    /**
     * Creates the instance through the public no-arg constructor. Returns null when the class is
     * missing, not accessible or cannot be instantiated, and initImps then logs the name and skips
     * it.
     */
    public static IStatImp getStatImp(String className) {
        IStatImp imp = null;
        try {
            Class<?> cls = Class.forName(className);
            imp = (IStatImp) cls.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return imp;
    }

    private static void initImps(Context ctx) {
        // Only the first call reads resources, so the context of whichever init hook runs first
        // decides the list; contexts passed later are ignored.
        if (null == _imps) {
            _imps = new ArrayList<>();
            // 按 R.array.stat_imps 列出的类名创建，缺失的类跳过
            for (String name : ctx.getResources().getStringArray(R.array.stat_imps)) {
                IStatImp imp = getStatImp(name);
                if (imp != null) {
                    _imps.add(imp);
                } else {
                    Log.w(TAG, "skip " + name);
                }
            }
        }
    }

    public static void attachBaseContext(Context base) {
        initImps(base);
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).attachBaseContext(base);
        }
    }

    public static void InitOnActCreate(Activity context) {
        initImps(context);
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).InitOnActCreate(context);
        }
    }

    /**
     * Does not build the list, so a call made before any init hook reaches no backend.
     */
    public static void onThirdSdkInited(){
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).onThirdSdkInited();
        }
    }

    // Looks up the SdkEvent constant name matching the event type
    private static String getStatEventName(int eventType){
        String s = "";
        Field[] declaredFields = SdkEvent.class.getDeclaredFields();

        try {
            for (int i=0; i<declaredFields.length; i++){
                Field field = declaredFields[i];
                // getInt(null) reads the static constants. eventType 11 returns "PAY"; 5 matches
                // no field and returns the empty string.
                if (eventType == field.getInt(null)){
                    return field.getName();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static void Statistics(int eventType, String jsonValue) {
        // Logs every event, even when no backend is loaded; an unknown code logs an empty name
        // followed by a space and the JSON.
        Log.i(TAG,"" + getStatEventName(eventType) + " " + jsonValue);

        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).Statistics(eventType, jsonValue);
        }
    }
    public static void onLaunchCreate(Activity ctx) {
        if (null == _imps) {
            return;
        }
        for (int i = 0; i < _imps.size(); i++) {
            _imps.get(i).onLaunchCreate(ctx);
        }
    }
    public static void onMainCreate(Activity ctx) {
        // Stores the activity before forwarding; InitOnActCreate also builds the list if it is
        // still absent.
        mainActivity = ctx;
        InitOnActCreate(ctx);
    }
    
    
    public static void onPause(Context ctx) {
    }
    
    public static void onResume(Activity ctx) {
    	if(_imps != null){
	    	for (int i=0; i<_imps.size(); i++){
	        	_imps.get(i).onResume(ctx);
	        }
    	}
    }
    
    public static void onStop(Context ctx) {
    }
    
    public static void onDestroy(Context ctx) {
    }
    
    public static void onRestart(Context ctx) {
    }
    
    public static void onNewIntent(Activity activity, Intent intent) {
        if(_imps != null){
            for (int i=0; i<_imps.size(); i++){
                _imps.get(i).onNewIntent(activity, intent);
            }
        }
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == _imps) {
            return;
        }
        for (int i=0; i<_imps.size(); i++){
        	_imps.get(i).onActivityResult(requestCode, resultCode, data);
        }
	}

    public static void onLoginSuccess(){
        if(_imps != null){
            for (int i=0; i<_imps.size(); i++){
                _imps.get(i).onLoginSuccess();
            }
        }
    }

}
