/*
 * Bridges the Cocos2d-x game's JavaScript side to Android through static methods: device and
 * telephony data, clipboard, notifications, vibration, dialogs, screen orientation, web views, app
 * launching, HTTPDNS and reflection lookups. Work that touches views or starts activities is
 * posted to the UI thread with Cocos2dxHelper.runOnUiThread, while results bound for JavaScript
 * are posted to the GL thread and passed through native methods or
 * Cocos2dxJavascriptJavaBridge.evalString. Every delivery path checks isEngineInit and drops
 * results until setEngineInitSuccess has run. Most methods read the static mActivity, which stays
 * null until init is called. Many calls answer asynchronously by passing a caller-supplied
 * callback name to callback2JS.
 */
package com.pridarel.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.gyf.immersionbar.NotchUtils;
import com.pridarel.utils.AudioHelper;
import com.pridarel.utils.CacheDirUtil;
import com.pridarel.utils.CheckDebugger;
import com.pridarel.utils.CheckRoot;
import com.pridarel.utils.DeviceCodeHelper;
import com.pridarel.utils.DownloadHelper;
import com.pridarel.utils.GpsUtil;
import com.pridarel.utils.ImagePackHelper;
import com.pridarel.utils.ImageUtil;
import com.pridarel.utils.LocalNotificationUtil;
import com.pridarel.utils.NetworkUtil;
import com.pridarel.utils.PermissionHelper;
import com.pridarel.utils.ProcessManager;
import com.pridarel.utils.QRCodeUtil;
import com.pridarel.utils.ShareBySystemUtil;
import com.pridarel.utils.ToastUtil;
import com.pridarel.utils.VerifyDeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one set of fields and nothing here creates an
 * instance.
 */
public class NativeHelper {
    private static final String TAG = "NativeHelper";

    /**
     * Only clearWebViewCache reads this, and nothing in this class assigns it, so clearing does
     * nothing while it is null.
     */
    public static Cocos2dxWebView curCocosWebView = null;


    /**
     * closePortraitWebView finishes this activity and resets it to null. This class never assigns
     * a live instance, so closing has an effect only after something else sets it.
     */
    public static PortraitGameWebView curWebView = null;

    /**
     * The body is empty, so a call returns at once with no effect.
     */
    public static void hideLoading() {

    }

    /**
     * Implemented in native code. checkDebug asks it only after both Java-side checks have
     * returned false.
     */
    public static native boolean checkDebugger();

    /**
     * Casts mActivity to GameBaseActivity. It throws ClassCastException if init received another
     * Activity type, and NullPointerException before init.
     */
    public static String getUrlScheme() {
        return ((GameBaseActivity) mActivity).getScheme();
    }

    /**
     * Native entry that invokes a JavaScript function and returns false when the call fails.
     * getGPSPositionCallback passes an object name, a function name and a JSON string, in that
     * order.
     */
    public static native boolean nativeCallJSFunction(String methodName, String params, String callback);

    /**
     * Returns VerifyDeviceUtil.verify's result unchanged for the Cocos2d-x context.
     */
    public static boolean checkEmulator() {
        return VerifyDeviceUtil.verify(Cocos2dxActivity.getContext());
    }

    /**
     * Maps GpsUtil's boolean to an int for the script bridge: 1 when GpsUtil reports GPS open,
     * otherwise 0.
     */
    public static int getDeviceGpsEnable() {
        return GpsUtil.isOpen(Cocos2dxActivity.getContext()) ? 1 : 0;
    }

    /**
     * Posted to the UI thread because opening the settings screen starts an activity.
     */
    public static void openGpsSetting() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GpsUtil.openGPSSetting();
            }
        });
    }

    /**
     * Forwards a GPS result JSON to the script side. Before the engine is initialised it logs and
     * returns, and the result is lost rather than queued.
     */
    public static void getGPSPositionCallback(final String strJson) {
        if (!isEngineInit) {
            Log.i(TAG, "getGPSPositionCallback error! engine is not Init");
            return;
        }

        // The native call runs on the GL thread, the same thread that receives the other script
        // deliveries in this class.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (!nativeCallJSFunction("DeviceExCallbackManager", "getGPSPositionCallback", strJson)) {
                    Log.e(TAG, "getGPSPositionCallback error strJson=" + strJson);
                }
            }
        });
    }

    /**
     * Declared as Object, so the caller receives whatever type CacheDirUtil returns.
     */
    public static Object getExternalDirectory() {
        return CacheDirUtil.getExternalDirectory();
    }



    /**
     * Static activity shared by nearly every method. It is null until init runs, and any method
     * that dereferences it without a check throws before then.
     */
    private static Activity mActivity;

    /**
     * Replaces the stored activity, so a later call with a new activity redirects all subsequent
     * helpers to it.
     */
    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Formats a script line and evaluates it on the GL thread. For example, key
     * NETWORK_STATE_CHANGED_EVENT with arg 1 yields a call to
     * dispatchCustomEventFromNative('NETWORK_STATE_CHANGED_EVENT',1). The key goes inside single
     * quotes without escaping, so keys must not contain a quote. evalString returns 1 on success,
     * and any other value is logged.
     */
    private static void dispatchCustomEventToJS(final String key, final int arg) {
        if (!isEngineInit) {
            Log.w(TAG, "JS Engine is not init，key=" + key);
            return;
        }

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int bRet = Cocos2dxJavascriptJavaBridge.evalString(String.format("if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('%s',%d);", key, arg));
                if (bRet != 1) {
                    Log.e(TAG, key + " can not found DeviceExCallbackManager.dispatchCustomEventFromNative function");
                }
            }
        });
    }

    /**
     * Forwards the int unchanged under a fixed event key. The three notify methods differ only in
     * that key.
     */
    public static void handleOnNetworkChangeNotify(final int nNetworkType) {
        dispatchCustomEventToJS("NETWORK_STATE_CHANGED_EVENT", nNetworkType);
    }

    public static void handleOnBatteryChangeNotify(final int nBatteryLevel) {
        dispatchCustomEventToJS("BATTERY_STATE_CHANGED_EVENT", nBatteryLevel);
    }

    public static void handleOnPhoneStateChangeNotify(final int nCallState) {
        dispatchCustomEventToJS("PHONE_STATE_CHANGED_EVENT", nCallState);
    }

    /**
     * Each of the three lifecycle hooks posts an empty runnable, so it only queues a no-op on the
     * UI thread.
     */
    public static void onApplicationDidFinishLaunching() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void onApplicationDidEnterBackground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void onApplicationWillEnterForeground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }


    /**
     * Posts to the UI thread and hands both strings to ImagePackHelper unchanged.
     */
    public static void callImagePicker(final String msg, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImagePackHelper.callImagePicker(msg, callback);
            }
        });
    }

    /**
     * Treats the path as an installable APK when PackageManager can parse archive info from it.
     * Any exception, such as one from an unreadable path, yields false. The path is always logged
     * at error level first.
     */
    public static boolean verifyUninatllApkInfo(Context context, String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("verifyUninatllApkInfo", apkFilePath);
            if (pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Does nothing when the file fails the APK check above. Otherwise it launches the system
     * installer with FLAG_ACTIVITY_NEW_TASK, which lets the start succeed from a context that is
     * not an Activity.
     */
    public static void installApk(String filepath) {
        if (verifyUninatllApkInfo(Cocos2dxActivity.getContext(), filepath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(), Cocos2dxActivity.getContext().getPackageName() + ".fileprovider", new File(filepath));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
            }
            Cocos2dxActivity.getContext().startActivity(intent);
        }
    }

    /**
     * Native delivery of msg to the named script callback. It returns false when delivery fails.
     */
    public static native boolean nativeJSCallback(String callback, String msg);

    /**
     * Quietly drops the message, with no log, when the callback name is null or empty or the
     * engine is not yet initialised. Because delivery is posted to the GL thread, this can be
     * called from any thread, including the UI-thread runnables in this class.
     */
    public static void callback2JS(final String callback, final String msg) {
        if (!TextUtils.isEmpty(callback) && isEngineInit) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (!nativeJSCallback(callback, msg)) {
                        Log.e(TAG, "callback2JS error  listener==" + callback + " msg==" + msg);
                    }
                }
            });

        }
    }

    /**
     * Copies the image file into MediaStore, resolves the returned content URI to a file path, and
     * asks the media scanner to index it. The callback gets {"state":0} on success and {"state":1}
     * only on FileNotFoundException or when the media store refuses the image. Other exceptions
     * are not caught here.
     */
    public static void saveImageToPhotosAlbum(final String img, final String listener) {
        // The media store insert and the path lookup run synchronously on the UI thread.
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context mContext = Cocos2dxActivity.getContext();
                    String imgPath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), img,
                            "IMG_" + System.currentTimeMillis(), "description");
                    if (imgPath == null) { // the media store refused the image
                        callback2JS(listener, "{ \"state\":1 }");
                        return;
                    }
                    // insertImage returns a content URI string, and it is turned into a file path
                    // because scanFile takes paths.
                    imgPath = ImageUtil.getFilePathByContentResolver(mContext, Uri.parse(imgPath));
                    Log.e("saveImageToPhotosAlbum", "lua  saveImageToPhotosAlbum:" + imgPath);
                    // The scan listener is empty and the state-0 callback is sent right away, so
                    // the script side learns of success before the scan has finished.
                    MediaScannerConnection.scanFile(mContext, new String[]{imgPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    callback2JS(listener, "{ \"state\":0 }");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    callback2JS(listener, "{ \"state\":1 }");
                }
            }
        });
    }

    /**
     * The clip carries no label; only the plain text matters.
     */
    public static void copyToClipboard(final String content) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager myClipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText(null, content);
                myClipboard.setPrimaryClip(myClip);
            }
        });
    }

    /**
     * Leaves the clipboard holding a plain-text clip whose text is null. getPasteboardString then
     * reads that clip as empty and reports "".
     */
    public static void clearClipboard() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    ClipData clipData = cm.getPrimaryClip();
                    if (clipData != null) cm.setPrimaryClip(clipData); // null throws on an empty clipboard
                    cm.setText(null);
                }
            }
        });
    }

    /**
     * Reads the first clip item's text and returns it Base64-encoded with NO_WRAP, so no line
     * breaks are added. For example, "hi" becomes "aGk=". getBytes uses the platform default
     * charset. A missing clip, no items or empty text leaves str as "".
     */
    public static void getPasteboardString(final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager myClipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String str = "";
                // Before Honeycomb only the legacy getText API exists. That branch throws if the
                // clipboard holds no text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    str = myClipboard.getText().toString();
                } else {
                    ClipData cData = myClipboard.getPrimaryClip();
                    if (cData != null && cData.getItemCount() > 0 && cData.getItemAt(0) != null && !TextUtils.isEmpty(cData.getItemAt(0).getText())) {
                        str = cData.getItemAt(0).getText().toString();
                    }
                }

                // Only non-empty text is encoded, so an empty clipboard reaches the script side as
                // a plain "", which needs no decoding.
                if (!TextUtils.isEmpty(str) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    str = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
                }

                callback2JS(callback, str);
            }
        });
    }

    /**
     * Runs on the caller's thread and passes mActivity and every argument unchanged.
     */
    public static void shareBySystemPlatform(final int shareType, final String shareMsg, final String imgPathJson,
                                             final String statusCallback) {
        ShareBySystemUtil.shareBySystem(mActivity, shareType, shareMsg, imgPathJson, statusCallback);
    }

    /**
     * This method and the three after it forward to LocalNotificationUtil with mActivity, so they
     * need init to have run.
     */
    public static boolean checkCanNotification() {
        return LocalNotificationUtil.checkCanNotification(mActivity);
    }

    public static void gotoNotificationSetting() {
        LocalNotificationUtil.gotoNotificationSetting(mActivity);
    }

    public static void registLocalNotification(String paramJsonStr) {
        LocalNotificationUtil.registLocalNotification(mActivity, paramJsonStr);
    }

    public static void cancelLocalNotification(int id) {
        LocalNotificationUtil.cancelLocalNotification(mActivity, id);
    }

    /**
     * Public and never set to a non-empty value within this class. getLocalNotifyMsg returns
     * "error" until something else stores a message here.
     */
    public static String clickNotifyMsg = "";

    /**
     * A null or empty message both map to the fixed string "error", so callers cannot tell the two
     * apart.
     */
    public static String getLocalNotifyMsg() {
        if (clickNotifyMsg != null && !clickNotifyMsg.equals("")) {
            return clickNotifyMsg;
        }

        return "error";
    }

    /**
     * Any exception, such as a SecurityException when the vibrate permission is missing, is
     * printed and swallowed. A missing vibrator service returns silently.
     */
    public static void vibrate(int milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern alternates off and on durations in milliseconds, and repeat is the index to loop
     * from, with -1 meaning play once. For example, {0,200,100,200} with -1 gives two 200 ms
     * pulses 100 ms apart.
     */
    public static void vibrate(long pattern[], int repeat) {
        try {
            Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            vibrator.vibrate(pattern, repeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when phone-state permission has not been granted, or when the system refuses the
     * device id to this app, as Android 10 and later do.
     */
    public static String getIMEI() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // getDeviceId can return null, for example on a device without telephony, and that
                // null is returned as-is rather than as "".
                return telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * getImei(int) is looked up by reflection, so on a platform without it the
     * NoSuchMethodException is caught and "" is returned. Slot 0 is the first SIM. Any other
     * failure, including a bad slot index surfacing through invoke, also yields "".
     */
    public static String getIMEIBySlotId(int slotId) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                Method method = telephonyManager.getClass().getMethod("getImei", new Class[] { int.class });
                return (String) method.invoke(telephonyManager, slotId);
            } catch (Exception ex) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }



    /**
     * Builds a device id by concatenating, in this order: the telephony device id unless the
     * system refuses it (or DeviceCodeHelper's id when phone-state permission is missing),
     * Build.SERIAL unless it is empty or UNKNOWN, and ANDROID_ID unless it is empty or equals the
     * one listed value.
     * Reordering or changing any source changes the id produced for devices that already have one.
     */
    public static String getDeviceCode() {
        // Worked case: permission granted, telephony refused, serial reported as Build.UNKNOWN,
        // and ANDROID_ID "abc123" give "abc123". If all three sources add nothing, the Wi-Fi MAC
        // address is used as the whole id.
        String deviceId = "";
        String systemID = "";
        // The permission check goes through PermissionHelper here, while getIMEI and
        // getIMEIBySlotId use ContextCompat directly.
        if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                systemID = telephonyManager.getDeviceId();
            } catch (SecurityException e) { // Android 10+ refuses it: the id goes on without it
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(systemID))
                deviceId += systemID;
        } else {
            // Appended without an empty check, so a null from DeviceCodeHelper becomes the literal
            // text "null" inside the id.
            systemID = DeviceCodeHelper.getDeviceId(mActivity);
            deviceId += systemID;
        }

        // Build.SERIAL reads as Build.UNKNOWN on recent Android versions, and the check below
        // skips it in that case.
        String systemDevicecode = Build.SERIAL;
        if (!TextUtils.isEmpty(systemDevicecode) && !Build.UNKNOWN.equals(systemDevicecode)) {
            deviceId += systemDevicecode;
        }

        String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(android_id)) {
            if (!"9774d56d682e549c".equals(android_id)) {
                deviceId += android_id;
            }
        }
        // Runs only when no earlier source contributed, so the MAC never mixes with other parts.
        // Failures, such as a missing Wi-Fi service, are printed and leave the id empty.
        try {
            if (TextUtils.isEmpty(deviceId)) {
                WifiManager wifi = (WifiManager) mActivity.getApplication().getSystemService(Context.WIFI_SERVICE);
                String macAddress = wifi.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    deviceId = macAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Recording starts from a runnable posted to the UI thread.
     */
    public static void startRecord(final String filename) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudioHelper.startRecord(filename);
            }
        });
    }

    /**
     * Returns the value GameBaseActivity keeps; nothing is queried here.
     */
    public static int getBatteryLevel() {
        return GameBaseActivity.getBatteryValue();
    }

    /**
     * Runs on the caller's thread, while startRecord posts to the UI thread, so a stop issued
     * right after a start can run before the recording has begun.
     */
    public static void stopRecord() {
        AudioHelper.stopRecord();
    }


    /**
     * Posted to the UI thread because toasts must be shown from a looper thread.
     */
    public static void showToast(final String message) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), message);
            }
        });
    }

    /**
     * Starts the security settings screen on the caller's thread. ActivityNotFoundException is not
     * caught and reaches the caller.
     */
    public static void openSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkAvailable(Cocos2dxActivity.getContext());
    }


    /**
     * Silently ignored before init. The URL and title travel as the extras "url" and "title".
     */
    public static void openPortraitWebView(final String url, final String title) {
        if (mActivity == null)
            return;

        Intent intent = new Intent(mActivity, PortraitGameWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }


    /**
     * Runs on the UI thread and clears the reference after finishing, so a second call does
     * nothing.
     */
    public static void closePortraitWebView() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NativeHelper.curWebView != null) {
                    NativeHelper.curWebView.finish();
                    NativeHelper.curWebView = null;
                }
            }
        });
    }

    /**
     * The market URI always names this app's own package. The packageName argument only restricts
     * which app may handle the intent. If that app is missing, startActivity throws, and the catch
     * falls back to openAppDetail, which posts again and retries without the restriction.
     */
    public static void openAppDetailByMarket(final String packageName) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pn = "market://details?id=" + mActivity.getPackageName();
                    Uri uri = Uri.parse(pn);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (null != packageName && !packageName.isEmpty()) {
                        intent.setPackage(packageName);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.i(TAG, "market not found ==" + packageName);
                    openAppDetail();
                }
            }
        });
    }

    /**
     * Any failure, such as having no store app, is only logged, and nothing reaches the script
     * side.
     */
    public static void openAppDetail() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pn = "market://details?id=" + mActivity.getPackageName();
                    Uri uri = Uri.parse(pn);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Does nothing before init. Otherwise PermissionHelper opens its permission page from the UI
     * thread.
     */
    public static void gotoSettingView() {
        if (mActivity == null)
            return;
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.getInstance().gotoPermissionPage(mActivity);
            }
        });
    }

    /**
     * Opens this app's system details page right away on the caller's thread and returns true once
     * startActivity returns. Only ActivityNotFoundException maps to false; other exceptions
     * propagate.
     */
    public static boolean hasGotoSettingView() {
        try {
            Intent packageIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            packageIntent.addCategory(Intent.CATEGORY_DEFAULT);
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            packageIntent.setData(Uri.parse("package:" + Cocos2dxHelper.getCocos2dxPackageName()));
            Cocos2dxHelper.getActivity().startActivity(packageIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Null until initHTTPDNS runs. setPreResolveHosts then skips silently and getIpByHost returns
     * null.
     */
    public static HttpDnsService httpdns = null;

    /**
     * Only the first call creates the service. Later calls, even with a different account id, keep
     * the existing instance.
     */
    public static void initHTTPDNS(String accountID, boolean encryptEnable, boolean useNetworkInfo) {
        if (httpdns == null) {
            httpdns = HttpDns.getService(mActivity.getApplicationContext(), accountID);
        }
    }

    public static void setPreResolveHosts(String hostsString) {
        if (httpdns != null) {
            // Hosts are separated by '|', escaped because the split argument is a regex. For
            // example, "a.com|b.com" gives [a.com, b.com], and trailing empty parts are dropped by
            // split. A null string throws NullPointerException.
            String[] hosts = hostsString.split("\\|");
            ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(hosts));
            httpdns.setPreResolveHosts(arrayList);
        }
    }

    /**
     * Returns whatever getIpByHostAsync yields, which may be null. Only a non-null address is
     * written into the system DNS cache through NetworkUtil.
     */
    public static String getIpByHost(String url) {
        if (httpdns == null) {
            Log.e(TAG, "HttpDns is not init!");
            return null;
        }

        String ip = httpdns.getIpByHostAsync(url);
        if (null != ip) {
            NetworkUtil.writeSystemDnsCache(url, ip);
        }
        return ip;
    }

    public static boolean checkIsRoot() {
        return CheckRoot.isDeviceRooted();
    }

    /**
     * Unlike dispatchCustomEventToJS, this evaluates the script on the calling thread instead of
     * posting to the GL thread, and it calls the manager without a guard. Landscape true becomes
     * applicationScreenSizeChanged(1) and false becomes applicationScreenSizeChanged(0).
     */
    public static void nativeOnScreenSizeChangeNotify(boolean isLandscape) {
        Log.e(TAG, "nativeOnScreenSizeChangeNotify: isLandscape: " + isLandscape);
        if (!isEngineInit) {
            Log.i(TAG, "nativeOnScreenSizeChangeNotify error! engine is not Init");
            return;
        }

        int bRet = Cocos2dxJavascriptJavaBridge.evalString(String.format("DeviceExCallbackManager.applicationScreenSizeChanged(%d);", isLandscape ? 1 : 0));
        if (bRet != 1) {
            Log.e(TAG, "nativeOnScreenSizeChangeNotify can not found DeviceExCallbackManager.applicationScreenSizeChanged function");
        }
    }

    /**
     * Short-circuit order: the native check runs only when both Java-side checks return false.
     */
    public static boolean checkDebug() {
        return CheckDebugger.isBeingDebugged() || CheckDebugger.isDebuggerConnected()
                || NativeHelper.checkDebugger();
    }

    /**
     * Switches only between fixed landscape and sensor landscape. For example, LANDSCAPE with true
     * becomes SENSOR_LANDSCAPE. Any other current orientation, such as portrait, is left as it is.
     */
    public static void setIsAutoRotation(final boolean isAutoRotation) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int orientation = mActivity.getRequestedOrientation();
                if (isAutoRotation) {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                }
            }
        });

    }

    /**
     * Going to landscape happens only from PORTRAIT and picks the sensor variant. Going to
     * portrait happens from either landscape mode. Other requested orientations, such as
     * unspecified, are left unchanged.
     */
    public static void setIsLandscape(final boolean isLandscape) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int orientation = mActivity.getRequestedOrientation();
                if (isLandscape) {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }

                } else {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            }
        });
    }

    /**
     * Passing true clears the on-disk cache files as well as the in-memory cache.
     */
    public static void clearWebViewCache() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curCocosWebView != null) {
                    curCocosWebView.clearCache(true);
                }
            }
        });
    }

    /**
     * Without the phone-state permission no callback is sent at all, so the script side gets no
     * answer. getLine1Number may be null or empty, and that value is forwarded unchanged.
     */
    public static void getPhoneNumber(final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    String mPhoneNumber = mTelephonyMgr.getLine1Number();
                    callback2JS(callback, mPhoneNumber);
                }
            }
        });
    }

    /**
     * Asks NotificationManagerCompat directly, unlike checkCanNotification, which goes through
     * LocalNotificationUtil.
     */
    public static boolean checkNotifyOpen() {
        NotificationManagerCompat nmc = NotificationManagerCompat.from(mActivity);
        return nmc.areNotificationsEnabled();
    }

    /**
     * Opens the installed APK as a zip and returns the named entry's CRC-32 as a decimal string.
     * getCrc is unsigned, so a CRC of 0xFFFFFFFF gives "4294967295". A missing entry or an
     * IOException gives "", and an entry with an unknown CRC gives "-1".
     */
    public static String getFileEncryptCode(final String fileName) {
        String apkFilePath = mActivity.getPackageCodePath();
        String enCode = "";
        try (ZipFile zipFile = new ZipFile(apkFilePath)) {
            ZipEntry entry = zipFile.getEntry(fileName);
            if (entry != null) {
                enCode = String.valueOf(entry.getCrc());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return enCode;
    }


    /**
     * Queries each contact's id and display name, then runs one extra query per contact for its
     * phone numbers. The output looks like [{"name":"AB","num":"123|456"}], with all spaces
     * removed from names and numbers. Any exception, such as a missing contacts permission or a
     * null display name reaching replace, makes the whole result "".
     */
    public static String getContacts() {
        Cursor cursor = null;
        try {
            Uri mContactsUri = ContactsContract.Contacts.CONTENT_URI;
            String[] contactColumns = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME
            };
            ContentResolver contentResolver = mActivity.getContentResolver();
            cursor = contentResolver.query(mContactsUri, contactColumns, null, null, null);
            JSONArray arr = new JSONArray();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    Long id = cursor.getLong(0);
                    String name = cursor.getString(1);

                    String[] colunms = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Uri dataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor phoneCursor = mActivity.getContentResolver().query(dataUri,
                            colunms, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                            null, null);

                    String phone = "";
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        do {
                            phone += phoneCursor.getString(0) + "|";
                        } while (phoneCursor.moveToNext());
                    }
                    if (phoneCursor != null) phoneCursor.close();

                    // Strips the trailing separator. "123|456|" has length 8, so substring(0, 7)
                    // gives "123|456". A contact with no numbers keeps length 0 and gets "".
                    int length = 0;
                    if (phone.length() > 0) {
                        length = phone.length() - 1;
                    }

                    phone = phone.substring(0, length);
                    phone = phone.replace(" ", "");
                    name = name.replace(" ", "");
                    json.put("name", name);
                    json.put("num", phone);

                    arr.put(json);
                } while (cursor.moveToNext());
            }

            return arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The main cursor is closed on every path. Each phone cursor is closed inside the
            // loop.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Expects a data URL such as "data:image/png;base64,..." and decodes only the text after the
     * first comma, up to any second comma. Input without a comma throws
     * ArrayIndexOutOfBoundsException before the try and reaches the caller. Write failures are
     * printed and swallowed.
     */
    public static void saveBase64ImageDataToFile(String imageData, String outPath) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(imageData
                .split(",")[1], Base64.DEFAULT);

        for (int i = 0; i < bitmapArray.length; ++i) {
            if (bitmapArray[i] < 0) {
                bitmapArray[i] = (byte)(bitmapArray[i] + 256);
            }
        }

        try (OutputStream out = new FileOutputStream(outPath)) {
            out.write(bitmapArray);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires the given action with data "package:" plus this app's package name. For example, the
     * application-details settings action opens this app's page. Failures are printed only.
     */
    public static void openSystemIntent(String action) {
        try {
            Intent intent = new Intent(action);
            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
            intent.setData(uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a static String field by reflection. isPublic selects getField, which finds public
     * fields including inherited ones, or getDeclaredField, which finds fields of any access in
     * that class only and needs setAccessible. A non-static field, a non-String value or a missing
     * class all end as "".
     */
    public static String getPublicStringParamByClass(String clsPath, String paramName, boolean isPublic) {
        try {
            Class<?> clsObj = Class.forName(clsPath);
            if (isPublic) {
                Field param = clsObj.getField(paramName);
                return (String) param.get(null);
            } else {
                Field param = clsObj.getDeclaredField(paramName);
                param.setAccessible(true);
                return (String) param.get(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The value goes through String.valueOf and parseInt, so Integer, Short or a digit-only String
     * all work. A long beyond int range or "1.5" throws NumberFormatException and returns -1, a
     * value a real field can also hold.
     */
    public static int getPublicIntParmByClass(String clsPath, String paramName, boolean isPublic) {
        try {
            Class<?> clsObj = Class.forName(clsPath);
            int value = -1;
            if (isPublic) {
                value = Integer.parseInt(String.valueOf(clsObj.getField(paramName).get(null)));
            } else {
                Field field = clsObj.getDeclaredField(paramName);
                field.setAccessible(true);
                value = Integer.parseInt(String.valueOf(field.get(null)));
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null
     * when the command cannot start, and also when the process prints nothing. An unset property
     * typically prints an empty line, which gives "".
     */
    public static String getSystemProp(String proName) {
        String methodName = "getprop " + proName;
        String line = null;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(methodName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "Unable to read prop " + proName, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Native handler for the error dialog's buttons. It receives 1 from the positive button and 2
     * from the negative one.
     */
    public static native void nativeSystemErrorDialogClickEvent(int eventId);

    /**
     * The catch covers only posting the runnable. Exceptions raised while building or showing the
     * dialog happen later on the UI thread, outside it.
     */
    public static void showSystemErrorDialog(final String title, final String msg) {
        try {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(msg);

                    builder.setNegativeButton("修复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeSystemErrorDialogClickEvent(2);
                        }
                    });

                    builder.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeSystemErrorDialogClickEvent(1);
                        }
                    });
                    // Consumes the back key whenever its repeat count is 0, so back presses never
                    // reach the dialog.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    builder.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All six JSON keys are required, because getString throws JSONException for a missing key,
     * which is caught and printed, and then no dialog appears. The negative button reports "ok"
     * and always shows. The positive "channel" and neutral "middle" buttons appear only when their
     * text is non-empty. Every press reports to the same callback.
     */
    public static void showSystemDialog(String jsonObj, final boolean couldCanle) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            final String title = json.getString("title");
            final String msg = json.getString("msg");
            final String okBtnText = json.getString("okBtnText");
            final String channelBtnText = json.getString("channelBtnText");
            final String middleBtnText = json.getString("middleBtnText");
            final String callback = json.getString("callback");

            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(msg);

                    builder.setNegativeButton(okBtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NativeHelper.callback2JS(callback, "ok");
                        }
                    });

                    if (!TextUtils.isEmpty(channelBtnText)) {
                        builder.setPositiveButton(channelBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeHelper.callback2JS(callback, "channel");
                            }
                        });
                    }

                    if (!TextUtils.isEmpty(middleBtnText)) {
                        builder.setNeutralButton(middleBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeHelper.callback2JS(callback, "middle");
                            }
                        });
                    }
                    // When couldCanle is false, a key listener consumes the back key at repeat
                    // count 0.
                    if (!couldCanle) {
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                    }
                    builder.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QR generation runs on the UI thread. The callback gets "success", or "fail" when
     * createQRCode throws.
     */
    public static void saveQRCodeFile(final String jsonStr, final String callStr) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    QRCodeUtil.createQRCode(jsonStr);
                    callback2JS(callStr, "success");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback2JS(callStr, "fail");
                }
            }
        });
    }

    /**
     * Both notch queries use Cocos2dxHelper's activity rather than mActivity.
     */
    public static boolean hasNotchScreen() {
        return NotchUtils.hasNotchScreen(Cocos2dxHelper.getActivity());
    }

    public static int getNotchHeight() {
        return NotchUtils.getNotchHeight(Cocos2dxHelper.getActivity());
    }

    /**
     * A time of 0 or below becomes 1000 ms. No null check or catch, so a missing service or
     * permission throws to the caller.
     */
    public static void doVibrator(final int time) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time > 0 ? time : 1000);
    }

    /**
     * Schedules this app's launch intent, tagged with the extra REBOOT, for delayTime ms from now,
     * then kills its own process. The alarm outlives the process, so 500 relaunches the app about
     * half a second later. RTC does not wake a sleeping device, and FLAG_ONE_SHOT lets the
     * PendingIntent fire only once.
     */
    public static void restartApp(final int delayTime) {
        Activity activity = Cocos2dxHelper.getActivity();
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        intent.putExtra("REBOOT", "reboot");

        PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Resolves the package's launcher activities and starts the first match. If there is none,
     * nothing happens. With isQuitBefore, System.exit(0) runs right after startActivity returns.
     * All errors are only logged.
     */
    public static void openActivity(final String packageName, final boolean isQuitBefore) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = mActivity.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageName);
                    List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
                    if (apps.size() > 0) {
                        ResolveInfo ri = apps.get(0);
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;
                        ComponentName componentName = new ComponentName(packageName, className);
                        intent.setComponent(componentName);
                        mActivity.startActivity(intent);
                        if (isQuitBefore) {
                            System.exit(0);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "openActivity error: " + ex.toString());
                }
            }
        });
    }

    /**
     * Lists every installed package and compares names one by one. An empty name or any failure
     * gives false.
     */
    public static boolean checkAppInstalled(String m_strPackageName) {
        if (TextUtils.isEmpty(m_strPackageName)) {
            return false;
        }
        try {
            PackageManager pm = mActivity.getPackageManager();
            List<PackageInfo> packageInfoLs = pm.getInstalledPackages(0);
            if (packageInfoLs == null || packageInfoLs.isEmpty()) {
                return false;
            }
            for (int i = 0; i < packageInfoLs.size(); i++) {
                PackageInfo packageInfo = packageInfoLs.get(i);
                if (m_strPackageName.equals(packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "checkAppInstalled error: " + ex.toString());
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, and the catch turns that,
     * or any other failure, into false.
     */
    public static boolean checkAppInstalledByPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Looks up a string resource by name at runtime. An unknown name yields id 0, and getString(0)
     * throws Resources.NotFoundException to the caller.
     */
    public static String getResStringByParam(String str) {
        Context context = Cocos2dxActivity.getContext();
        int id = context.getResources().getIdentifier(str, "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    /**
     * The callback gets "0" on success, or a message for a missing class or an unresolved
     * activity. Other exceptions, such as a class that is not an Activity, are not caught.
     */
    public static void gotoActivity(final String activityPath, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = Cocos2dxActivity.getContext();
                    Class activityClass = Class.forName(activityPath);
                    Intent intent = new Intent(context, activityClass);
                    context.startActivity(intent);

                    callback2JS(callback, "0");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    callback2JS(callback, "class name not found");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    callback2JS(callback, "activity not found");
                }
            }
        });
    }

    /**
     * Only stored here. Each setWebViewJSCallback call overwrites it.
     */
    public static String webViewJSCallbackFunc;

    public static void setWebViewJSCallback(String callback) {
        webViewJSCallbackFunc = callback;
    }

    /**
     * Both download methods delegate straight to DownloadHelper on the caller's thread.
     */
    public static void setDownloadStateCallback(String callback) {
        DownloadHelper.registerListener(callback);
    }

    public static void downloadFile(String downLoadUrl, String saveName) {
        DownloadHelper.startDownload(downLoadUrl, saveName);
    }

    public static String getRunningProcesses() {
        return ProcessManager.getProcessesStr(mActivity);
    }

    /**
     * Boxed flag that starts false. setEngineInitSuccess sets it true, and nothing in this class
     * resets it. Every delivery path back to the script side checks it first.
     */
    public static Boolean isEngineInit = false;

    public static void setEngineInitSuccess() {
        isEngineInit = true;
    }
}
