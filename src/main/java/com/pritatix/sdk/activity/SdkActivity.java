/*
 * Shows an SDK web page. The layout, URL, JavaScript bridge class and user JSON all come from
 * Intent extras. onCreate inflates the named layout and expects a WebView with id webview in it.
 * It then builds the bridge by reflection through an (Activity, WebView, UserBean) constructor and
 * registers it under the class's simple name before loading the URL. Back steps through the
 * WebView history before closing the page, and onDestroy destroys the WebView.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * SDK网页界面：按名称加载布局，页面通过objectName指定的js对象与SDK交互
 */
public class SdkActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String objectName = getIntent().getStringExtra("objectName");
        String userInfo = getIntent().getStringExtra("userInfo");
        String layout = getIntent().getStringExtra("layout");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开SDK网页：" + url + "，js对象：" + objectName);

        setContentView(ResUtil.getLayoutId(this, layout));
        mWebView = (WebView) findViewById(ResUtil.getId(this, "webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转仍在本界面打开
        mWebView.setWebViewClient(new WebViewClient());

        // A null or empty userInfo makes Gson return null, and that null UserBean is passed to the
        // bridge as it is.
        UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
        try {
            Class<?> clazz = Class.forName(objectName);
            Object jsObject = clazz.getConstructor(Activity.class, WebView.class, UserBean.class)
                    .newInstance(this, mWebView, userBean);
            // Pages reach the object by its simple class name; for example, a class com.x.Foo
            // appears to JavaScript as Foo.
            mWebView.addJavascriptInterface(jsObject, clazz.getSimpleName());
        } catch (Exception e) {
            // If the class or its constructor is missing, the page still loads, but without the
            // bridge.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "创建js对象失败：" + objectName, e);
        }
        // 页面调用reload()时重新打开的地址
        BaseObject.reloadUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
