/*
 * Tells whether this build's flavor is baidu, compared case-sensitively with BuildConfig.FLAVOR.
 */
package com.pridarel.rxapi;

import com.pridarel.jxmj.BuildConfig;

public class RxApi {
    /**
     * true when the app's channel (BuildConfig.FLAVOR) is baidu
     */
    public static boolean isBaidu() {
        return "baidu".equals(BuildConfig.FLAVOR);
    }
}
