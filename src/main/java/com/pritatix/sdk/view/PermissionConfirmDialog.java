/*
 * Explains one permission group in a dialog that can't be dismissed by touch or the back key. The
 * title, icon and message are set before show. Each time the dialog shows, initView binds them
 * into the layout. Either button dismisses the dialog first and then notifies the listener.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * 单个权限组的说明弹窗，用户必须通过按钮作答
 */
public class PermissionConfirmDialog {

    private Context mContext;
    private SystemBaseDialog mDialog;
    private String mTitle;
    private String mIcon;
    private String mMsg;
    private PermissionTipListener mListener;

    public PermissionConfirmDialog(Context context) {
        mContext = context;
        // Built once here, but the listener runs initView on every show, so setters called after
        // construction still take effect at the next show.
        mDialog = new SystemBaseDialog.Builder(context).setContentView("lt_permission_confirm_dialog", true)
                .setCanceled(false)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View root, int orientation) {
                        initView(root);
                    }
                })
                .build();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @param drawableName 图标的drawable名称，找不到时不显示图标
     */
    public void setIcon(String drawableName) {
        mIcon = drawableName;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public void setListener(PermissionTipListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    private void initView(View root) {
        ((TextView) root.findViewById(ResUtil.getId(mContext, "tv_permission_title"))).setText(mTitle);
        ((TextView) root.findViewById(ResUtil.getId(mContext, "tv_permission_msg"))).setText(mMsg);
        ImageView icon = (ImageView) root.findViewById(ResUtil.getId(mContext, "iv_permission_icon"));
        // A null icon name skips the lookup. Any id of 0 or less hides the ImageView so no empty
        // space is reserved.
        int iconId = mIcon == null ? 0 : ResUtil.getResId(mContext, "drawable", mIcon);
        if (iconId > 0) {
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        Button confirm = (Button) root.findViewById(ResUtil.getId(mContext, "btn_positive"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so a listener that opens another dialog doesn't
                // stack it on this one.
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.confirm();
                }
            }
        });
        Button cancel = (Button) root.findViewById(ResUtil.getId(mContext, "btn_negative"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.cancle();
                }
            }
        });
    }

    /**
     * Exactly one of the two methods runs per dialog, depending on the button pressed.
     */
    public interface PermissionTipListener {
        void confirm();

        void cancle();
    }
}
