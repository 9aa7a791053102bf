/*
 * Builds an Android share intent aimed at fixed activities of the com.tencent.mm package and
 * reports the outcome to script code as a JSON status string. shareBySystem drives the flow: it
 * resets the static errorCode, turns a JSON array of image file paths into media-store content
 * URIs, picks the single-target or timeline intent by shareType, starts it, and two seconds later
 * posts the status on the Cocos2d-x GL thread. errorCode is static, so every call reads and writes
 * the same value.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pridarel.api.NativeHelper;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareBySystemUtil {
    private static final String TAG = "ShareBySystemUtil";
    /**
     * Starts at -1, is reset to 0 at the start of each shareBySystem call, and is set to 101 when
     * an image fails to convert. It is read once, right after startActivity, to build the callback
     * status.
     */
    private static int errorCode = -1;

    private static final String SHARE_TYPE_TEXT = "text/*";
    private static final String SHARE_TYPE_IMAGE = "image/*";

    /**
     * Decodes the file, re-encodes it through ImageUtil.bmpToByteArray, decodes those bytes again,
     * and inserts the resulting bitmap into the device image store. The returned URI string is
     * parsed into a Uri. Any exception, such as a null bitmap from an unreadable path, leaves the
     * result null and sets errorCode to 101.
     */
    public static Uri getShareUriByPath(Context ctx,String path){
        Uri ret = null;
        try {
            Bitmap originalImg = BitmapFactory.decodeFile(path);
            byte[] bitmapByte = ImageUtil.bmpToByteArray(originalImg,32768,true);
            Bitmap reducedImg = BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length);
            // The original bitmap is recycled once the reduced copy exists; only reducedImg is
            // used after this point.
            originalImg.recycle();

            String insertouturi = MediaStore.Images.Media.insertImage(ctx.getContentResolver(),reducedImg,null,null);
            ret = Uri.parse(insertouturi);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 101;
        }
        return ret;
    }

    /**
     * Returns an empty list for null input, empty input or malformed JSON. Entries whose
     * conversion fails are dropped, so the list can be shorter than the array. Example:
     * ["a.png","b.png"] with b unreadable yields one URI and leaves errorCode at 101.
     */
    private static ArrayList<Uri> getImgPathsByJson(Activity a,final String imgPathJson){
        ArrayList<Uri> ret = new ArrayList<>();
        if(imgPathJson == null || "".equals(imgPathJson)) return ret;
        try {
            Log.i("zqdebug","imgPathJson===="+imgPathJson);
            JSONArray imgPathsJson = new JSONArray(imgPathJson);

            for(int i = 0; i < imgPathsJson.length(); i ++){
                Uri valuableUri = getShareUriByPath(a, (String) imgPathsJson.get(i));
                if(valuableUri != null){
                    ret.add(valuableUri);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  ret;
    }

    private static Intent getShareWechatFriendIntent(Activity a,final String shareText,Uri uri){
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

        intent.setClassName(comp.getPackageName(), comp.getClassName());
        //分享文字的时候，设置type为"text/*"
        if(shareText!= null && !"".equals(shareText)){
            intent.setType(SHARE_TYPE_TEXT);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra("Kdescription",shareText);
        }else{
            intent.setType(SHARE_TYPE_IMAGE);
            if(uri == null) return null;
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return intent;
    }

    private static Intent getShareWechatLineIntent(Activity a,final String shareText,ArrayList<Uri> uris){
        if(uris == null || uris.size() < 1){
            Log.e(TAG,"ShareWechatLineIntent imgs size < 1");
            return null;
        }
        Intent intent;
        if(uris.size() > 1){
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }else{
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        if(shareText!= null && !"".equals(shareText)){
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra("Kdescription",shareText);
        }

        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setType(SHARE_TYPE_IMAGE);

        return intent;
    }

    /**
     * shareType 0 targets the single-recipient activity with only the first image, and 1 targets
     * the timeline activity with all images. Any other value leaves the intent null, which reports
     * status -1 immediately without starting anything.
     */
    public static void shareBySystem(final Activity a,final int shareType,final String shareText,final String imgPathJson,final String callback) {
        errorCode = 0;

        ArrayList<Uri> imgs = getImgPathsByJson(a,imgPathJson);

        Intent intent = null;
        switch (shareType){
            case 0:
                intent = getShareWechatFriendIntent(a,shareText,imgs!= null && imgs.size() > 0 ? imgs.get(0) : null);
                break;
            case 1:
                intent = getShareWechatLineIntent(a,shareText,imgs);
                break;
        }
        if(intent == null){
            NativeHelper.callback2JS(callback, "{\"status\":-1 }");
            return;
        }
        a.startActivity(intent);
        // Captured right after startActivity, so the status reflects only image-conversion errors
        // (0 or 101), not anything reported back by the started activity.
        final String retStr = "{\"status\":" + ShareBySystemUtil.errorCode + "}";
        //延迟2秒后在GL线程回调分享结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeHelper.callback2JS(callback, retStr);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
