/*
 * Extends the JavaScript bridge with role, zone and notify URL values taken from the inherited
 * UserBean. It also adds a null-checked way to close the screen and a call into the SDK helper.
 * Each getter returns "" when the bean is null or the value is empty according to
 * StringUtil.isEmpty, so page scripts never receive null from them.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.StringUtil;

public class RoleInfoObject extends BaseObject {
    public RoleInfoObject(Activity activity, WebView view, UserBean userBean) {
        super(activity, view, userBean);
    }


    @JavascriptInterface
    public String getRoleId() {
        if (userBean != null && !StringUtil.isEmpty(userBean.getRoleId())) {
            return userBean.getRoleId();
        }
        return "";
    }

    @JavascriptInterface
    public String getRoleName() {
        if (userBean != null && !StringUtil.isEmpty(userBean.getRoleName())) {
            return userBean.getRoleName();
        }
        return "";
    }

    @JavascriptInterface
    public String getZoneId() {
        if (userBean != null && !StringUtil.isEmpty(userBean.getZoneId())) {
            return userBean.getZoneId();
        }
        return "";
    }

    @JavascriptInterface
    public String getZoneName() {
        if (userBean != null && !StringUtil.isEmpty(userBean.getZoneName())) {
            return userBean.getZoneName();
        }
        return "";
    }
    @JavascriptInterface
    public String getNotifyUrl(){
        if (userBean != null && !StringUtil.isEmpty(userBean.getNotifyUrl())) {
            return userBean.getNotifyUrl();
        }
        return "";
    }

    /**
     * Unlike the inherited close, this method checks for a null activity before finishing it.
     */
    @JavascriptInterface
    public void closeWebView() {
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    @JavascriptInterface
    public void findGm(){
        // Passes the name "lt_sdk_helper", two empty strings and a null callback to the SDK's
        // helper method, which decides what is opened.
        PritatixSDK.getInstance().helper("lt_sdk_helper","","",null);
    }

}
