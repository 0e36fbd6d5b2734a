/*
 * Exposes an Activity, an optional WebView and a UserBean to page JavaScript through
 * @JavascriptInterface methods. A loaded page can read user, game and device values and can close,
 * cancel, go back or reload the screen. Most user getters return an empty string instead of null.
 * Methods that touch the WebView hand their work to the UI thread, because bridge calls arrive on
 * a background thread. RoleInfoObject extends this class with more fields.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {
	protected Activity activity;
	protected UserBean userBean;
	protected WebView view = null;
	public BaseObject(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This field is static, so every instance shares it, and reload loads whatever URL was
	 * assigned here last.
	 */
	public static String reloadUrl ;

	public BaseObject(Activity activity, WebView view) {
		this.activity = activity;
		this.view = view;
	}

	/**
	 * A null userBean is replaced by an empty UserBean so that the getters have an object to read.
	 * The two shorter constructors leave userBean null.
	 */
	public BaseObject(Activity activity, WebView view, UserBean userBean) {
		this.activity = activity;
		this.view = view;
		if (userBean == null) {
			this.userBean = new UserBean();
		} else {
			this.userBean = userBean;
		}
	}

	@JavascriptInterface
	public void showMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public String getUsername() {
		if (userBean != null) {
			if(userBean.getUsername() == null){
				Log.d(ConstantUtil.TAG,"Username is null");
			}
			return userBean.getUsername();
		}
		Log.d(ConstantUtil.TAG,"userBean is null");
		return "";
	}

	@JavascriptInterface
	public String getUserpwd() {
		if (userBean != null && userBean.getUserpwd() != null) {
			return userBean.getUserpwd();
		}
		return "";
	}



	@JavascriptInterface
	public String getUserSid() {
		if (userBean != null && userBean.getSid() != null) {
			return userBean.getSid();
		}
		return "";
	}

	@JavascriptInterface
	public String getSid() {
		if (userBean != null && userBean.getSid() != null) {
			return userBean.getSid();
		}
		return "";
	}

	@JavascriptInterface
	public String getMessage() {
		if (userBean != null && userBean.getMessage() != null) {
			return userBean.getMessage();
		}
		return "";
	}

	@JavascriptInterface
	public String getUserKey() {
		if (userBean != null && userBean.getKey() != null) {
			return userBean.getKey();
		}
		return "";
	}

	@JavascriptInterface
	public String getCookie() {
		return CookieUtil.encryptMobileCookie(userBean.getSid(),
				"pritatix");
	}

	@JavascriptInterface
	public String getGame() {
		return PropertiesUtil
				.getPropertiesValue(PropertiesUtil.GAME);
	}

	@JavascriptInterface
	public String getSerial() {
		return PhoneUtil.getUniqueSerial(activity);
	}

	@JavascriptInterface
	public String getChannelNo() {
		return PropertiesUtil
				.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
	}

	@JavascriptInterface
	public String getPhoneModel() {
		return Build.MODEL;
	}

	@JavascriptInterface
	public String getMedia() {
		return PropertiesUtil
				.getPropertiesValue("media");
	}

	/*****
	 * 关闭界面
	 */
	@JavascriptInterface
	public void close() {
		this.activity.finish();
	}

	/*****
	 * 取消
	 */
	@JavascriptInterface
	public void cancel() {
		// The JSON {"message":"cancel"} is stored under BaseConstantUtil.RESULT in the activity's
		// own launch intent. That intent is then returned with REQUEST_CODE_NO_BACK as the result
		// code, so whoever started this screen can tell that it was cancelled.
		Intent intent = activity.getIntent();
		Bundle bundle = new Bundle();
		JSONObject obj = new JSONObject();
		try {
			obj.put("message", "cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString(BaseConstantUtil.RESULT, obj.toString());
		intent.putExtras(bundle);
		this.activity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, this.activity.getIntent());
		this.activity.finish();
	}

	@JavascriptInterface
	public void goBack() {
		// WebView history has to be used on the UI thread. When there is no earlier page to return
		// to, the whole activity finishes instead.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(view.canGoBack()){
					BaseObject.this.view.goBack();//返回上一页面
				}else{
					BaseObject.this.activity.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public String getLanguage(){
		return PhoneUtil.getLanguage(activity);
	}

	@JavascriptInterface
	public void reload(){
		// Posting to the view makes loadUrl run on the UI thread. The URL comes from the shared
		// static reloadUrl.
		view.post( new Runnable() {
			@Override
			public void run() {
				BaseObject.this.view.loadUrl(reloadUrl);
				Toast.makeText(activity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public WebView getView() {
		return view;
	}

	public void setView(WebView view) {
		this.view = view;
	}

	/*****
	 * 获取当前系统，1 表示 android
	 */
	@JavascriptInterface
	public String getOs() {
		return "1";
	}

}
