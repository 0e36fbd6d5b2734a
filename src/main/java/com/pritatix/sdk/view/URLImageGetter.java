/*
 * Supplies images for Html.fromHtml. A src that is not http or https is loaded at once as a
 * drawable resource of that name. A web image starts as an empty placeholder, is downloaded on a
 * new thread, and is then set into the placeholder on the TextView's thread, with the text reset
 * so the layout makes room for it.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * html中<img>的加载：src为http(s)地址时在子线程下载，否则按名称取drawable
 */
public class URLImageGetter implements Html.ImageGetter {

    private TextView mTextView;
    private Context mContext;

    public URLImageGetter(TextView textView, Context context) {
        mTextView = textView;
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A null source, or a name with no drawable, returns null, and Html then shows no image
        // for that tag.
        if (source == null) {
            return null;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            int resId = ResUtil.getResId(mContext, "drawable", source);
            if (resId == 0) {
                return null;
            }
            Drawable drawable = mContext.getResources().getDrawable(resId);
            // Html draws an image by its bounds, so without this the resource image would take no
            // space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
        // 先返回空的占位图，图片下载完成后放入占位图并刷新TextView
        final LevelListDrawable placeholder = new LevelListDrawable();
        // Zero bounds keep the tag from taking space until the download finishes.
        placeholder.setBounds(0, 0, 0, 0);
        loadImage(source, placeholder);
        return placeholder;
    }

    private void loadImage(final String source, final LevelListDrawable placeholder) {
        // Each http(s) image gets its own thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(source).openConnection();
                    // Both timeouts are 5000 ms, so a stalled server ends in the catch block and
                    // is logged.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // An undecodable body leaves the placeholder empty and size zero.
                    if (bitmap == null) {
                        return;
                    }
                    // Views may only be changed on the main thread, so the result is posted
                    // through the TextView.
                    mTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(bitmap, placeholder);
                        }
                    });
                } catch (Exception e) {
                    // All failures are only logged; the text keeps the empty placeholder.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片加载失败：" + source, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Example: an 800x600 bitmap in a TextView with 400 px of room becomes 400x300. Before the
     * TextView is laid out, maxWidth is 0 or less and the full size is kept.
     */
    private void showImage(Bitmap bitmap, LevelListDrawable placeholder) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 图片比文本区域宽时按比例缩小到文本区域宽度
        int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (maxWidth > 0 && width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        // Level 1 maps to the bitmap; level 0, the placeholder's starting level, has no drawable
        // and so draws nothing.
        placeholder.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bitmap));
        placeholder.setBounds(0, 0, width, height);
        placeholder.setLevel(1);
        // 重新设置文本，让TextView按图片的新尺寸重新排版
        mTextView.setText(mTextView.getText());
    }
}
