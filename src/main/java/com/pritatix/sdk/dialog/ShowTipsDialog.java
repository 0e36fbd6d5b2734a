/*
 * Shows a non-cancelable alert whose title, text and button count come from a JSON string, and
 * reports the choice to the Callable as 1 for confirm or 0 for cancel.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Map;

public class ShowTipsDialog {

    private String mTitle = "温馨提示";
    private String mTips = "";
    private String mBtnCount = "1";
    private Activity mActivity;
    private Callable mCallable;

    public ShowTipsDialog(Activity activity,String params,Callable callable) {
        mActivity = activity;
        mCallable = callable;
        // If parsing throws, the defaults stay. A key missing from valid JSON sets its field to
        // null, and a non-string value fails the cast, so the fields after it keep their defaults.
        try {
            Map<String,Object> paramMap = JsonUtil.getInstance().fromJson(params,Map.class);
            mTitle = (String)paramMap.get("title");
            mTips = (String)paramMap.get("tips");
            mBtnCount = (String)paramMap.get("btnCount");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showTips(){
        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity)
                .setTitle(mTitle)
                .setMessage(mTips)
                .setPositiveButton(ResUtil.getString(mActivity,"lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mCallable != null){
                            mCallable.call(1);
                        }
                    }
                }).setCancelable(false);
        // Only btnCount "2" adds a cancel button; any other value, including null, leaves just the
        // confirm button.
        if ("2".equals(mBtnCount)){
            dialog.setNegativeButton(ResUtil.getString(mActivity,"lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mCallable != null){
                        mCallable.call(0);
                    }
                }
            });
        }
        dialog.create().show();
    }
}
