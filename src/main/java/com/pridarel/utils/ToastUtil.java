/*
 * Shows Android toasts while keeping only the latest one created here: each show method cancels
 * the stored static toast before making and storing a new one. The duration-based showToast
 * overloads hop to the main looper through a static Handler and lock synObj around the
 * cancel-and-replace step. showToastCenter and showImageToast do the same swap directly on the
 * calling thread.
 */
package com.pridarel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Toast信息提示工具类
 */
public class ToastUtil {
	/** 短时显示 */
	private static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	/** 长时间显示 */
	public static int LENGTH_LONG = Toast.LENGTH_LONG;

	/** Toast信息提示 */
	private static Toast toast = null;

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
	 * showToast.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private static Object synObj = new Object();

	/** 短时间显示Toast */
	public static void showToastS(final Context act, final CharSequence msg) {
		showToast(act, msg, LENGTH_SHORT);
	}
	
	public static void showToast(final Context act, final CharSequence msg) {
		showToast(act,msg,LENGTH_LONG);
	}

	/** 取消当前的Toast */
	public static void cancelCurrentToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/** 按指定时长在主线程显示Toast */
	public static void showToast(final Context act, final CharSequence msg, final int len) {
		// The extra thread only posts to the handler. Cancelling, creating and showing the toast
		// all happen later on the main thread, so the toast appears asynchronously after this
		// method returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							cancelCurrentToast();
							toast = Toast.makeText(act, msg, len);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showToastCenter(Context context, CharSequence text, int duration) {
		cancelCurrentToast();
		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showImageToast(Context context, int ImageResourceId, CharSequence text, int duration) {
		cancelCurrentToast();
		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The toast's default view is moved into a new LinearLayout after the image. With the
		// layout's default horizontal orientation, the image appears to the left of the text.
		View view = toast.getView();
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(ImageResourceId);
		LinearLayout toastView = new LinearLayout(context);
		toastView.addView(imageView);
		toastView.addView(view);
		toast.setView(toastView);
		toast.show();
	}
}
