/*
 * A plain Dialog that inflates a named layout on every show, can pad the layout below the status
 * bar, and hands the fresh root to a listener before the window appears. A Builder collects the
 * options; the constructor applies the window-level options once. show rebuilds the content each
 * time.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * 按名称加载布局的系统Dialog，布局在每次show()时创建，并在此时回调监听
 */
public class SystemBaseDialog extends Dialog {

    private Builder mBuilder;

    /**
     * Private, so instances come only from Builder.build.
     */
    private SystemBaseDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        // Must be requested before any content is set. Content is set only in show, so this order
        // holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Builder's default is true, so a dialog is cancelable unless setCanceled(false) is
        // called.
        setCancelable(builder.mCanceled);
        if (builder.mTransparentBg) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void show() {
        Context context = getContext();
        // A new root is inflated on each show, so view state from an earlier show is lost and the
        // listener must bind everything again.
        View root = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, mBuilder.mLayoutName), null);
        if (mBuilder.mNeedPaddingTop) { // 顶部留出状态栏的高度
            // Looks up the platform's status_bar_height dimension by name; if it is absent, resId
            // is 0 and no padding is added.
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
            // Adds to the layout's own top padding. The root is inflated fresh each time, so
            // repeated shows don't add the padding twice.
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + statusBarHeight, root.getPaddingRight(), root.getPaddingBottom());
        }
        setContentView(root);
        if (mBuilder.mListener != null) {
            mBuilder.mListener.setViewAction(root, context.getResources().getConfiguration().orientation);
        }
        // Runs after setContentView and the listener, so the window appears with the content
        // already bound.
        super.show();
    }

    /**
     * Stores the options until build. Each setter returns the Builder so calls can be chained.
     */
    public static class Builder {
        private Context mContext;
        private String mLayoutName;
        private boolean mTransparentBg;
        private boolean mNeedPaddingTop;
        /**
         * A dialog is cancelable by default.
         */
        private boolean mCanceled = true;
        private IOnCreateViewListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * @param transparentBg true时窗口背景透明，由布局自己的背景作为弹窗外观
         */
        public Builder setContentView(String layoutName, boolean transparentBg) {
            mLayoutName = layoutName;
            mTransparentBg = transparentBg;
            return this;
        }

        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            mNeedPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public SystemBaseDialog build() {
            return new SystemBaseDialog(this);
        }
    }

    public interface IOnCreateViewListener {
        void setViewAction(View root, int orientation);
    }
}
