/*
 * Hosts a full-screen WebView that loads the address passed as the Intent extra "url", with
 * JavaScript and DOM storage enabled. A MicroObject bridge is exposed to page scripts under the
 * name MicroObject.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 微社区网页界面，页面通过MicroObject与SDK交互
 */
public class MicroWebActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开微社区：" + url);

        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转仍在本界面打开
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the bridge is present on the first page the view loads.
        mWebView.addJavascriptInterface(new MicroObject(this, mWebView), MicroObject.class.getSimpleName());
        // 页面调用reload()时重新打开的地址
        MicroObject.reloadUrl = url;
        // reloadUrl is a static field, so opening another community page replaces the address used
        // for reloading.
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; the activity closes only when no earlier
        // page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; the view must not be used after this call.
        mWebView.destroy();
        super.onDestroy();
    }
}
