/*
 * Records voice from the microphone into an AMR narrow-band file, one recording at a time, kept in
 * the static recorder. startRecord always calls stopRecord first, so a second start ends the
 * earlier file before the next begins. stopRecord finishes the file and frees the recorder.
 */
package com.pridarel.utils;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * 语音消息录音：用 MediaRecorder 把麦克风录成 AMR 文件。
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";

    /** The recorder while recording, null otherwise. */
    static MediaRecorder recorder = null;

    /**
     * Records the microphone into filename. A recording still running is stopped first; a
     * recorder that fails to start is released and leaves nothing recording.
     */
    public static void startRecord(String filename) {
        stopRecord();
        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs this order: audio source, output format, encoder, output file,
            // then prepare and start. Out of order it throws IllegalStateException, which the
            // catch turns into a release.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(filename);
            r.prepare();
            r.start();
            // The recorder is stored only after start succeeds, so stopRecord never meets one that
            // is half set up.
            recorder = r;
        } catch (Exception e) {
            Log.e(TAG, "startRecord failed: " + filename, e);
            r.release();
        }
    }

    /** Ends and releases the recording; does nothing when nothing is recording. */
    public static void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() 紧跟 start() 时没有数据会抛异常，文件无效但录音仍要释放
            Log.e(TAG, "stopRecord failed", e);
        }
        // Release runs whether or not stop threw.
        recorder.release();
        recorder = null;
    }
}
