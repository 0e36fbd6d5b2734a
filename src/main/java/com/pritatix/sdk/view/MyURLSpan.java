/*
 * A clickable text span that opens its URL in an external viewer through an ACTION_VIEW intent. If
 * no app can handle the link, it shows a short toast instead.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 协议文本中的链接，点击后用浏览器打开
 */
public class MyURLSpan extends ClickableSpan {

    private String mUrl;
    private Context mContext;

    public MyURLSpan(String url, Context context) {
        mUrl = url;
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击链接：" + mUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so application or service contexts need the flag.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) { // 没有可以打开链接的浏览器
            // The message text is looked up by resource name through ResUtil, not by a
            // compile-time id.
            Toast.makeText(mContext, ResUtil.getString(mContext, "lt_open_browser_fail_msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
