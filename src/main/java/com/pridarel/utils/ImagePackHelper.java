/*
 * Runs one image pick. callImagePicker stores the script callback and starts the chooser. The game
 * activity must forward onActivityResult here; that call resolves the picked content Uri to a file
 * path, answers the callback once, then clears it. Only one pick is tracked, so a second call
 * overwrites the first one's callback.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 从系统相册选一张图片，把文件路径回调给脚本。
 */
public class ImagePackHelper {
    private static final String TAG = "ImagePackHelper";
    /**
     * Marks the picker's result among the activity's results, so it must differ from other request
     * codes the activity uses.
     */
    static final int REQUEST_CODE_PICK_IMAGE = 20002;

    /** The script callback of the pick in progress. */
    private static String pickCallback;

    /** Opens the system picker for one image from the game activity; msg is the chooser's title. */
    public static void callImagePicker(String msg, String callback) {
        pickCallback = callback;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Cocos2dxHelper.getActivity().startActivityForResult(Intent.createChooser(pick, msg), REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Passed on by the game activity's onActivityResult; other request codes are ignored. Sends
     * the picked file's path to the callback, "" when cancelled or when the path can't be found.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_IMAGE) {
            return;
        }
        String path = null;
        // A cancel or empty result leaves path null, which is sent as "".
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The path comes from the _data column, which can be null for some providers; that
            // also yields "".
            path = ImageUtil.getFilePathByContentResolver(Cocos2dxHelper.getActivity(), data.getData());
        }
        Log.i(TAG, "picked image: " + path);
        NativeHelper.callback2JS(pickCallback, path == null ? "" : path);
        // Cleared so the callback is answered at most once per pick.
        pickCallback = null;
    }
}
