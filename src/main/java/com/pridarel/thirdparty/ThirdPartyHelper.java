/*
 * Fans the launch activity's lifecycle callbacks out to every adapter named in the
 * third_party_imps array. The adapters are made on the first call through StatHelper.getStatImp
 * and cached in a static list for the life of the process. Every later callback reaches the same
 * instances, in the array's order.
 */
package com.pridarel.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridarel.ext.StatHelper;
import com.pridarel.ext.statistics.IStatImp;
import com.pridarel.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the launch page's callbacks to the third-party SDK adapters listed in R.array.third_party_imps.
 */
public class ThirdPartyHelper {
    private static final String TAG = "ThirdPartyHelper";
    private static List<IStatImp> _imps;

    /**
     * Creates the listed adapters once, by class name; a listed class that is absent is skipped.
     */
    private static List<IStatImp> imps(Context ctx) {
        // The list is built once and never rebuilt, so an entry that yields null stays left out
        // for the rest of the process.
        if (null == _imps) {
            _imps = new ArrayList<>();
            for (String name : ctx.getResources().getStringArray(R.array.third_party_imps)) {
                IStatImp imp = StatHelper.getStatImp(name);
                if (imp != null) {
                    _imps.add(imp);
                } else {
                    Log.w(TAG, "skip " + name);
                }
            }
        }
        return _imps;
    }

    public static void onLaunchCreate(Activity activity) {
        // Adapters are called in array order; an exception from one stops the rest from getting
        // the call.
        imps(activity).forEach(imp -> imp.onLaunchCreate(activity));
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        imps(activity).forEach(imp -> imp.onNewIntent(activity, intent));
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity only serves to build the list; adapters receive just the request code,
        // result code and data.
        imps(activity).forEach(imp -> imp.onActivityResult(requestCode, resultCode, data));
    }

    public static void onResume(Activity activity) {
        imps(activity).forEach(imp -> imp.onResume(activity));
    }

    public static void onPause(Activity activity) {
        imps(activity).forEach(imp -> imp.onPause(activity));
    }
}
