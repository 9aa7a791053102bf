/*
 * Bound service that owns the screen-capture pipeline: a MediaProjection mirrors the screen into a
 * VirtualDisplay, whose surface feeds a MediaRecorder that writes an MP4 file. startRecord
 * prepares the recorder, creates the display and starts a one-second tick on the main looper.
 * handleMessage counts seconds, reports progress and stops on low storage or when the maximum time
 * is reached. stopRecord tears everything down, then either deletes a recording shorter than the
 * minimum or registers it in the media store. Size, rate, time limits and file name come from
 * RecordHelper's static fields, and every event is reported through RecordUtils.
 */
package com.pridarel.utils.record;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RecordService extends Service implements Handler.Callback {

    private MediaProjectionManager mProjectionManager = null;
    private MediaProjection mMediaProjection = null;
    private MediaRecorder mMediaRecorder = null;
    private VirtualDisplay mVirtualDisplay = null;
    private Intent mResultData;
    private Handler mHandler = null;
    /**
     * Each tick schedules the next one while recording continues.
     */
    private static final int MSG_TYPE_COUNT_DOWN = 100; //每秒计时
    private boolean _isRuning = false;
    String _outPath;
    /**
     * Seconds recorded so far, counted by ticks, so paused time is not included; reset to zero
     * after each stop.
     */
    private int _curRecordTime = 0;
    private boolean _isPause = false;

    /**
     * Both are needed before a start. stopRecord clears the projection, so after a stop this
     * returns false and RecordUtils asks for consent again.
     */
    public boolean isReady(){
        return mMediaProjection != null && mResultData != null;
    }

    /**
     * 获得sd卡剩余容量，即可用大小
     */
    public static long getSDFreeMemory() {
        // Returns available blocks times block size in bytes, or 0 when storage is not mounted or
        // the query fails; a result of 0 makes the next tick stop the recording for low space.
        try {
            // 判断sd卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File pathFile = Environment.getExternalStorageDirectory();
                StatFs fs = new StatFs(pathFile.getPath());
                // 获取单个数据块的大小(Byte)
                long blockSize = fs.getBlockSize();
                long blockNums = fs.getAvailableBlocks();
                return blockNums * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 扫描视频
     *
     * @param videoTime 视频时长(秒)
     */
    public static Uri fileScanVideo(Context con, String filePath, int width, int height, int videoTime) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        Uri uri = null;
        String mimeType = "video/mp4";
        long dateTaken = System.currentTimeMillis();
        long fileLength = file.length();
        String title = file.getName();
        ContentValues values = new ContentValues(11);
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, videoTime * 1000);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.SIZE, fileLength);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        ContentResolver cr = con.getContentResolver();
        if (cr != null) {
            try {
                uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uri == null) {
            MediaScannerConnection.scanFile(con,
                    new String[]{filePath}, new String[]{"video/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        }
        return uri;
    }

    /**
     * Ignores a request that matches the current state or arrives when there is no recorder.
     * Pausing removes the pending tick before pausing the recorder, so paused time is not counted.
     */
    public void setPause(boolean isPause) {
        if (_isPause == isPause) {
            return;
        }
        if (mMediaRecorder == null) {
            return;
        }
        if (_isPause) {
            _isPause = false;
            mMediaRecorder.resume();
            // Pausing removed the pending tick, so resuming must start the tick again.
            mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
            RecordUtils.postResumeRecord();
        } else {
            _isPause = true;
            mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
            mMediaRecorder.pause();
            RecordUtils.postPauseRecord();
        }
    }

    /**
     * Deletes the path only if it is a regular file; a missing path is ignored.
     */
    public void deleteSDFile(String filePath) {
        File file = new File(filePath);
        // 如果是文件
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Returned from onBind so a client in the same process can call this service directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    public RecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TYPE_COUNT_DOWN) {
            if (_isPause) {
                return true;
            }
            long free = getSDFreeMemory() / (1024 * 1024);
            if (free < 4) { //小于4M
                stopRecord("存储空间不足");
                _curRecordTime = 0;
                return true;
            }
            // With the default maximum of 120, ticks 1 to 119 report progress and schedule the
            // next tick, and tick 120 stops the recording.
            _curRecordTime = _curRecordTime + 1;
            if (_curRecordTime < RecordHelper.maxRecordTime) {
                RecordUtils.postRecording(_curRecordTime);
                mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
            } else {
                stopRecord("录制已达最大时长");
                _curRecordTime = 0;
            }
        }
        return true;
    }

    /**
     * Does nothing unless recording. The recorder is stopped and released before the display and
     * projection, and the projection is cleared, so the next start must get a new one. Pending
     * ticks are removed so none fires after the stop. With the default minimum of 2, a stop after
     * 1 second deletes the file and reports an error instead of a stop.
     */
    public void stopRecord(String msg) {
        if (!_isRuning) {
            return;
        }
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mVirtualDisplay.release();
        mMediaProjection.stop();
        _isRuning = false;
        mMediaProjection = null;
        mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
        if (_curRecordTime < RecordHelper.minRecordTime) {
            deleteSDFile(_outPath);
            RecordUtils.postErrorRecord("录像时长过短");
        } else {
            fileScanVideo(Cocos2dxHelper.getActivity(), _outPath, RecordHelper.screenWidth, RecordHelper.screenHeight, _curRecordTime);
            RecordUtils.postStopRecord(msg);
        }
        _curRecordTime = 0;
    }

    public boolean isRunning() {
        return _isRuning;
    }

    /**
     * RecordHelper.onActivityResult reaches this only for RESULT_OK, so that code is passed along
     * with the consent data.
     */
    public void setResultData(Intent mResultData) {
        this.mResultData = mResultData;
        mProjectionManager = (MediaProjectionManager) Cocos2dxHelper.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mProjectionManager != null) {
            mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData);
        }
    }

    /**
     * Returns false when already running or when the recorder cannot be prepared. The recorder
     * must be prepared before the virtual display is created, because the display draws into the
     * recorder's surface. Recording starts only after both exist.
     */
    public boolean startRecord() {
        if (isRunning()) {
            Log.i("RecordHelper", "正在录制中");
            return false;
        }
        if (mHandler == null) {
            // Created lazily on the main looper with this service as callback, so ticks are
            // handled in handleMessage.
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        if (mMediaProjection == null) {
            // Rebuilds the projection from the stored consent data when an earlier stop cleared
            // it.
            mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData);
        }
        if (!setUpMediaRecorder()) {
            return false;
        }
        createVirtualDisplay();
        mMediaRecorder.start();
        RecordUtils.postStartRecord();
        // The first tick fires one second after start, so the first progress report is 1.
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
        _isRuning = true;
        return true;
    }

    /**
     * The output path is computed only when a new recorder is created, from RecordHelper.fileName
     * under the wlgamecache folder of external storage. The setters follow MediaRecorder's
     * required order: sources, then output format, then output file and encoders, then size and
     * rate, with prepare last. If prepare fails, the error goes straight to the script callback
     * rather than through the listener, and the recorder is released.
     */
    private boolean setUpMediaRecorder() {
        if (mMediaRecorder == null) {
            _outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wlgamecache/" + RecordHelper.fileName;
            mMediaRecorder = new MediaRecorder();
        }
        if (RecordHelper.isSaveAudio) {    
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(_outPath);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (RecordHelper.isSaveAudio) {    
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        mMediaRecorder.setVideoEncodingBitRate((int) (RecordHelper.screenWidth * RecordHelper.screenHeight * RecordHelper.videoBitRate));
        mMediaRecorder.setVideoSize(RecordHelper.screenWidth, RecordHelper.screenHeight);
        mMediaRecorder.setVideoFrameRate(RecordHelper.videoFrameRate);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            RecordHelper.callbackMsg(RecordHelper.CB_ERROR, "设置录屏参数失败！");
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
        return true;
    }

    private void createVirtualDisplay() {
        // Capture needs a callback registered first: on Android 14+ for a target of 34+, under Robolectric always.
        mMediaProjection.registerCallback(new MediaProjection.Callback() { }, mHandler);
        // Display size and dpi come from RecordHelper, and auto-mirror copies the default display
        // into the recorder's input surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("WLGame",
                RecordHelper.screenWidth, RecordHelper.screenHeight, RecordHelper.screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
    }
}
