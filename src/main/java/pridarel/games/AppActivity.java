/*
 * The main game activity forwards each lifecycle step and system callback to the helper modules in
 * a fixed order. On create it sets up the native bridge and statistics and reads any notification
 * tap. On every resume it updates statistics and requests a position. Result callbacks are fanned
 * out to every helper that may have started the request.
 */
package pridarel.games;

import android.content.Intent;
import android.os.Bundle;

import com.pridarel.api.GameBaseActivity;
import com.pridarel.api.NativeHelper;
import com.pridarel.ext.StatHelper;
import com.pridarel.jxmj.BuildConfig;
import com.pridarel.utils.GpsUtil;
import com.pridarel.utils.ImagePackHelper;
import com.pridarel.utils.LocalNotificationUtil;
import com.pridarel.utils.PermissionHelper;
import com.pridarel.utils.record.RecordHelper;

/**
 * 游戏主Activity：开屏页在用户同意隐私协议后启动，把生命周期与回调结果交给各模块
 */
public class AppActivity extends GameBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is initialised first, before the statistics and notification calls below run.
        NativeHelper.init(this);
        StatHelper.onMainCreate(this);
        // 只有同意隐私协议后才会进入游戏
        StatHelper.InitOnPrivacyAgree(this, BuildConfig.FLAVOR);
        // A notification tap that launched the activity arrives in the launch intent; later taps
        // come through onNewIntent instead.
        LocalNotificationUtil.readClickMsg(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.onResume(this);
        // Runs on every resume, including the first one right after onCreate.
        GpsUtil.requestPosition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.onPause(this);
    }

    /**
     * The new intent replaces the old one, so getScheme sees the URI it carries.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        StatHelper.onNewIntent(this, intent);
        LocalNotificationUtil.readClickMsg(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StatHelper.onActivityResult(requestCode, resultCode, data);
        // Every helper receives every result, so each one must ignore request codes it did not
        // issue.
        RecordHelper.onActivityResult(requestCode, resultCode, data);
        ImagePackHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
