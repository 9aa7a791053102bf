/*
 * Requests Android runtime permissions for a cocos2d-x game's script layer, either one permission
 * at a time or as a batch, and reports each outcome back to a named script callback. The static
 * script entry points build a PermissionInterface that forwards results through
 * NativeHelper.callback2JS on the GL thread, then call the instance requestPermission methods on
 * the shared singleton. One static pending callback, permissionInterface, links a system request
 * to its answer. It is set before ActivityCompat.requestPermissions and cleared in
 * onRequestPermissionsResult, which the host activity must forward, so only one request can be in
 * flight. Request code 10906 marks single requests and 10907 marks batches. Denied permissions can
 * trigger a dialog offering a device-specific or generic app settings page.
 */
package com.pridarel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridarel.api.NativeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description : 用于cocos2d-x 申请运行时权限
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    private static PermissionHelper instance;
    /**
     * Written only by the dialog's settings button, where it becomes true; nothing in this class
     * reads it or sets it back to false.
     */
    public static boolean isPermissionView = false;
    /**
     * Callback of the request now waiting for a system answer, shared by the single and batch
     * paths; while it is non-null, new requests with a different callback are rejected, and it is
     * cleared once a result is delivered or by cleanPermissionInterface.
     */
    private static PermissionInterface permissionInterface;
    /**
     * The batch fields below are reset at the start of each batch request and read by the batch
     * result handler and its dialog, so they describe only the latest batch.
     */
    private boolean mIsForceHideDialog = false;
    private boolean mIsImportant = false;//是否需要弹框
    private List<String> mDisPermissions = new ArrayList<>();//拒绝的权限集合
    private List<String> mNeedPermissions = new ArrayList<>();//需要申请的权限
    private HashMap<String, String> mPerDialogMap = new HashMap<>();//权限对应的弹框提示

    /**
     * The int callback carries one of the three codes for a single permission; the String callback
     * carries a batch result as a JSON object mapping each permission name to its code as a
     * string, e.g. {"android.permission.CAMERA":"0"}.
     */
    public interface PermissionInterface{
        int PERMISSION_RESULT_SUCCESS = 0;
        int PERMISSION_RESULT_FAIL = 1;
        int PERMISSION_RESULT_REFUSE = 2;

        void callback(int permissionResult);
        void callback(String permissionResult);
    }

    /**
     * Abandons the pending request by reporting FAIL to its callback and clearing it, so the next
     * request is not refused as concurrent; a later system answer for the abandoned request then
     * finds no callback and is only logged or ignored.
     */
    public void cleanPermissionInterface(){
        if (null != permissionInterface){
            permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
            permissionInterface = null;
        }
    }

    /**
     * Lazily created without synchronization; since the batch state lives in instance fields,
     * every caller shares the same batch bookkeeping.
     */
    public static PermissionHelper getInstance(){
        if (null == instance){
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * True only when the permission is granted to the current cocos activity; any exception, e.g.
     * no activity available, yields false.
     */
    public static boolean checkPermission(final String permission){
        boolean result = false;
        try {
            int checkResult = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
            if (checkResult == PackageManager.PERMISSION_GRANTED){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 显示提示打开权限的dialog.
     * @param activity context 跳到权限设置界面
     * @param dialogMessage dialogMessage 弹出框的内容
     */
    private void showPermissionDialog(final Activity activity, final String dialogMessage){
        // Uses "提示" as the default title.
        showPermissionDialog(activity, dialogMessage, "提示");
    }

    /**
     * Building and showing the dialog is posted to the UI thread, because callers may run on the
     * GL thread or inside a result callback.
     */
    private void showPermissionDialog(final Activity activity, final String dialogMessage, final String dialogTitle){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // getIdentifier returns 0 when no launcher mipmap of that name exists, which
                // leaves the dialog without an icon.
                int icon = activity.getResources().getIdentifier("ic_launcher", "mipmap", activity.getPackageName());
                // The positive button "取消" has no listener and only dismisses; the negative button
                // "设置" opens the settings page.
                new AlertDialog.Builder(activity)
                        .setIcon(icon)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton("取消", null)
                        .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isPermissionView = true;
                                // 跳到手机设置界面
                                gotoPermissionPage(activity);
                            }
                        }).show();
            }
        };
        Cocos2dxHelper.runOnUiThread(run);
    }

    /**
     * Convenience overload that leaves the rationale branch enabled (isForceHideDialog false).
     */
    public boolean requestPermission(Activity activity, final String permission, PermissionInterface perInterface, boolean isImportant, final String dialogMessage){
        return requestPermission(activity,permission,perInterface,isImportant,dialogMessage,false);
    }

    /**
     * 请求权限 如果当前权限未获取 并且本次无拒绝 则向系统申请权限 如果本次已拒绝 本次不进行权限申请
     * 在onRequestPermissionsResult通过回调 进行回调结果
     * @param activity context对象
     * @param permission 当前需要请求的权限
     * @param perInterface 请求权限的回调函数
     * @param isImportant 是否弹框提示跳转权限设置界面
     * @param dialogMessage 需要跳转的提示语
     * @param isForceHideDialog 是否强制不弹框提示
     * @return boolean：是否拥有权限
     */
    public boolean requestPermission(Activity activity,final String permission, PermissionInterface perInterface, boolean isImportant, final String dialogMessage, boolean isForceHideDialog){
        boolean result = true;
        int isHasPermission = ContextCompat.checkSelfPermission(activity, permission);
        // 权限没有开启
        if (isHasPermission != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier plain denial; then no
            // system request is made and REFUSE is reported at once. With isForceHideDialog set,
            // this branch is skipped and the system is asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !isForceHideDialog) {
                if(isImportant) {
                    showPermissionDialog(activity, dialogMessage);
                }
                // The REFUSE callback runs right away, while the dialog only appears later on the
                // UI thread.
                perInterface.callback(PermissionInterface.PERMISSION_RESULT_REFUSE);
            }
            else{
                // A pending request blocks this one: the same callback object returns false
                // without any callback, while a different one gets a toast and FAIL.
                if (permissionInterface != null){
                    if (permissionInterface == perInterface){
                        return false;
                    }
                    else {
                        ToastUtil.showToast(activity, "同一时间只能处理一个权限请求! permission:" + permission);
                        perInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
                    }
                }
                else {
                    // The callback must be stored before the request, since the system answer
                    // arrives later in onRequestPermissionsResult and finds it only through this
                    // field.
                    permissionInterface = perInterface;
                    // 申请权限
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 10906);
                    // 权限回调在 onRequestPermissionsResult 函数中处理
                }
            }
            // False for every not-granted path, including those that already delivered REFUSE or
            // FAIL; the boolean only tells whether the permission is held now.
            result = false;
        }
        else{
            // Already granted: SUCCESS is delivered synchronously and true returned, with no
            // system request.
            perInterface.callback(PermissionInterface.PERMISSION_RESULT_SUCCESS);
        }
        return result;
    }

    /**
    * 申请权限结果的回调函数
     * @param requestCode 申请后返回的requestcode
     * @param permissions 申请的权限数组
     * @param grantResult 申请权限的结果数组
     *
    */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
        // 因为每次请求目前只有一个权限
        if (requestCode == 10906) {
            // An empty result array, which the system sends when the request is interrupted,
            // leaves the pending callback set, so it keeps blocking new requests until
            // cleanPermissionInterface runs.
            if (grantResult.length>0) {
                // Only index 0 is read because single requests always send a one-element array.
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,permissions[0]+"权限申请成功");
                    if (null != permissionInterface){
                        permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_SUCCESS);
                        permissionInterface = null;
                    }
                }
                else{
                    Log.i(TAG,permissions[0]+"权限申请失败");
                    if (null != permissionInterface){
                        permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
                        permissionInterface = null;
                    }
                }
            }
        }
        else if (requestCode == 10907){
            // Batch answers use code 10907; any other code is ignored here, so the host activity
            // can forward every result without filtering.
            onRequestPermissionsResultByBatch(permissions,grantResult);
        }
    }

    /**
     * 跳转对应 手机品牌的 权限 设置
     * @param activity context
     */
    public void gotoPermissionPage(Activity activity){
        // The manufacturer string is matched exactly and case-sensitively against the names below;
        // any other value goes to the generic app details page.
        String name = Build.MANUFACTURER;
        Log.i(TAG, "jumpPermissionPage --- name : " + name);
        if("HUAWEI".equals(name)){//华为
            goHuaWeiMainager(activity);
        }else if("vivo".equals(name)){//vivo
            goVivoMainager(activity);
        }else if("OPPO".equals(name)){//oppo
            goOppoMainager(activity);
        } else if("Coolpad".equals(name)) {//酷派
            goCoolpadMainager(activity);
        }else if("Meizu".equals(name)){//魅族
            goMeizuMainager(activity);
        }else if("Xiaomi".equals(name)){//小米
            goXiaoMiMainager(activity);
        }else if("samsung".equals(name)){//三星
            goSangXinMainager(activity);
        }else if("Sony".equals(name)){//索尼
            goSonyMainager(activity);
        }else if("LG".equals(name)){
            goLGMainager(activity);
        }else{//其他
            goIntentSetting(activity);
        }

    }

    /**
     * Each device-specific helper targets an explicit settings component, so the intent's action
     * string does not select the target. A missing component throws from startActivity, which
     * shows a toast and falls back to the generic page.
     */
    private void goLGMainager(Activity activity) {
        try {
            Intent intent = new Intent(activity.getPackageName());
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity, "跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    private void goSonyMainager(Activity activity) {
        try {
            Intent intent = new Intent(activity.getPackageName());
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity, "跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    /**
     * Same pattern as the helpers above, plus FLAG_ACTIVITY_NEW_TASK so the settings screen opens
     * in its own task.
     */
    private void goHuaWeiMainager(Activity activity) {
        try {
            Intent intent = new Intent(activity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity, "跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    /**
     * Reads one system property by running getprop and taking the first line of its output;
     * returns null on IOException, and readLine also gives null if the command prints nothing.
     */
    private static String getMiuiVersion() {
        String propName = "ro.miui.ui.version.name";
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            p.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                   e.printStackTrace();
                }
            }
        }
        return line;
    }
    /**
     * Only the values "V6" to "V9" get a direct permission editor; V6/V7 and V8/V9 use different
     * activity classes, and any other value, null included, goes to the generic page.
     */
    private void goXiaoMiMainager(Activity activity) {
        String rom = getMiuiVersion();
        Log.i(TAG, "goMiaoMiMainager --- rom : " + rom);
        Intent intent =new Intent();
        if("V6".equals(rom) || "V7".equals(rom)){
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        }else if("V8".equals(rom) || "V9".equals(rom)){
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        }else{
            goIntentSetting(activity);
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Opens an action-based security screen with this app's package as an extra; only
     * ActivityNotFoundException is caught, and it falls back to the generic page.
     */
    private void goMeizuMainager(Activity activity) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", activity.getPackageName());
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    /**
     * No device-specific screen here; uses the generic app details page directly.
     */
    private void goSangXinMainager(Activity activity) {
        goIntentSetting(activity);
    }

    /**
     * Generic fallback used by every helper: opens the system app details screen for the cocos
     * package through the Cocos2dxHelper activity, not the activity parameter. Failures are only
     * logged, so nothing further is tried.
     */
    private void goIntentSetting(Activity activity) {
        try {
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setData(Uri.parse("package:" + Cocos2dxHelper.getCocos2dxPackageName()));
            Cocos2dxHelper.getActivity().startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Device helpers below open another installed app by package name rather than a settings
     * component.
     */
    private void goOppoMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.coloros.safecenter");
    }

    private void  goCoolpadMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.yulong.android.security:remote");
    }

    private void goVivoMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.bairenkeji.icaller");
    }

    /**
     * Launches the launcher activity of the named package. If the package is not installed,
     * getPackageInfo throws, packageinfo stays null and the method returns without opening any
     * screen.
     */
    private void doStartApplicationWithPackageName(Activity activity, String packagename) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = activity.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // Queries launcher activities inside that package; none leads to the generic page,
        // otherwise the first match is started by explicit component.
        List<ResolveInfo> resolveinfoList = activity.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        Log.e("PermissionPageManager","resolveinfoList" + resolveinfoList.size());
        for(int i=0;i<resolveinfoList.size();i++){
            Log.e("PermissionPageManager",resolveinfoList.get(i).activityInfo.packageName+resolveinfoList.get(i).activityInfo.name);

        }
        if (resolveinfoList.size()<1){
            goIntentSetting(activity);
        }
        else {
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                packagename = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packagename, className);
                intent.setComponent(cn);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    goIntentSetting(activity);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Results are sent to the script function named by callback on the GL thread, where the script
     * engine runs; a null callback sends nothing. The int is turned into its decimal string, e.g.
     * 2 becomes "2".
     */
    private static void permissionCallback(final String callback, final int result){
        if (null != callback){
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeHelper.callback2JS(callback,""+result);
                }
            });
        }
    }

    /**
     * Same as the int overload but passes the string unchanged, used for batch JSON results.
     */
    private static void permissionCallback(final String callback, final String result){
        if (null != callback){
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeHelper.callback2JS(callback,""+result);
                }
            });
        }
    }

    /**
     * Convenience overload that leaves the rationale dialog enabled.
     */
    public static void requestPermissionForJS(final String callback, boolean isImportant, final String permission, final String dialogMessage){
        requestPermissionForJS(callback,isImportant,permission,dialogMessage,false);
    }

    public static void requestPermissionForJS(final String callback, boolean isImportant, final String permission, final String dialogMessage,boolean isForceHideDialog){
        // Turns each code into its string form for the script callback; the String callback is
        // empty because the single-permission path only reports int codes.
        PermissionHelper.PermissionInterface pi = new PermissionHelper.PermissionInterface() {
            @Override
            public void callback(int permissionResult) {
                switch (permissionResult){
                    case PERMISSION_RESULT_SUCCESS: // 权限申请成功
                        Log.i(TAG, "申请"+permission+"权限成功");
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_SUCCESS));
                        break;
                    case PERMISSION_RESULT_FAIL: // 权限申请失败
                        Log.i(TAG, "申请"+permission+"权限失败");
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_FAIL));
                        break;
                    case PERMISSION_RESULT_REFUSE:  // 用户已拒绝过该权限 再次获取权限 需要自己弹框提示
                        Log.i(TAG, "用户拒绝权限"+permission+"请求，第二次获取权限需要弹框提示");
                        // No break is needed here since this is the last case; unknown codes are
                        // dropped without a callback.
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_REFUSE));
                }
            }

            @Override
            public void callback(String permissionResult) {

            }
        };
        // An exception from the request, e.g. no current activity, is reported as FAIL so the
        // script callback still gets an answer.
        try {
            PermissionHelper.getInstance().requestPermission(Cocos2dxHelper.getActivity(), permission, pi, isImportant, dialogMessage,isForceHideDialog);
        } catch (Exception e) {
            e.printStackTrace();
            pi.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
        }
    }

    private void showPermissionDialogByBatch(final Activity activity) {
        // Shows the dialog only when not forced hidden, marked important and at least one
        // permission was denied.
        if (!this.mIsForceHideDialog && this.mIsImportant && this.mDisPermissions.size()!=0) {
            Log.i(TAG, "showPermissionDialogByBatch: mDisPermissions.size:" + mDisPermissions.size());
            String dialogMessage = "";
            // Joins the non-empty per-permission messages with newlines in denial order; e.g.
            // denied CAMERA with "A" and RECORD_AUDIO with "" gives "A", and if all are empty no
            // dialog appears.
            for (int i = 0; i < mDisPermissions.size(); i++) {
                String permission = mDisPermissions.get(i);
                String perDialog = mPerDialogMap.get(permission);
                if (!TextUtils.isEmpty(perDialog)) {
                    if (!TextUtils.isEmpty(dialogMessage)) {
                        dialogMessage += "\n";
                    }
                    dialogMessage += perDialog;
                }
            }
            Log.i(TAG, "showPermissionDialogByBatch: dialogMessage: " + dialogMessage);
            if (!TextUtils.isEmpty(dialogMessage)) {
                showPermissionDialog(activity, dialogMessage);
            }
        }
    }

    /**
     * Builds a JSON object giving every permission the same code string; e.g. [CAMERA,
     * READ_CONTACTS] with 1 gives {"...CAMERA":"1","...READ_CONTACTS":"1"}. Duplicate names
     * collapse to one key, and null is returned on JSONException.
     */
    private static String getPermissionStr(final List<String> permissions, int resulttype) {
        String permissionStr = null;
        try {
            JSONObject jsonObj = new JSONObject();
            for (int i = 0; i < permissions.size(); i++) {
                jsonObj.put(permissions.get(i), String.valueOf(resulttype));
            }
            permissionStr = jsonObj.toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return permissionStr;
    }

    /**
     * Batch form of requestPermission, with the same single-pending rule. A repeat call with the
     * pending callback returns false silently, and a different callback gets a toast and an
     * all-FAIL JSON. No rationale check is made here; denials are classified in the result
     * handler.
     */
    public boolean requestPermission(Activity activity, final List<String> permissions, PermissionInterface perInterface, boolean isImportant, final List<String> dialogMessage, boolean isForceHideDialog) {
        boolean result = true;
        if (permissionInterface != null){
            if (permissionInterface == perInterface){
                return false;
            }
            else {
                ToastUtil.showToast(activity, "同一时间只能处理一批权限请求! \n" + permissions.toString());
                perInterface.callback(getPermissionStr(permissions, PermissionInterface.PERMISSION_RESULT_FAIL));
                return false;
            }
        }
        else{
            mIsForceHideDialog = isForceHideDialog;
            mIsImportant = isImportant;
            // Batch state is reset only once this request is accepted, so a rejected call leaves
            // the pending batch's state intact.
            mDisPermissions.clear();
            mNeedPermissions.clear();
            mPerDialogMap.clear();
            for (int i = 0; i < permissions.size(); i++) {
                String per = permissions.get(i);
                String dialog = "";
                // Messages are paired with permissions by index; a shorter message list gives the
                // remaining permissions an empty message, which the batch dialog skips.
                if(dialogMessage.size() > i) {
                    dialog = dialogMessage.get(i);
                }
                mPerDialogMap.put(per,dialog);
                int isHasPermission = ContextCompat.checkSelfPermission(activity, per);
                if (isHasPermission != PackageManager.PERMISSION_GRANTED) {
                    // Only permissions not yet granted are collected, without duplicates; they
                    // decide whether the system is asked and are the list reported as FAIL if
                    // building the result JSON fails.
                    if (mNeedPermissions.indexOf(per) == -1) {
                        mNeedPermissions.add(per);
                    }
                }
            }
            Log.i(TAG, "requestPermission: permissions.size:" + permissions.size());
            Log.i(TAG, "requestPermission: mNeedPermissions.size:" + mNeedPermissions.size());
            Log.i(TAG, "requestPermission: mDisPermissions.size:" + mDisPermissions.size());
            if (mNeedPermissions.size()>0) {
                result = false;
                permissionInterface = perInterface;
                // The system request carries the whole list, granted ones included, so the result
                // JSON has an entry for every requested permission.
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 10907);
                // 权限回调在 onRequestPermissionsResult 函数中处理
            }
            else{
                // Everything already granted: an all-SUCCESS JSON is delivered synchronously and
                // true is returned.
                perInterface.callback(getPermissionStr(permissions, PermissionInterface.PERMISSION_RESULT_SUCCESS));
            }
        }
        return result;
    }

    /**
     * permissions must be a JSON array string of permission names; dialogMessage is an optional
     * JSON array string of messages in the same order, and an empty or null value means no
     * messages.
     */
    public static void requestPermissionForJSByBatch(final String callback, boolean isImportant, final String permissions, final String dialogMessage, boolean isForceHideDialog){
        PermissionHelper.PermissionInterface pi = new PermissionHelper.PermissionInterface() {
            @Override
            public void callback(int permissionResult) {
                // Reached only for the parse-failure path below, which sends the plain FAIL code
                // instead of a JSON object.
                Log.i(TAG, "申请批量权限解析失败:"+ permissions);
                permissionCallback(callback, permissionResult);
            }

            @Override
            public void callback(String permissionResult) {
                Log.i(TAG, "申请批量权限结果:"+ permissionResult);
                permissionCallback(callback, permissionResult);
            }
        };
        // A parse failure of either array sends plain "1" to the script; a failure inside the
        // request sends an all-FAIL JSON object instead.
        try {
            List<String> per = new ArrayList<String>();
            JSONArray jsonPerArr = new JSONArray(permissions);
            Log.i(TAG, "requestPermissionForJSByBatch: jsonPerArr.length:"+jsonPerArr.length());
            for (int i = 0; i < jsonPerArr.length(); i++) {
                String permission = (String)jsonPerArr.get(i);
                Log.i(TAG, "requestPermissionForJSByBatch: permission:"+permission);
                per.add(permission);
            }
            List<String> dialog = new ArrayList<String>();
            if(!TextUtils.isEmpty(dialogMessage)) {
                JSONArray jsonDiaArr = new JSONArray(dialogMessage);
                Log.i(TAG, "requestPermissionForJSByBatch: jsonDiaArr.length:" + jsonDiaArr.length());
                for (int i = 0; i < jsonDiaArr.length(); i++) {
                    String diaStr = (String) jsonDiaArr.get(i);
                    Log.i(TAG, "requestPermissionForJSByBatch: dialog:" + diaStr);
                    dialog.add(diaStr);
                }
            }
            try {
                PermissionHelper.getInstance().requestPermission(Cocos2dxHelper.getActivity(), per, pi, isImportant, dialog, isForceHideDialog);
            } catch (Exception e) {
                e.printStackTrace();
                pi.callback(getPermissionStr(per, PermissionInterface.PERMISSION_RESULT_FAIL));
            }
        } catch (JSONException e){
            e.printStackTrace();
            pi.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
        }
    }

    private void onRequestPermissionsResultByBatch(String[] permissions, int[] grantResults){
        // With no pending callback the answer is only logged, and no dialog is shown.
        if (null == permissionInterface){
            Log.i(TAG,"批量权限申请结果回调为空");
        }
        else {
            try {
                JSONObject jsonObj = new JSONObject();
                // Each entry becomes "0" if granted and "1" otherwise; denied names are added to
                // mDisPermissions once each.
                for (int i = 0; i < grantResults.length; i++) {
                    int result = PermissionInterface.PERMISSION_RESULT_SUCCESS;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        result = PermissionInterface.PERMISSION_RESULT_FAIL;
                    }
                    Log.i(TAG, "批量权限申请结果: " + permissions[i] + " : " + (result == PermissionInterface.PERMISSION_RESULT_SUCCESS ? "权限申请成功" : "权限申请失败"));
                    if (result == PermissionInterface.PERMISSION_RESULT_FAIL && mDisPermissions.indexOf(permissions[i]) == -1){
                        mDisPermissions.add(permissions[i]);
                    }
                    jsonObj.put(permissions[i], String.valueOf(result));
                }
                Log.i(TAG, "onRequestPermissionsResultByBatch: mDisPermissions.size:" + mDisPermissions.size());
                // 遍历拒绝的权限 进行再次更新
                Activity activity = Cocos2dxHelper.getActivity();
                // A denied permission whose rationale flag is now false was denied with "don't ask
                // again", so its entry becomes "2". E.g. CAMERA denied for the first time keeps
                // "1", while CAMERA denied permanently becomes "2".
                for (int i = 0; i < mDisPermissions.size(); i++) {
                    String permission = mDisPermissions.get(i);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        jsonObj.put(permission, String.valueOf(PermissionInterface.PERMISSION_RESULT_REFUSE));
                    }
                }
                permissionInterface.callback(jsonObj.toString());
                // The callback is cleared before the dialog is shown, so a new request can start
                // while the dialog is up.
                permissionInterface = null;
                showPermissionDialogByBatch(activity);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error only the permissions that were not yet granted are reported, all
                // as FAIL.
                String faileStr = getPermissionStr(mNeedPermissions, PermissionInterface.PERMISSION_RESULT_FAIL);
                permissionInterface.callback(faileStr);
                permissionInterface = null;
            }
        }
    }

    /**
     * These wrappers fix the permission and forward to the single-permission script entry, with
     * the rationale dialog enabled.
     */
    public static void requestSDCardPermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request sd card permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.READ_EXTERNAL_STORAGE,dialogMessage);
    }

    /**
     * Requests coarse location only.
     */
    public static void requestLocationPermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request Location permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.ACCESS_COARSE_LOCATION,dialogMessage);
    }

    public static void requestCameraPermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request camera permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.CAMERA,dialogMessage);
    }

    public static void requestContactsPermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request contacts permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.READ_CONTACTS,dialogMessage);
    }

    public static void requestPhoneStatePermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request phone state permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.READ_PHONE_STATE,dialogMessage);
    }

    /**
     * Requests RECORD_AUDIO through the same single-permission path.
     */
    public static void requestRecordAudioPermission(final String callback, boolean isImportant, String dialogMessage){
        Log.i(TAG, "request phone state permission");
        requestPermissionForJS(callback,isImportant,Manifest.permission.RECORD_AUDIO,dialogMessage);
    }

}
