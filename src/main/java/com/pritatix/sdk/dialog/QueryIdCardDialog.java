/*
 * Shows a real-name form that checks a name and ID number locally and posts them with an MD5
 * signature to an identity endpoint. The outcome goes to the caller's Callable as a JSON string
 * with a "status" field. showIdCardDialog builds the dialog and wires initViewAction as its view
 * callback, and the submit button leads to doQuery. Every path that ends the form (close, empty
 * response, server result or parse error) dismisses the dialog. Status "1" means verified, with
 * birthday and age; "0" means cancelled or failed, with a message.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryIdCardDialog {

    private  Activity mActivity;
    private  CustomScaleDialog mDialog;
    /**
     * Set by showIdCardDialog and shared by the close button and the query response; each report
     * is skipped when it is null.
     */
    private  Callable mCallable;

    private EditText real_name,id_card;

    private static final String QUERY_IDCARD_URL = "https://member.sdkservice.example/identity/validity_check";
    /**
     * Read once per instance; initViewAction picks the logo from it.
     */
    private String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

    public static final String KEY = "YOUR_SIGN_KEY";

    public QueryIdCardDialog(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Dismisses any dialog this instance already shows, then adds a non-cancelable one, so close
     * and submit are the only ways out. commitAllowingStateLoss avoids the exception a normal
     * commit throws after the activity has saved its state.
     */
    public void showIdCardDialog(Callable callable){
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        mCallable = callable;
        mDialog = CustomScaleDialog.newInstance(mActivity, DialogFragment.STYLE_NO_TITLE);
        mDialog.setContentView("lt_query_idcard_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View root, int screenOrientation) {
                initViewAction(root,screenOrientation);
            }
        });
        FragmentTransaction trs = mActivity.getFragmentManager().beginTransaction();
        trs.add(mDialog, "queryIdCardDialog");
        trs.commitAllowingStateLoss();
    }

    public void initViewAction(View root, int screenOrientation){
        real_name = root.findViewById(ResUtil.getResId(mActivity, "id", "real_name_content"));
        id_card = root.findViewById(ResUtil.getResId(mActivity,"id","id_card_content"));
        Button btnSubmit = root.findViewById(ResUtil.getResId(mActivity, "id", "btn_submit"));
        ImageView close = root.findViewById(ResUtil.getResId(mActivity,"id","lt_iv_dialog_close"));
        ImageView logo = root.findViewById(ResUtil.getResId(mActivity,"id","title_img"));
        try {
            // A numeric mGame gets the logo_mini image and any other value gets lt_ic_ltlogo; any
            // failure while setting the logo is printed and ignored, so the form still shows.
            if (PreCheck.isNum(mGame)){
                logo.setImageResource(ResUtil.getMipmapId(mActivity,"logo_mini"));
            }else {
                logo.setImageResource(ResUtil.getMipmapId(mActivity,"lt_ic_ltlogo"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = real_name.getText().toString().trim();
                String idCard = id_card.getText().toString().trim();
                // A validation failure only shows a toast and keeps the dialog open for
                // correction.
                if(PreCheck.isAnyBlank(realName)) {
                    Toast.makeText(mActivity,"请输入真实姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PreCheck.isIdCard(idCard)){
                    Toast.makeText(mActivity,"请输入正确的身份证号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                doQuery(realName,idCard);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallable != null){
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("status","0");
                    resultMap.put("message","取消操作");
                    mCallable.call(JsonUtil.getInstance().toJson(resultMap));
                }
                dismiss();
            }
        });
    }

    private void doQuery(String realName,String idCard){
        final Map<String,Object> params = new HashMap<>();
        params.put("realName",realName);
        params.put("idCard",idCard);

        // The signature input joins idCard, realName, the compact current date and KEY in that
        // order; the MD5 result is lowercased.
        String origin = idCard + realName + DateUtil.getDateStrCompact(new Date()) + KEY;

        String sign = MD5Util.getMD5(origin).toLowerCase();

        params.put("sign",sign);

        // The typed values are joined into a form body, with the signature last.
        String body = "idCard=" + idCard + "&realName=" + realName + "&sign=" + sign;


        // The progress tip stays up until the response callback runs.
        ProgressUtil.showTip(mActivity,"");
        HttpUtils.asyncPost(QUERY_IDCARD_URL,body, new Callable<String>() {
            @Override
            public void call(String s) {
                // Progress and dialog are dismissed before the response is examined, so the form
                // closes whatever the result.
                ProgressUtil.dismiss();
                dismiss();
                final Map<String,Object> data = new HashMap<>();
                if (TextUtils.isEmpty(s)){
                    if (mCallable != null){
                        data.put("status","0");
                        data.put("message","服务器异常，请重试~");
                        mCallable.call(JsonUtil.getInstance().toJson(data));
                    }
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's status is inverted for the caller. Server "0" becomes status
                    // "1", with birthday and age read from the nested data; any other server
                    // status becomes "0" with the server's message. For example,
                    // {"status":"0","data":{"age":"20",...}} reports status "1" and age "20".
                    if ("0".equalsIgnoreCase(jsonObject.getString("status"))) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        data.put("status", "1");
                        data.put("birthday",dataObject.getString("birthday"));
                        data.put("age",dataObject.getString("age"));
                    }else {
                        String message = jsonObject.getString("message");
                        data.put("status", "0");
                        data.put("message",message);
                    }
                    if (mCallable != null){
                        mCallable.call(JsonUtil.getInstance().toJson(data));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    data.put("status","0");
                    data.put("message",e.getMessage());
                    if (mCallable != null){
                        mCallable.call(JsonUtil.getInstance().toJson(data));
                    }
                }
            }
        });
    }

    /**
     * Only closes the current dialog; the callable is not notified here.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }
}
