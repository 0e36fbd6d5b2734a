/*
 * JavaScript bridge for the community web page. It lets the page close its activity, open an
 * external app link with a web URL as fallback, switch screen orientation and reload a shared URL.
 * Each method catches exceptions and prints them, so a failing call does not propagate back into
 * the bridge.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;

public class MicroObject {

    private Activity mActivity;
    private WebView mWebView;
    /**
     * This field is static, so all instances share it, and reload loads the value that was
     * assigned here last.
     */
    public static String reloadUrl;

    public MicroObject(Activity activity, WebView view) {
        this.mActivity = activity;
        this.mWebView = view;
    }

    @JavascriptInterface
    public void closeThisWebView() {
        if (this.mActivity != null) {
            this.mActivity.finish();
        }
    }

    /**
     * 小雷村三方页面调用
     *
     * @param scheme
     * @param url
     */
    @JavascriptInterface
    public void openLTC(String scheme, final String url) {
        try {
            // The fast-click check runs first, so repeated taps in quick succession are dropped
            // before any other checks.
            if (BaseUtil.isFastClick()) return;
            if (this.mActivity == null) return;
            // Both scheme and url must be non-blank. The toast is posted to the UI thread because
            // bridge calls arrive off it.
            if (PreCheck.isAnyBlank(scheme, url)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MicroObject.this.mActivity, "参数缺失~", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击打开雷霆村：" + scheme + "-" + url);
            //检测雷霆村 安装包名
            String packName = "com.gbits.rastar";
            // When the app with this package name is not installed, the url is opened with
            // ACTION_VIEW and the scheme is not used.
            if (!ApkUtil.hasInstallApp(this.mActivity, packName)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        MicroObject.this.mActivity.startActivity(intent);
                    }
                });
                return;
            }

            // When the app is installed, the scheme string is parsed as a URI and sent as a
            // browsable view intent. The NEW_TASK flag makes whichever app handles the scheme
            // start in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory("android.intent.category.BROWSABLE");
            Uri uri = Uri.parse(scheme);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小雷村三方页面调用
     *
     * @param type 1：竖屏 其他：横屏
     */
    @JavascriptInterface
    public void switchWVOrientation(int type) {
        try {
            if (this.mActivity == null) return;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击横竖屏切换：" + type);
            // A type of 1 gives portrait. Any other value, such as 0 or 2, gives sensor landscape,
            // which allows either landscape direction.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            if (type == 1) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            mActivity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     * 重新加载页面
     */
    @JavascriptInterface
    public void reload() {
        try {
            // Posting makes loadUrl run on the UI thread with the shared static reloadUrl.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    MicroObject.this.mWebView.loadUrl(reloadUrl);
                    Toast.makeText(MicroObject.this.mActivity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void close() {
        try {
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
