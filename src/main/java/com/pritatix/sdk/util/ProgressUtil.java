/*
 * Shows and hides modal progress dialogs from anywhere in the SDK through static slots. ppd holds
 * a platform ProgressDialog, pd holds the CustomProgressDialog shared by
 * show(Activity,String,...), showTip and showTipSupportCancelable, and pd_payTip and pd_wechatPay
 * each have their own show/dismiss pair. Every show method first rejects a null, finishing or
 * destroyed activity. It then builds a dialog only when its slot is empty or that dialog is no
 * longer showing, so a call made while one is visible is ignored and the old message stays. Each
 * show also records the activity in reference, which the dismiss methods pass to
 * PhoneUtil.setFullScreen after hiding their dialog.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;

import com.pritatix.sdk.view.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressUtil {

	/**
	 * Shared by three show methods: whichever runs while nothing is showing decides the message
	 * and the cancel behaviour until dismiss() clears the slot.
	 */
	private static CustomProgressDialog pd;
	private static CustomProgressDialog pd_payTip;
	private static CustomProgressDialog pd_wechatPay;
	private static ProgressDialog ppd;
	/**
	 * Last activity passed to any show method, held weakly so a stored dialog slot does not keep a
	 * closed activity reachable; only the dismiss methods read it.
	 */
	private static WeakReference<Activity> reference;

	public static int TOP = Gravity.TOP ;
	public static int BOTTOM = Gravity.BOTTOM ;

	public static void show(Activity context, String title,
							String message, OnCancelListener cancelListener) {
		if(isDestroyed(context)){
			return;
		}
		// Replaced on every call, so after dialogs from two activities the dismiss methods restore
		// full screen only on the later one.
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		// A dialog that is still showing is left as it is, and the title, message and listener
		// from this call are dropped.
		if (ppd == null || !ppd.isShowing()) {
			ppd = new ProgressDialog(activity);
			ppd.setOwnerActivity(activity);
			ppd.setTitle(title);
			ppd.setMessage(message);
			ppd.setCancelable(true);
			ppd.setOnCancelListener(cancelListener);
			ppd.show();
		}
	}


	public static void show(Activity context,int pos, String message,
							OnCancelListener cancelListener) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (ppd == null || !ppd.isShowing()) {
			// Looks up the style by name at runtime; getResId returns 0 when the app package has
			// no such style.
			int themeResId = ResUtil.getResId(activity,"style","CustomDialog");
			ppd = new ProgressDialog(activity,themeResId);
			ppd.setOwnerActivity(activity);
			ppd.setMessage(message);
			ppd.setCancelable(true);
			// Places the dialog window by gravity, e.g. passing TOP pins it to the top edge
			// instead of the centre.
			Window window = ppd.getWindow();
			window.setGravity(pos);
			ppd.setOnCancelListener(cancelListener);
			ppd.show();
		}
	}

	public static void show(Activity context, String message,
							OnCancelListener cancelListener) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (pd == null || !pd.isShowing()) {
			pd = new CustomProgressDialog(activity);
			pd.setOwnerActivity(activity);
			pd.setMessage(message);
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
			pd.show();
		}
	}

	public static void showTip(Activity context, String message) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (pd == null || !pd.isShowing()) {
			pd = new CustomProgressDialog(activity);
			pd.setOwnerActivity(activity);
			pd.setMessage(message);
			// Neither the back key nor outside taps close this dialog, so it stays until dismiss()
			// is called.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	/**
	 * 展示一个进度弹窗
	 * @param context
	 * @param message 进度文字描述
	 * @param cancelable  是否可以取消，设置点击屏幕其他位置是否能取消
	 */
	public static void showTipSupportCancelable(Activity context, String message ,boolean cancelable) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (pd == null || !pd.isShowing()) {
			pd = new CustomProgressDialog(activity);
			pd.setOwnerActivity(activity);
			pd.setMessage(message);
			pd.setCancelable(cancelable);
			// One flag drives both back-key cancel and outside-tap cancel.
			pd.setCanceledOnTouchOutside(cancelable);
			pd.show();
		}
	}

	/**
	 * Hides ppd and pd only; pd_payTip and pd_wechatPay are left to their own dismiss methods.
	 */
	public static void dismiss() {
		if (ppd != null) {
			// Skips dismiss when the owner activity is gone, but still nulls the slot so the next
			// show builds a fresh dialog.
			if (ppd.isShowing() && !isDestroyed(ppd.getOwnerActivity()))
				ppd.dismiss();
			ppd = null;
		}
		if (pd != null) {
			if (pd.isShowing() && !isDestroyed(pd.getOwnerActivity())){
				pd.dismiss();
			}
			pd = null;
		}
		try {
			if(reference != null){
				// reference.get() may be null once the activity is collected; any exception from
				// restoring full screen is printed and swallowed.
				PhoneUtil.setFullScreen(reference.get());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showPayTip(Activity context, String message) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (pd_payTip == null || !pd_payTip.isShowing()) {
			pd_payTip = new CustomProgressDialog(activity);
			pd_payTip.setOwnerActivity(activity);
			pd_payTip.setMessage(message);
			pd_payTip.setCancelable(false);
			pd_payTip.setCanceledOnTouchOutside(false);
			pd_payTip.show();
		}
	}
	
	public static void dismissPayTip() {
		if (pd_payTip != null) {
			if (pd_payTip.isShowing() && !isDestroyed(pd_payTip.getOwnerActivity()))
				pd_payTip.dismiss();
			pd_payTip = null;
		}
		try {
			if(reference != null){
				PhoneUtil.setFullScreen(reference.get());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showWechatPayTip(Activity context, String message,OnCancelListener cancelListener) {
		if(isDestroyed(context)){
			return;
		}
		reference = new WeakReference<>(context);
		Activity activity = reference.get();
		if(activity == null) return;
		if (pd_wechatPay == null || !pd_wechatPay.isShowing()) {
			pd_wechatPay = new CustomProgressDialog(activity);
			pd_wechatPay.setOwnerActivity(activity);
			pd_wechatPay.setMessage(message);
			pd_wechatPay.setCancelable(true);
			// The back key can cancel and fire the listener, but outside taps cannot.
			pd_wechatPay.setCanceledOnTouchOutside(false);
			pd_wechatPay.show();
			pd_wechatPay.setOnCancelListener(cancelListener);
		}
	}

	public static void dismissWechatPayTip() {
		if (pd_wechatPay != null) {
			if (pd_wechatPay.isShowing() && !isDestroyed(pd_wechatPay.getOwnerActivity()))
				pd_wechatPay.dismiss();
			pd_wechatPay = null;
		}
		try {
			if(reference != null){
				PhoneUtil.setFullScreen(reference.get());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for a null or finishing activity, and on API 17 and above, where Activity.isDestroyed
	 * exists, also for a destroyed one.
	 */
	public static boolean isDestroyed(Activity activity){
		if(activity == null || activity.isFinishing()){
			return true;
		}
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (activity.isDestroyed());
	}

}
