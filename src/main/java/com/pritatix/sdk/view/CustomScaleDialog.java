/*
 * Shows a named layout in a DialogFragment whose window size follows the screen. Callers set the
 * layout, tag, listeners and size ratios with setters, then call show. onCreateView inflates the
 * layout, wires back-key and cancel behaviour, and hands the root to the listener. onStart sizes
 * the window from the orientation and the stored ratios. The settings are plain fields, not
 * fragment arguments, so they must be set on each new instance before it is shown.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 按名称加载布局的DialogFragment，可按屏幕比例设置窗口大小
 */
public class CustomScaleDialog extends DialogFragment {

    /**
     * Resolved to a layout id only in onCreateView; if it is null there, the dialog closes itself.
     */
    private String mLayoutName;
    private boolean mTransparentBg;
    /**
     * Used as the fragment tag in show, so the same name lets callers look the dialog up with
     * findFragmentByTag.
     */
    private String mDialogName;
    private IOnCreateViewListener mOnCreateViewListener;
    private KeyListener mKeyListener;
    private boolean mCanceledOnTouchOutside;

    // 竖屏宽度占屏幕宽的比例、竖屏高度(-1按宽高比计算)、横屏高度占屏幕高的比例、横屏宽度(-1按宽高比计算)、宽高比
    private float mPortraitWidthRatio;
    /**
     * A positive value is a fixed pixel height in portrait; -1 or any value of 0 or less derives
     * the height from mAspectRatio.
     */
    private int mPortraitHeight = -1;
    private float mLandHeightRatio;
    private int mLandWidth = -1;
    /**
     * Width divided by height. When it stays 0 (setLayoutRatio never called), onStart leaves the
     * window at its default size.
     */
    private float mAspectRatio;

    /**
     * The default style hides the title; newInstance can replace it.
     */
    public CustomScaleDialog() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * @param style DialogFragment的样式，1为STYLE_NO_TITLE
     */
    public static CustomScaleDialog newInstance(Activity activity, int style) {
        // The given style overrides the constructor's STYLE_NO_TITLE.
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setStyle(style, 0);
        return dialog;
    }

    /**
     * @param transparentBg true时窗口背景透明，由布局自己的背景作为弹窗外观
     */
    public void setContentView(String layoutName, boolean transparentBg) {
        mLayoutName = layoutName;
        mTransparentBg = transparentBg;
    }

    public void setDialogName(String dialogName) {
        mDialogName = dialogName;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    /**
     * 竖屏时宽度为屏幕宽*portraitWidthRatio，横屏时高度为屏幕高*landHeightRatio，
     * 另一边为-1时按宽高比aspectRatio计算，都不超过屏幕
     */
    public void setLayoutRatio(float portraitWidthRatio, int portraitHeight, float landHeightRatio, int landWidth, float aspectRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeight = portraitHeight;
        mLandHeightRatio = landHeightRatio;
        mLandWidth = landWidth;
        mAspectRatio = aspectRatio;
    }

    /**
     * 把当前弹窗的大小设置复制给新弹窗，使其与当前弹窗大小一致
     */
    public void cloneDialog(CustomScaleDialog dialog) {
        // Copies only the five size values. The layout, tag, listeners and cancel setting of the
        // target are left as they are.
        dialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeight, mLandHeightRatio, mLandWidth, mAspectRatio);
    }

    public void show(Activity activity) {
        // Adds the fragment by tag instead of calling DialogFragment.show. commitAllowingStateLoss
        // also works after the activity has saved its state, but the add may be lost if that state
        // is restored.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(this, mDialogName);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null name skips the lookup and is handled like a layout that cannot be found.
        int layoutId = mLayoutName == null ? 0 : ResUtil.getLayoutId(getActivity(), mLayoutName);
        if (layoutId == 0) { // 布局不存在（如被系统重建后丢失设置）时直接关闭
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "CustomScaleDialog 布局不存在：" + mLayoutName);
            dismissAllowingStateLoss();
            return null;
        }
        View root = inflater.inflate(layoutId, container, false);
        Dialog dialog = getDialog();
        if (mTransparentBg) {
            // Must run before the window is shown. Otherwise the default dialog frame would appear
            // around a layout that draws its own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // 先设置点击外部取消，监听中再按需调用setCancelable
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // Returning false leaves the key to the dialog, so the back key still dismisses it when it
        // is cancelable. The listener only observes the key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // 只有可取消时返回键才会关闭弹窗，此时通知监听
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && isCancelable() && mKeyListener != null) {
                    mKeyListener.pressBackKey();
                }
                return false;
            }
        });
        if (mOnCreateViewListener != null) {
            // Passes the current orientation so the listener can bind landscape-only or
            // portrait-only views in the freshly inflated root.
            mOnCreateViewListener.setViewAction(root, getResources().getConfiguration().orientation);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog. Without an aspect ratio
        // there is nothing to compute.
        if (dialog == null || mAspectRatio <= 0) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width;
        int height;
        // In landscape, height comes from the screen. Example: a 1920x1080 screen, landHeightRatio
        // 0.8, landWidth -1 and aspectRatio 1.5 give height 864 and width 1296.
        if (metrics.widthPixels > metrics.heightPixels) {
            height = (int) (metrics.heightPixels * mLandHeightRatio);
            width = mLandWidth > 0 ? mLandWidth : (int) (height * mAspectRatio);
        } else {
            // In portrait, width comes from the screen. Example: a 1080x1920 screen,
            // portraitWidthRatio 0.9 and aspectRatio 1.5 give width 972 and height 648.
            width = (int) (metrics.widthPixels * mPortraitWidthRatio);
            height = mPortraitHeight > 0 ? mPortraitHeight : (int) (width / mAspectRatio);
        }
        // Caps each side at the screen size, so a large ratio or fixed size can't push the window
        // past the display.
        dialog.getWindow().setLayout(Math.min(width, metrics.widthPixels), Math.min(height, metrics.heightPixels));
    }

    /**
     * Called once per onCreateView with the inflated root and the Configuration orientation
     * constant.
     */
    public interface IOnCreateViewListener {
        void setViewAction(View root, int orientation);
    }

    /**
     * Called when the back key is released while the dialog is cancelable.
     */
    public interface KeyListener {
        void pressBackKey();
    }
}
