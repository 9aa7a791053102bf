/*
 * Shows a splash layout, then after about two seconds either starts the game's main AppActivity
 * or, if the privacy agreement has not been accepted for the current native version, replaces the
 * layout with an agreement page. The static mActivity records the launch instance, so a later
 * launch while the game is running only forwards its intent to ThirdPartyHelper and finishes. The
 * agreement text links its two document titles; each tap reads a JSON asset, bolds the brand's
 * known headings in it and shows it in a dialog. Accepting stores the flag and version through
 * SPUtils and starts AppActivity; declining ends the process. Lifecycle events are forwarded to
 * ThirdPartyHelper, and immersive fullscreen is re-applied on create, resume and focus change.
 */
package pridarel.games;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridarel.api.DialogUtils;
import com.pridarel.api.SPUtils;
import com.pridarel.api.Utils;
import com.pridarel.ext.StatHelper;
import com.pridarel.lib.R;
import com.pridarel.rxapi.RxApi;
import com.pridarel.thirdparty.ThirdPartyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页
 */

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    //定义当前Activity为static，防止多次打开后台启动多个实例
    private static Activity mActivity;
    /**
     * Read as milliseconds by startThread; the elapsed time measured there is taken right after
     * the start stamp, so the thread sleeps about the full 2000 ms.
     */
    private static final int sleepTime = 2000;//设置开屏时间2000ms=2s
    /**
     * Per instance rather than static, so each new SplashActivity instance may start its own
     * timer; it is only read and written in onStart on the main thread.
     */
    private boolean timerStarted = false;

    /**
     * 获取当前Activity
     * @return mActivity
     */
    public static Activity getActivity() {
        // May be null before the first onCreate, and nothing in this class resets it, so it can
        // still point at an instance that has finished.
        return mActivity;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        int layoutId = R.layout.wl_activity_splash;
        //设置开屏画面
        setContentView(View.inflate(this, layoutId, null));
        super.onCreate(savedInstanceState);
        //隐藏虚拟按键
        hideVirtualButton();
        // 已有启动实例且游戏已运行时，转发Intent并关闭当前页，避免启动多个游戏实例
        if(mActivity == null || (mActivity.equals(this) || AppActivity.getContext() == null)){
            //统计及第三方SDK启动回调
            StatHelper.onLaunchCreate(this);
            // Both launch callbacks run only for the instance that becomes mActivity, so a
            // forwarded duplicate launch reports no second start.
            ThirdPartyHelper.onLaunchCreate(this);
            //保存当前启动Activity
            mActivity = this;
        }
        else {
            // The new launch's intent goes to the SDK helper before finish(); an activity finished
            // inside onCreate goes straight to destruction without onStart, so the duplicate never
            // starts a timer.
            ThirdPartyHelper.onNewIntent(this, getIntent());
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the SDK helper sees the new intent; setIntent is not called, so getIntent() in
        // enterGame still returns the original launch intent and its extras are what reach
        // AppActivity.
        ThirdPartyHelper.onNewIntent(this, intent);
    }

    /**
     * 启动线程，等待开屏页播放2s后，尝试进入游戏
     */
    @Override
    protected void onStart() {
        // Only the first onStart starts the timer thread, so returning to the page starts no
        // second one.
        super.onStart();
        // When RxApi.isBaidu() returns true, no timer is started here, so tryEnterGame is not
        // reached through this path.
        if(!RxApi.isBaidu() && !timerStarted){
            timerStarted = true;
            //开始线程
            startThread();
        }
    }

    /**
     *开启线程，等待开屏时间后尝试进入游戏
     */
    public void startThread(){
        // A background thread is used so the two-second wait doesn't block the main thread;
        // tryEnterGame therefore runs off the UI thread, which is why showPrivacyGeneral posts its
        // view work with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Measured right after start, so costTime is about 0 and waitTime works out to
                // about 2000 - 0 = 2000 ms.
                long costTime = System.currentTimeMillis() - start;
                //已耗时间如果还不到sleepTime(2s)，线程等待
                long waitTime = sleepTime - costTime;
                if(waitTime > 0){
                    try {
                        Thread.sleep(waitTime);
                    }
                    catch (InterruptedException e) {
                        // An interrupted sleep is only logged; execution falls through and
                        // tryEnterGame still runs, just earlier than two seconds.
                        e.printStackTrace();
                    }
                }
                //尝试进入游戏
                tryEnterGame();
            }
        }).start();
    }

    /**
     * 将回调结果转发给第三方SDK
     * @param requestCode   回调请求
     * @param resultCode    回调结果
     * @param data          回调信息
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass call, so third-party login or payment screens started
        // from here receive their results.
        ThirdPartyHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 恢复时隐藏虚拟按键，并通知第三方SDK
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume because the system bars can come back while the activity is
        // in the background.
        hideVirtualButton();
        //通知第三方SDK
        ThirdPartyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume notification so the helper sees every pause and resume of this
        // page.
        ThirdPartyHelper.onPause(this);
    }

    /**
     * 判断是否首次登录隐私协议 再进入游戏
     */
    private void tryEnterGame() {
        // Called before SPUtils is read, the same order used before every other SPUtils access in
        // this class.
        Utils.init(this);
        //是否同意隐私策略
        final boolean agreePrivacy = SPUtils.getInstance().getBoolean("game_agreePrivacy");
        // The native_ver string resource must hold a decimal integer; a non-numeric value makes
        // parseInt throw NumberFormatException on the timer thread.
        final int Native_ver = Integer.parseInt((String) getResources().getText(R.string.native_ver));
        final int native_version = SPUtils.getInstance().getInt("game_native_version");
        //是否需要再次弹出隐私协议，当原生版本更新时弹出隐私协议
        if (agreePrivacy && Native_ver == native_version) {
            // Both checks must hold: for example, agreePrivacy true but stored version 3 with
            // resource version 4 fails the comparison, so the agreement page is shown again after
            // a native update.
            enterGame();
        } else {//首次登陆需要同意隐私协议
            // Still on the timer thread here; showPrivacyGeneral hands the layout change to the UI
            // thread.
            showPrivacyGeneral();
        }
    }

    /**
     * 启动游戏主Activity AppActivity
     */
    private void enterGame() {
        // Extras from the launch intent are copied so data such as third-party launch parameters
        // reaches AppActivity unchanged; with no extras nothing is added.
        Intent intent = new Intent(this, AppActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the game doesn't return
        // here.
        this.finish();
    }

    /**
     * 窗口焦点变化时重新隐藏虚拟按键
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideVirtualButton();
    }

    //隐藏虚拟按键类
    protected void hideVirtualButton(){
        // Below API 19 no flags are set and the system bars stay visible.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
        try {
            // The reflection helper returns an Object that is unboxed to int; a null result makes
            // the cast throw NullPointerException, which the catch below handles by logging and
            // leaving the bars as they are.
            int View_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            int View_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            int View_SYSTEM_UI_FLAG_HIDE_NAVIGATION = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            int View_SYSTEM_UI_FLAG_FULLSCREEN = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            int View_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
            int SYSTEM_UI_FLAG_LAYOUT_STABLE = (int)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
            // 沉浸式全屏：隐藏状态栏与导航栏
            int value = SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View_SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View_SYSTEM_UI_FLAG_FULLSCREEN |
                        View_SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // The six flags are OR-ed into one mask and passed as a single int to
            // setSystemUiVisibility on the decor view, so the status and navigation bars hide
            // together and return hidden after a swipe.
            Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{Integer.TYPE},
                    new Object[]{value});
                } catch (NullPointerException e) {
                // Only NullPointerException is caught, so other failures from the reflective calls
                // propagate to the caller.
                Log.e("SplashActivity","hideVirtualButton",e);
            }
        }
    }

    /**
     * 首次登录或原生版本更新时弹出隐私协议页
     */
    private void showPrivacyGeneral(){
        // The work is posted through the static launch instance because this method is reached
        // from the timer thread and views may only be touched on the UI thread.
        SplashActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int layoutId = R.layout.wl_activity_privacy_general;
                View view = View.inflate(SplashActivity.this, layoutId, null);
                // Replaces the whole splash layout, so the agreement is a full page rather than a
                // dialog and stays until a button is pressed.
                setContentView(view);
                showPrivacyGeneralContent(view);
            }
        });
    }

    /**
     * Builds the same agreement content inside a DialogUtils dialog, sharing
     * showPrivacyGeneralContent so the text and buttons match the full-page version.
     */
    private void showPrivacyGeneralDialog(){
        int layoutId = R.layout.wl_activity_privacy_general;
        DialogUtils.getInstance()
                .template(this, layoutId, Gravity.CENTER, 0, false, false, new DialogUtils.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutId, Dialog dialog) {
                        showPrivacyGeneralContent(view);
                    }
                });
    }

    /**
     * 添加按钮内容
     * @param view
     */
    private void showPrivacyGeneralContent(View view){
        // The inflated layout must contain title, context, closebtn and surebtn views; a missing
        // id returns null here and the following setText or setOnClickListener throws.
        TextView title = view.findViewById(R.id.title);
        title.setText("用户服务协议和隐私保护政策");
        TextView context = view.findViewById(R.id.context);
        context.setText(getClickableSpan());
        // LinkMovementMethod is what routes taps to the ClickableSpans built by getClickableSpan;
        // without it the document titles would not open their dialogs.
        context.setMovementMethod(LinkMovementMethod.getInstance());
        Button closebtn = view.findViewById(R.id.closebtn);
        closebtn.setOnClickListener(v -> {
            // Ends the whole process instead of finishing the activity; since nothing is stored,
            // the next launch shows the agreement again.
            System.exit(0);
        });
        setOnTouchListener(closebtn);
        // Accepting stores the flag and the current native version, the exact pair tryEnterGame
        // compares on later launches, then starts the game the same way enterGame does.
        Button surebtn = view.findViewById(R.id.surebtn);
        surebtn.setOnClickListener(v -> {
            //防止重复点击
            surebtn.setClickable(false);
            //初始化SP类,缓存同意隐私策略和当前原生版本号
            Utils.init(SplashActivity.this);
            //是否首次登陆
            SPUtils.getInstance().put("game_agreePrivacy", true);
            //当前原生版本
            final int Native_ver = Integer.parseInt((String) getResources().getText(R.string.native_ver));
            // Saving the version read from the resource means the page reappears only when
            // native_ver changes in a later build.
            SPUtils.getInstance().put("game_native_version", Native_ver);
            Intent intent = new Intent(this, AppActivity.class);
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            this.startActivity(intent);
            // Finishing after startActivity keeps the agreement page out of the back stack; the
            // earlier setClickable(false) stops a second tap from starting AppActivity twice
            // before this takes effect.
            this.finish();
        });
        // Added after the click listener; the touch listener returns false, so the click still
        // fires after the scale animation starts.
        setOnTouchListener(surebtn);
    }

    /**
     * 点击《用户服务协议》或《隐私保护政策》弹出内容页
     * @param type      标题文本（如用户服务协议、隐私保护政策）
     * @param context   对应的协议文本内容
     */
    private void showPrivacyInfoDialog(String type,String context){
        // Shows one document in a dialog: type becomes the title and the raw text is styled by
        // getPrivacySpan before display.
        int layoutId = R.layout.wl_activity_privacy_info;
        DialogUtils.getInstance()
                .template(this, layoutId, Gravity.CENTER, 1, false, true, new DialogUtils.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutId, Dialog dialog) {
                        TextView title = view.findViewById(R.id.title);
                        title.setText(type);
                        TextView contexts = view.findViewById(R.id.context);
                        // LinkMovementMethod on the next line also lets this long text scroll by
                        // touch inside the TextView.
                        contexts.setText(getPrivacySpan(context));
                        contexts.setMovementMethod(LinkMovementMethod.getInstance());
                        ImageView close = view.findViewById(R.id.close);
                        close.setOnClickListener(v -> {
                            // The close icon only dismisses the dialog; the agreement page
                            // underneath keeps waiting for its own buttons.
                            dialog.dismiss();
                        });
                    }
                });
    }

    /**
     * 获取首行提示文本
     *
     * @return
     */
    private String getPrivacyGeneral(String brand){
        // Any brand other than "jixiang" gets this default text; both variants contain each
        // bracketed title twice, so getClickableSpan creates two links per document.
        String feegeneral = "        在您使用我们（星辰）服务前，请您务必审慎阅读、充分理解《用户服务协议》、《隐私保护政策》的各条款。同时，您应特"
                + "别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。如您已"
                + "详细阅读并同意《用户服务协议》、《隐私保护政策》请点击“同意”开始使用我们的服务。";
        if(brand.equals("jixiang")){
            feegeneral = "        在您使用我们（福运）服务前，请您务必审慎阅读、充分理解《用户服务协议》、《隐私保护政策》的各条款。同时，您应特"
                          + "别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式和司法管辖的条款。如您已"
                          + "详细阅读并同意《用户服务协议》、《隐私保护政策》请点击“同意”开始使用我们的服务。";
        }
        return feegeneral;
    }

    /**
     * 用户服务协议、隐私保护政策内容。
     *
     * @param type  type=0为用户服务协议，type=1为隐私保护政策
     * @return
     */
    private String getPrivacyStr(String brand,int type){
        // type 0 selects the service-agreement file and type 1 the privacy file; any other type
        // leaves fName empty, and the method then returns "" without touching assets.
        String fName = "";
        if(type == 0){
            if(brand.equals("jixiang")){
                fName = "njxUserProtocol.json";
            }
            else{
                fName = "wlUserProtocol.json";
            }
        }
        else if(type == 1){
            if(brand.equals("jixiang")) {
                fName = "njxUserPrivate.json";
            }
            else{
                fName = "wlUserPrivate.json";
            }
        }

        String json_src="";
        if(!TextUtils.isEmpty(fName)) {
            // The native subdirectory wins when it lists the file; for example type 1 with a
            // non-"jixiang" brand gives "src/libs/images/native/wlUserPrivate.json" if present
            // there, otherwise "src/libs/images/wlUserPrivate.json".
            String pachPath_authentic = "src/libs/images/native/" + fName;
            String pachPath_niuniu = "src/libs/images/" + fName;
            String path = isFileExists(fName, "src/libs/images/native") ? pachPath_authentic : pachPath_niuniu;
            json_src = getJson(SplashActivity.this, path);
        }
        return json_src;
    }

    /**
     * 读取本地json文件
     * @param fileName
     * @return
     */
    private String getJson(Context context, String fileName) {
        // Lines are trimmed and joined with no separator before parsing, then the elements of the
        // "content" array are joined with "\n"; for ["a","b","c"] the result is "a\nb\nc".
        String jsonStr = "";
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStreamReader isr = new InputStreamReader(am.open(fileName),"utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line.trim());
            }
            br.close();
            isr.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.optJSONArray("content");
            int length = jsonArray.length();
            for(int i = 0;i < length;i++){
                jsonStr += jsonArray.getString(i);
                if(i < length-1){
                    jsonStr += "\n";
                }
            }
            return jsonStr;
        } catch (IOException e) {
            // On an IO or JSON error the stack trace is printed and whatever was joined before the
            // failure is returned, which is "" when the error happens before the loop.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 获取字符串s1中全部s2的序号
     */
    private List<Integer> getIdxs(String s1,String s2){
        // The search restarts one character after each hit, so overlapping matches are all
        // reported; for s1 "aaa" and s2 "aa" the result is [0, 1], and no match gives an empty
        // list.
        List<Integer> idxs = new ArrayList<>();
        int idx = 0;
        idx = s1.indexOf(s2);
        if(idx != -1){
            idxs.add(idx);
        }
        while(idx != -1){
            idx++;
            idx = s1.indexOf(s2,idx);
            if(idx != -1){
                idxs.add(idx);
            }
        }
        return idxs;
    }

    /**
     * 修改用户服务协议，隐私保护政策 详细部分样式
     */
    private SpannableString getPrivacySpan(String s) {
        // Each entry is a phrase from that brand's documents; only exact substrings of the loaded
        // text get styled, so an entry that no longer appears in the JSON has no effect.
        List<String> list = new ArrayList<>();
        String brand = (String) getResources().getText(R.string.brand);
        // Any brand other than "jixiang" uses the phrase list in the else branch.
        if(brand.equals("jixiang")){
            Collections.addAll(list, "设备ID、设备名称、设备类型和版本、系统版本、IP地址、设备识别符（如IMEI/Android ID/IDFA/OpenUDID/GUID/SIM卡IMSI、MAC地址）、应用ID、网络类型信息、生成设备码、剪切板、位置信息、OAID",
                    "15、瑞雪SDK",
                    "授权登录功能、联网权限、共享个人信息(头像、昵称、UnionID、OpenlD、手机号、邮箱)",
                    "14、荣耀联运SDK",
                    "用户标识信息（账号信息、交易信息、设备信息）、联网权限、向第三方共享订单信息（订单编号、商品信息、优惠信息）",
                    "4.荣耀支付SDK",
                    "应用设备标识信息",
                    "6.荣耀推送SDK",
                    "电子邮件：legal@company.example；",
                    "7.未成年人保护",
                    "如您为未成年人，请在家长或监护人的陪同下，阅读本《隐私政策》内容。",
                    "隐私保护政策 ",
                    "11.其他",
                    "本协议的订立、效力、解释、履行和争议的解决均适用中华人民共和国法律。因本协议所产生的以及因履行本协议而产生的任何争议，双方均应本着友好协商的原则加以解决。协商解决未果，任何一方有权向恒远公司注册地人民法院提请审理。",
                    "10.法律适用和争议解决",
                    "您知悉并同意：收费项目或收费标准的改变、调整是一种正常的商业行为，您不得因为收费项目或收费标准的改变、调整而要求福运进行赔偿或补偿。",
                    "9.2 用户因其个人原因造成账号资料保管不妥而导致个人信息数据被他人泄露或账号中虚拟财产、游戏道具被盗或损失的，恒远公司不承担任何责任。",
                    "9.免责条款",
                    "8.服务的中止与终止",
                    "但下列情况除外：",
                    "7.用户信息保护",
                    "6. 用户账号使用与保管",
                    "您知悉并同意：（1）在封号期间，您游戏账号中的游戏虚拟货币、游戏币、游戏装备及其他游戏虚拟道具可能都将无法使用；（2）如前述游戏虚拟货币、游戏币、游戏装备及其他游戏虚拟道具存在一定有效期，该有效期可能会在封号期间过期，您游戏账号解封后，您将无法使用该等已过期的游戏虚拟货币、游戏装备、游戏币及其他游戏虚拟道具。",
                    "您知悉并同意：如福运游戏依据本协议对您的游戏账号采取封号处理措施的，具体封号期间由福运游戏根据您违规行为情节而定。",
                    "用户账户福运游戏提供游戏账号注销功能情形下，如您需要注销游戏账号的，可按照该游戏官方提供的账号注销指引进行操作，并应保证满足游戏官方公布的有关游戏账号注销的相关条件，同时同意游戏官方公布的游戏账号注销协议和其他有关规则。同时也特别提示您，如您注销游戏账号的，该游戏账号下的相关游戏收益也将会被清除。据此，在您注销本游戏账号前请您确保已妥善处理该游戏账号下的游戏收益或相关的游戏收益已结清。一旦您注销本游戏账号，如届时该游戏账号下还存在游戏收益的（包括在本游戏使用期间已产生的及未来可能产生的游戏收益），恒远公司有权对该游戏账号下的全部游戏收益做清除处理，因此产生的后果由您自行承担。前述游戏收益包括但不限于：游戏会员权益、等级；与游戏角色成长升级相关的所有数据（包括但不限于经验值、荣誉值、声望值、称号等）；尚未使用的网络游戏虚拟货币、虚拟道具及其他虚拟物品（如钻石、游戏豆、鱼币、炮台、水晶、道具及其他等）；已经购买但未到期或未使用完的增值服务；已产生但未消耗完毕的其他游戏收益或未来预期的游戏收益等。",
                    "用户在福运游戏的游戏活动应遵守中华人民共和国法律、法规，遵守恒远公司的相关管理规定（包括但不限于管理办法、禁止性和限制性行为等），并自行承担因游戏活动直接或间接引起的一切法律责任。",
                    "恒远公司就用户的游戏的行为、活动、交易或利用福运游戏进行的非法活动不承担任何责任。",
                    "玩家之间利用本游戏从事违反犯罪行为，由其自行承担法律责任，与福运游戏运营商无关。本游戏反对进行赌博，禁止利用游戏结果进行线上线下的赌资结算。",
                    "5.账号注册和注销",
                    "4.用户基本权利和责任",
                    "3.权利声明",
                    "2.特殊规定",
                    "特别涉及免除或者限制恒远公司责任的免责条款，对用户的权利限制的条款，法律适用、争议解决方式的条款。",
                    "1.重要须知",
                    "用户服务协议User service agreement",
                    "隐私保护政策Privacy Protection Policy",
                    "如您为未成年人，请在家长或监护人的陪同下，阅读本《隐私政策》内容。请您认真阅读本政策，当您勾选、同意或使用本游戏服务时，即视为您已知晓本政策内容并同意签署本政策。",
                    "微信账号或游戏账号中的昵称、头像以及在福运游戏中的相关操作信息、游戏信息等信息（以下称该等信息。",
                    "1. 我们收集的信息",
                    "网络身份标识信息及个人常用设备信息",
                    "唯一标识、头像、昵称",
                    "登录状态、对战信息/状态、成就信息",
                    "实名身份信息（包括姓名、身份证号等信息）",
                    "您的设备ID、设备名称、设备类型和版本、系统版本、IP地址、设备识别符（如IMEI/Android ID/IDFA/OpenUDID/GUID/SIM卡IMSI、MAC地址）、应用ID、网络类型等信息。",
                    "需要您授权写入和读取您的外置储存器权限，用于读取与存储游戏数据、下载APK更新、帮助您储存与分享精彩瞬间。",
                    "您的游戏日志信息，例如登录日志、物品日志、游戏对局信息等",
                    "需要您授权写入和读取您的外置储存器权限，用于读取与存储游戏数据、下载APK更新、帮助您储存与分享精彩瞬间。",
                    "若您使用第三方渠道（例如：华为、OPPO、ViVO、小米、魅族、360、应用宝、百度、快手、抖音等渠道）下载并登录福运游戏，为了满足登录、支付、推送等功能，第三方渠道SDK服务商可能会收集您的存储、读取、实名信息、必要设备信息（如IMEI/Android ID/IDFA/OpenUDID/GUID/SIM卡IMSI、MAC地址）、网络相关信息、手机状态信息、运营商信息等个人信息，具体详情请参考各第三方渠道隐私政策。",
                    "我们会对游戏接入的涉及个人信息收集的SDK进行安全监测，以保护您的个人信息安全。",
                    "具体情况请见《福运游戏接入第三方SDK目录》。",
                    "充值记录、消费记录",
                    "文字、语音及其他方式与其他玩家进行互动",
                    "语音与其他游戏玩家互动",
                    "游戏会访问您的照片或存储文件、麦克风，为您提供截图保存、图片上传、语音聊天等功能",
                    "手机号码和密码",
                    "打电话权限",
                    "头像和问题反馈图片",
                    "相机权限",
                    "通讯录",
                    "您的地理位置信息",
                    "地理位置信息属于敏感信息",
                    "读取您的剪切板数据，包括组队ID、房间ID、邀请人ID等",
                    "信息的存储",
                    "信息存储的方式和期限",
                    "本地存储（例如利用APP进行数据缓存）、数据库和服务器日志",
                    "为提供福运游戏产品/服务之目的所必需的期限，如在您使用手机号码注册/登录后使用福运游戏相应的功能时，我们会在您提供且使用该功能期间，持续保存您的手机号码，以向您正常提供该功能。超出上述个人信息保存期限后，我们会将您的个人信息删除或匿名化处理。",
                    "信息存储的地域",
                    "产品或服务停止运营时的通知",
                    "信息安全",
                    "安全保护措施",
                    "安全事件处置措施",
                    "妥善保管游戏账户",
                    "我们如何使用信息",
                    "信息使用规则",
                    "告知变动目的后征得同意的方式",
                    "对外提供",
                    "为提升您的用户体验，我们可能需要向第三方合作伙伴等，分享已经匿名化或去标识化处理后的信息，要求其严格遵守我们关于数据隐私保护的措施与要求，包括但不限于根据数据保护协议、承诺书及相关数据处理政策进行处理，避免识别出个人身份，保障隐私安全。",
                    "您的权利",
                    "查询个人信息",
                    "更正个人信息",
                    "删除个人信息",
                    "注销账户的路径",
                    "停止运营",
                    "响应您的权利请求",
                    "请您理解并同意：对于您合理的请求，我们原则上不收取费用，但对多次重复、超出合理限度的请求，我们将视情况收取一定成本费用。对于需要过多技术手段、付出高额成本或存在其他显著的困难（例如，需要开发新系统或从根本上改变现行惯例）、给他人合法权益带来风险的请求，我们可能会予以拒绝。",
                    "请您充分知晓，以下情况可不响应您的查询、删除、更正、撤回授权、注销账户的请求：",
                    "根据相关法律法规的规定，若您是已满16周岁未满18周岁的未成年人，请您在使用我们的服务之前及提交您的个人信息之前获得您监护人的同意和指导。",
                    "《隐私政策》如何更新",
                    "联系我们",
                    "《福运游戏接入第三方SDK清单》（福运游戏接入第三方信息共享清单）",
                    "请您根据需要查看以下目录中列明的福运游戏产品接入的第三方SDK情况。您还可以通过SDK官方网站链接查看第三方SDK收集使用个人信息的规则。第三方SDK可能由于版本或功能升级等原因改变其个人信息收集处理规则，请以其公示的官方说明为准。",
                    "Push SDK 福运游戏各游戏产品接入的三方Push SDK说明",
                    "1. OPPO推送SDK",
                    "设备标识信息、网络信息、设备状态信息、应用使用信息",
                    "2. 华为推送SDK",
                    "应用标识信息、消息下发记录",
                    "3. VIVO推送SDK",
                    "设备标识信息、网络状态信息",
                    "4. 小米推送SDK",
                    "设备标识信息、设备设置信息、应用使用信息",
                    "5.苹果推送SDK",
                    "设备标识信息、网络信息、设备状态信息、应用使用信息",
                    "支付 SDK 福运游戏各游戏产品接入的三方支付SDK说明",
                    "1. 微信支付SDK",
                    "用户标识信息、网络IP地址、订单金额",
                    "2. 支付宝支付SDK",
                    "用户标识信息、网络IP地址、订单金额",
                    "3. 苹果支付SDK",
                    "用户标识信息、订单交易信息（苹果物品ID、折扣、物品数量）",
                    "其它三方 SDK 福运游戏各游戏产品接入的其它三方SDK说明",
                    "1. 腾讯广告SDK",
                    "如IDFA、OAID等设备标识符；如曝光、点击数据等广告数据；如系统语言、屏幕高宽、屏幕方向等设备信息",
                    "2. 高德地图",
                    "本机位置权限、设备标识信息、网络相关信息",
                    "3、腾讯buglySDK",
                    "手机设备Android id",
                    "4、腾讯语音SDK",
                    "手机麦克风权限",
                    "5、号码认证SDK",
                    "手机短信权限",
                    "6、HTTPDNS SDK",
                    "手机网络权限，并申请获取您的地理位置授权，读取收集标识码权限，采集您网络类型、网络名称及WIFI Mac地址",
                    "7、热云SDK",
                    "手机网络权限及读写SD卡权限",
                    "8、磁力引擎SDK",
                    "9、巨量引擎SDK",
                    "身体传感器",
                    "10、百度SDK",
                    "11、QuickSDK For Unity 3D",
                    "设备标识信息(Android如IMEI, Android ID)、获取安装列表",
                    "12、腾讯浏览服务 SDK",
                    "设备信息（操作系统版本、CPU类型、屏幕宽高高、屏幕方向、屏幕像素）、应用信息（宿主应用包名，版本号）",
                    "13、MSA SDK(网易易盾/移动安全联盟SDK)",
                    "设备制造商、设备型号、设备品牌、设备网络运营膏商名称、APP包名及签名信息、唯一设备识别码(OAID)或在对应用商店的APPID",
                    "com.aliyun(阿里云;阿里push;阿里推送;mPaaS;Aliyun)SDK");
        }
        else{
            // This phrase list matches the default-brand documents, just as the default branch of
            // getPrivacyGeneral does.
            Collections.addAll(list, "隐私保护政策", "概要", "如果您为未成年用户，请在监护人的陪同下阅读本政策内容", "请您认真阅读本政策，当您勾选、同意或使用本游戏服务时，即视为您已知晓本政策内容并同意签署本政策", "1.我们收集的信息", "网络身份标识信息及个人常用设备信息", "唯一标识、头像、昵称", "登录信息", "微信账号", "游戏账号中的昵称、头像以及在星辰游戏中的相关操作信息、游戏信息", "登录状态、对战信息/状态、成就信息", "实名身份信息", "（包括姓名、身份证号信息）", "设备ID、设备名称、设备类型和版本、系统版本、IP地址、设备识别符（如IMEI/Android ID/IDFA/OpenUDID/GUID/SIM卡IMSI、MAC地址）、应用ID、网络类型信息", "游戏日志信息，例如登录日志、物品日志、游戏对局信息", "外置储存器权限", "详见附件《星辰游戏接入第三方SDK清单》", "充值记录、消费记录", "游戏识别信息、硬件及操作系统信息、进程及游戏崩溃记录信息、应用列表和安装包信息", "通过文字、语音及其他方式与其他玩家进行互动", "通过语音与其他游戏玩家互动，通过截图向我们反馈问题和建议", "照片或SD卡存储文件、麦克风", "手机号码和密码", "手机短信读取权限", "通过电话快速联系游戏客服", "打电话权限", "提供头像和问题反馈图片上传", "相机权限", "向亲朋好友推荐游戏", "通讯录", "与附近的游戏玩家互动", "地理位置信息", "邀请朋友共同游戏的目的", "剪切板数据，包括组队ID、房间ID、邀请人ID", "根据相关法律法规及国家标准，以下情形中，我们可能会收集、使用您的相关个人信息无需征求您的授权同意", "实名认证信息，包括姓名、身份证号、手机号码", "2.信息的存储", "本地存储（例如利用APP进行数据缓存）、数据库和服务器日志", "手机号码", "3.信息安全", "4.我们如何使用信息", "5.对外提供", "账号信息、游戏记录、消费记录", "根据相关法律法规及国家标准，以下情形中，我们可能会共享、转让、公开披露个人信息无需事先征得您的授权同意", "6.您的权利", "您有权查询个人信息、删除个人信息、更正个人信息、撤回同意、注销账户等，详见以下内容。您知悉并理解，由于不同渠道设置会有不同，具体以您的游戏界面显示为准。若您无法自主操作，您也可以通过联系客服咨询和请求协助", "您注销账号的行为是不可逆的行为，一旦注销成功，星辰游戏将删除或匿名化有关您账户的信息，并保证这些信息不会泄露，同时您将无法使用此前关联该游戏账号的相关星辰游戏产品，因此请您谨慎操作", "7.变更", "8.未成年人保护", "9.联系我们", "附件：《星辰游戏接入第三方SDK清单》", "Push SDK 星辰游戏各游戏产品接入的三方Push SDK说明", "1. OPPO推送SDK", "设备标识信息、网络信息、设备状态信息、应用使用信息", "2. 华为推送SDK", "应用标识信息、消息下发记录", "3. VIVO推送SDK", "设备标识信息、网络状态信息", "4. 小米推送SDK", "设备标识信息、设备设置信息、应用使用信息", "5.苹果推送SDK", "设备标识信息、网络信息、设备状态信息、应用使用信息", "支付 SDK 星辰游戏各游戏产品接入的三方支付SDK说明", "1. 微信支付SDK", "用户标识信息、网络IP地址、订单金额", "2. 支付宝支付SDK", "用户标识信息、网络IP地址、订单金额", "3. 苹果支付SDK", "用户标识信息、订单交易信息（苹果物品ID、折扣、物品数量）", "其它三方 SDK 星辰游戏各游戏产品接入的其它三方SDK说明", "1.腾讯广告SDK", "如IDFA、OAID等设备标识符；如曝光、点击数据等广告数据；如系统语言、屏幕高宽、屏幕方向等设备信息", "2. 高德地图SDK", "本机位置权限、设备标识信息、网络相关信息", "3.腾讯buglySDK", "手机设备Android id、IMSI信息", "4.腾讯语音SDK", "手机麦克风权限", "5、瑞雪SDK", "①防沉迷及实名制游戏服务：姓名、身份证号；②账号注册、登录及绑定：设备信息、第三方账号信息、手机号、邮箱、剪贴板信息；③设备权限（特定服务）：相机权限、定位权限、相册权限、麦克风权限、通讯录权限、推送通知；④分享、广告监测及安全风控服务：读写外部存储器、设备唯一标识信息（IMEI）、Android ID、MAC地址、OAID、CAID、IDFA（需用户单独授权）、设备运行时的信息、APP信息", "6.号码认证SDK", "手机短信权限", "7.HTTPDNS SDK", "手机网络权限，并申请获取您的地理位置授权，读取收集标识码权限，采集您网络类型、网络名称及WIFI Mac地址、手机设备Android id", "8.热云SDK", "手机网络权限及读写SD卡权限", "9.腾讯浏览服务 SDK", "设备信息（操作系统版本、CPU类型、屏幕宽高、屏幕方向、屏幕像素）、应用信息（宿主应用包名，版本号）", "10.MSA SDK（网易易盾/移动安全联盟 SDK）", "设备制造商、设备型号、设备品牌、设备网络运营商名称、APP包名及签名信息、唯一设备识别码(OAID)或在对应应用商店的APPID", "11.数数科技SDK", "设备标识符（Android如IMEI、AndroidID、OAID、IMSI、ICCID、MEID，iOS如IDFV、IDFA），MAC地址，IP 地址，当前运行程序列表", "抖音联运SDK", "设备标识符（Android如IMEI、AndroidID、OAID、IMSI、ICCID、MEID，iOS如IDFV、IDFA），MAC地址，IP 地址，位置信息（如GPS、WLAN接入点、蓝牙和基站）");
        }
        //以协议文本初始化SpannableString对象
        SpannableString spannableString = new SpannableString(s);
        // Every occurrence of every phrase receives its own bold and black spans; overlapping or
        // repeated entries only add duplicate spans with no visible change.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String s2 = it.next().toString();
            int length = s2.length();
            List<Integer> idxs = getIdxs(s, s2);
            for(int i = 0;i < idxs.size();i++){
                int idx = idxs.get(i);
                //对TextView设置样式
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), idx, idx + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), idx, idx + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 首行提示文本内容，用户服务协议，隐私保护政策添加点击事件
     */
    private SpannableString getClickableSpan(){
        // The brand resource picks both the summary text here and which JSON file each link later
        // opens.
        String brand = (String) getResources().getText(R.string.brand);
        String s = getPrivacyGeneral(brand);
        SpannableString spannableString = new SpannableString(s);
        //添加用户服务协议点击事件
        List<Integer> idxs = getIdxs(s,"《用户服务协议》");
        for(int i = 0;i < idxs.size();i++){
            int idx = idxs.get(i);
            //对TextView下划线设置
            spannableString.setSpan(new UnderlineSpan(), idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //弹出《用户服务协议》内容
                    String privacyStr = getPrivacyStr(brand,0);
                    showPrivacyInfoDialog("用户服务协议",privacyStr);
                }
            }, idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link colour is set as a separate span after the ClickableSpan, so it sets the
            // title's colour independently of the ClickableSpan.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3366CC")), idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //添加隐私保护政策点击事件
        List<Integer> idxs1 = getIdxs(s,"《隐私保护政策》");
        for(int i = 0;i < idxs1.size();i++){
            int idx = idxs1.get(i);
            //对TextView下划线设置
            spannableString.setSpan(new UnderlineSpan(), idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //弹出《隐私保护政策》内容
                    String privacyStr = getPrivacyStr(brand,1);
                    // Same flow as the service-agreement link, with type 1 selecting the privacy
                    // document file.
                    showPrivacyInfoDialog("隐私保护政策",privacyStr);
                }
            }, idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3366CC")), idx, idx + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 添加ButtonView监听器
     * @param btn
     */
    private void setOnTouchListener(Button btn){
        // Only ACTION_DOWN and ACTION_UP start an animation; returning false leaves the event
        // unconsumed so the button's click listener still runs.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int type = event.getAction();
                if(type == MotionEvent.ACTION_DOWN)
                        btn_act(btn,type);
                if(type == MotionEvent.ACTION_UP)
                        btn_act(btn,type);
                return false;
            }
        });
    }

    /**
     * 按钮按下/抬起时的缩放动画
     * @param v
     * @param acttype
     */
    private void btn_act(View v,int acttype){
        // Press grows the view in five steps from 1.0 to 1.05 and release plays the same values in
        // reverse, so a full tap ends at normal size.
        float[] scalevalue = {1.0f, 1.01f, 1.02f, 1.03f, 1.04f, 1.05f};
        if (acttype == MotionEvent.ACTION_UP) {
            scalevalue = new float[]{1.05f, 1.04f, 1.03f, 1.02f, 1.01f, 1.0f};
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleX", scalevalue);
        ObjectAnimator ob = ObjectAnimator.ofFloat(v, "scaleY", scalevalue);
        animatorSet.playTogether(oa, ob);
        // Both axes share one 30 ms set, so each press or release completes almost instantly and X
        // and Y stay in step.
        animatorSet.setDuration(30);
        animatorSet.start();
    }

    /**
     *  判断assets指定目录下是否存在该文件
     */
    private boolean isFileExists(String fileName,String fPath){
        // Checks only the direct entries of fPath, comparing each name with the trimmed fileName;
        // subdirectories are not searched.
        AssetManager assetManager = this.getAssets();

        boolean blnIsFileExist = false;

        try
        {
            // An IOException while listing is swallowed and the method reports false, so
            // getPrivacyStr falls back to the parent directory path.
            String[] files = assetManager.list(fPath);
            for(int i=0;i<files.length;i++)
            {
                if(files[i].equals(fileName.trim()))
                {
                    blnIsFileExist = true;
                    break;
                }
            }

        }
        catch(IOException e)
        {
        }
        return blnIsFileExist;
    }
}
