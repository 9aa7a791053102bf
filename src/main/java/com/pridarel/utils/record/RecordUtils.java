/*
 * Static bridge between RecordHelper and the bound RecordService. It holds the service reference,
 * set when the binding connects, and the listener, set in RecordHelper.init. Control calls check
 * that the service exists and check its running state, so they do nothing before binding, and
 * event posts are dropped while no listener is set. Starting without consent launches the system
 * capture prompt. Its result returns through RecordHelper.onActivityResult to setResultData, which
 * starts recording.
 */
package com.pridarel.utils.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RecordUtils {

    private static RecordService recordService;
    private static RecordListener recordListener;

    public static void setRecordService(RecordService rs) {
        recordService = rs;
    }

    public static void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public static void setResultData(Intent data) {
        // Ignored while recording, so a late consent result cannot restart a capture that is
        // already running.
        if (recordService != null && !recordService.isRunning()) {
            recordService.setResultData(data);
            recordService.startRecord();
        }
    }

    /**
     * With consent already held, the service starts at once; otherwise the system prompt is
     * launched, and recording begins only when its result arrives. If no projection manager is
     * available, the call ends without posting any event.
     */
    public static void startRecord() {
        if (recordService != null && !recordService.isRunning()) {
            if (!recordService.isReady()) {
                // 请求录屏授权
                MediaProjectionManager mProjectionManager = (MediaProjectionManager) Cocos2dxHelper.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mProjectionManager != null) {
                    Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
                    PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
                    // Launches the prompt only if some activity can handle it; otherwise reports
                    // the same error as a refused consent.
                    if (packageManager.resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        Cocos2dxHelper.getActivity().startActivityForResult(captureIntent, REQUEST_CODE_RECORD);
                    } else {
                        postErrorRecord("授权失败，无法录屏");
                    }
                }
            } else {
                recordService.startRecord();
            }
        }
    }

    public static void stopRecord(String msg) {
        if (recordService != null && recordService.isRunning()) {
            recordService.stopRecord(msg);
        }
    }

    /**
     * Acts only while recording; setPause itself ignores a repeated pause or resume.
     */
    public static void pauseRecord() {
        if (recordService != null && recordService.isRunning()) {
            recordService.setPause(true);
        }
    }

    public static void resumeRecord() {
        if (recordService != null && recordService.isRunning()) {
            recordService.setPause(false);
        }
    }

    /**
     * Each post method forwards one event to the listener and is silently dropped when no listener
     * is set.
     */
    public static void postErrorRecord(String msg) {
        if (recordListener != null) {
            recordListener.onError(msg);
        }
    }

    public static void postStartRecord() {
        if (recordListener != null) {
            recordListener.onStartRecord();
        }
    }

    public static void postStopRecord(String msg) {
        if (recordListener != null) {
            recordListener.onStopRecord(msg);
        }
    }

    public static void postRecording(int time) {
        if (recordListener != null) {
            recordListener.onRecording(time);
        }
    }

    public static void postPauseRecord() {
        if (recordListener != null) {
            recordListener.onPauseRecord();
        }
    }

    public static void postResumeRecord() {
        if (recordListener != null) {
            recordListener.onResumeRecord();
        }
    }

    /**
     * Must match the code that RecordHelper.onActivityResult checks, since the consent result is
     * identified by it.
     */
    static final int REQUEST_CODE_RECORD = 20001;


    /**
     * Implemented by RecordHelper's listener, which turns each event into a result code and
     * message for the script callback.
     */
    public interface RecordListener {
        /**
         * 录屏错误
         */
        void onError(String msg);

        /**
         * 开启录屏
         */
        void onStartRecord();

        /**
         * 停止录屏
         * @param msg 停止录屏原因
         */
        void onStopRecord(String msg);

        /**
         * 录屏中
         * @param time 当前录屏时间
         */
        void onRecording(int time);

        /**
         * 暂停录屏
         */
        void onPauseRecord();

        /**
         * 恢复录屏
         */
        void onResumeRecord();
    }
}
