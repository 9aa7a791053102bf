/*
 * Exposes screen recording to the Cocos2d-x script layer: the script calls init, then startRecord
 * with a JSON config, and later pauseRecord, resumeRecord or endRecord. Parsed settings go into
 * public static fields, which RecordService reads when it sets up the recorder and the virtual
 * display. Commands pass through RecordUtils to the bound RecordService. Every recording event
 * comes back through recordListener, which turns it into a JSON message for the script callback.
 * The host activity must forward onActivityResult here so the screen-capture consent result
 * reaches the service.
 */
package com.pridarel.utils.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class RecordHelper {
    private static final String TAG = "RecordHelper";
    /**
     * Result codes sent as the "result" field of each callback message; no code uses 4.
     */
    public static final int CB_STOP_RECORD = 0;
    public static final int CB_START_RECORD = 1;
    public static final int CB_PAUSE_RECORD = 2;
    public static final int CB_RESUME_RECORD = 3;
    public static final int CB_RECORDING = 5;
    public static final int CB_ERROR = -1;

    private static RecordHelper _instance = null;

    public static String fileName = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenDpi = 0;
    public static int videoFrameRate = 30;
    public static int minRecordTime = 2;
    public static int maxRecordTime = 2 * 60;
    /**
     * Multiplied by the video width and height to give the encoder bit rate in bits per second, so
     * 3.6 at 1080x1920 gives 7,464,960.
     */
    public static double videoBitRate = 3.6f;
    public static boolean isSaveAudio = true;

    private static ServiceConnection mServiceConnection;
    private static boolean isInit = false;

    /**
     * Lazily creates a single instance; every other member is static, so the instance carries no
     * state.
     */
    public static RecordHelper getInstance() {
        if (_instance == null) {
            _instance = new RecordHelper();
        }
        return _instance;
    }

    /**
     * MediaProjection screen capture exists from API 21 (Lollipop); below that, startRecord
     * returns without sending any callback.
     */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static String _callbackStr = "";

    public static void setCallback(String callback) {
        _callbackStr = callback;
    }

    /**
     * 发送消息到js层
     */
    public static void callbackMsg(int result, String msg) {
        if (!TextUtils.isEmpty(_callbackStr)) {
            // The message is inserted as is, so progress time 12 yields {"result":5,"msg":"12"};
            // with no callback name set, nothing is sent.
            String json = String.format("{\"result\":%d,\"msg\":\"%s\"}", result, msg);
            NativeHelper.callback2JS(_callbackStr, json);
        }
    }

    /**
     * Runs once, and later calls are ignored even when they pass a different callback name. The
     * service reaches RecordUtils only when the binding connects asynchronously, so RecordUtils
     * drops any command issued before then.
     */
    public static void init(String callback) {
        if (isInit) {
            return;
        }
        _callbackStr = callback;
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected ----------");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is the service's own RecordBinder, so the cast gives the same
                // in-process service object.
                RecordService recordService = ((RecordService.RecordBinder) binder).getRecordService();
                RecordUtils.setRecordService(recordService);
                Log.i(TAG, "onServiceConnected ----------");
            }
        };
        final Intent intent = new Intent(Cocos2dxHelper.getActivity(), RecordService.class);
        Cocos2dxHelper.getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        RecordUtils.setRecordListener(recordListener);
        isInit = true;
    }

    /**
     * Only "filename" is required: if it is missing, getString throws, and the exception is
     * reported as an error and ends the call. Other keys fall back to the defaults shown, and
     * width, height and dpi default to the default display's metrics. The fields must be set
     * before RecordUtils.startRecord because the service reads them when it prepares the recorder.
     */
    public static void startRecord(final String params) {
        if (!isSupport()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            fileName = jsonObject.getString("filename");
            videoBitRate = jsonObject.optDouble("bitRate", 3.6d);
            videoFrameRate = jsonObject.optInt("frameRate", 30);
            maxRecordTime = jsonObject.optInt("maxRecordTime", 2 * 60);
            minRecordTime = jsonObject.optInt("minRecordTime", 2);
            Display display = Cocos2dxHelper.getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = jsonObject.optInt("screenWidth", metrics.widthPixels);
            screenHeight = jsonObject.optInt("screenHeight", metrics.heightPixels);
            screenDpi = jsonObject.optInt("screenDpi", metrics.densityDpi);
            isSaveAudio = jsonObject.optBoolean("isAudio", true);

        } catch (Exception e) {
            e.printStackTrace();
            RecordUtils.postErrorRecord("传入参数异常");
            return;
        }

        RecordUtils.startRecord();
    }

    public static void pauseRecord() {
        RecordUtils.pauseRecord();
    }

    public static void resumeRecord() {
        RecordUtils.resumeRecord();
    }

    public static void endRecord() {
        RecordUtils.stopRecord("");
    }

    /**
     * Maps each service event to a result code and a message for the script callback; error events
     * are passed on without being logged.
     */
    private static RecordUtils.RecordListener recordListener = new RecordUtils.RecordListener() {

        @Override
        public void onStartRecord() {
            Log.i(TAG, "RecordListener --- 开始录屏");
            callbackMsg(CB_START_RECORD, "开始录屏");
        }

        @Override
        public void onRecording(int time) {
            Log.i(TAG, "RecordListener --- 录制中，时长:" + time + " 秒");
            callbackMsg(CB_RECORDING, "" + time);
        }

        @Override
        public void onPauseRecord() {
            Log.i(TAG, "RecordListener --- 暂停录屏");
            callbackMsg(CB_PAUSE_RECORD, "暂停录屏");
        }

        @Override
        public void onResumeRecord() {
            Log.i(TAG, "RecordListener --- 恢复录屏");
            callbackMsg(CB_RESUME_RECORD, "恢复录屏");
        }

        @Override
        public void onStopRecord(String msg) {
            Log.i(TAG, "RecordListener --- 停止录屏");
            callbackMsg(CB_STOP_RECORD, msg);
        }

        @Override
        public void onError(String msg) {
            callbackMsg(CB_ERROR, msg);
        }
    };

    /**
     * 需在主activity的onActivityResult方法中调用
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes, so the activity can forward every result. When
        // consent is granted, the data goes to the service, which then starts recording; a refusal
        // is reported as an error.
        if (requestCode == RecordUtils.REQUEST_CODE_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    RecordUtils.setResultData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    RecordUtils.postErrorRecord("录屏失败");
                }
            } else {
                Log.i(TAG, "录屏失败");
                RecordUtils.postErrorRecord("授权失败，无法录屏");
            }
        }
    }
}
