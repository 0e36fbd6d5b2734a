/*
 * Shows a non-cancelable activation-code dialog and submits the code to the server.
 * `showActivatePage` adds the dialog fragment, and its view callback wires up the submit and close
 * buttons. Submit calls `doSdkActivate`, which builds a request from the user given to
 * `setUserBean` and posts it on an AsyncTask. On success, `onPostExecute` saves an encrypted
 * auto-login record to preferences, restarts login with the callback and dismisses the dialog. On
 * failure it shows the server's message. Closing instead reports status "2" through `loginNotify`.
 * For official channels the outcome is also sent as an event report.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateDialog {

    private UserBean mUserBean;
    private String sid;

    private Activity mActivity;
    private CustomScaleDialog mDialog;

    private IPritaTixCallback mCallback;

    /**
     * Static, so it is shared by every instance. Each submission replaces it with a new task.
     */
    private static MyAsyncTask myAsyncTask;

    private String mChannelNo;

    private static final String CONFIG_FILE_NAME = "pritatix";
    private static final String AUTO_LOGIN_USER = "defaultUser";

    public ActivateDialog(Activity context, IPritaTixCallback callback) {
        mActivity = context;
        mCallback = callback;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        // Registers the default activate endpoint only when the config has none, so a configured
        // value takes priority.
        if (SdkConfigManager.getInstanse().getUrlApi("activate") == null)
            SdkConfigManager.getInstanse().setUrlApi("activate", "/terrace/game_service/activateGame.do");
    }

    public void setUserBean(UserBean userBean){
        this.mUserBean = userBean;
    }

    /**
     * Dismisses any dialog still showing before building a new one, so repeated calls do not stack
     * dialogs.
     */
    public void showActivatePage() {
        if (this.mDialog != null) {
            this.mDialog.dismissAllowingStateLoss();
        }
        mDialog = CustomScaleDialog.newInstance(mActivity, DialogFragment.STYLE_NO_TITLE);
        mDialog.setContentView(ResId.layout.lt_activate_dialog, true);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            public void setViewAction(View v, int orientation) {

                initActivatePageViewAction(v, orientation);
            }
        });
        mDialog.setCancelable(false);

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog, "activateDialog");
        // `commitAllowingStateLoss` commits even after the Activity has saved its state; in that
        // case the fragment may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Ids are resolved by name at runtime through `ResUtil` before the views are looked up.
     */
    public void initActivatePageViewAction(View view, int orientation) {
        int activateResId = ResUtil.getResId(mActivity, "id", ResId.id.lt_activate_edit);
        int submitResId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_submit);
        int closeResId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_close);

        final EditText activate = (EditText) view.findViewById(activateResId);
        TextView submit = (TextView) view.findViewById(submitResId);
        ImageView close = (ImageView) view.findViewById(closeResId);

        // 提交激活码
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // `isFastClick` drops rapid repeat taps, so one code is not submitted twice.
                if (BaseUtil.isFastClick()) {
                    return;
                }

                String activateCode = activate.getText().toString();

                if (StringUtil.isEmpty(activateCode)) {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_input_activate_msg), Toast.LENGTH_SHORT).show();
                } else {
                    doSdkActivate(activateCode);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (BaseUtil.isFastClick()) {
                    return;
                }

                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
                // Closing without a user still notifies the SDK, using an otherwise empty bean
                // marked with status "2".
                if (mUserBean == null) {
                    mUserBean = new UserBean();
                }
                mUserBean.setStatus("2");
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());
            }
        });
    }

    public void dismiss() {
        if (this.mDialog != null) {
            this.mDialog.dismissAllowingStateLoss();
        }
    }

    //激活
    public void doSdkActivate(String keys) {
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }

        // The sid falls back to the user id when it is empty. The cookie is derived from whichever
        // value was chosen.
        sid = mUserBean.getSid();
        if (StringUtil.isEmpty(sid)) {
            sid = mUserBean.getUserId();
        }
        String cookie = CookieUtil.encryptMobileCookie(sid, CONFIG_FILE_NAME);

        // A separate bean carries only the cookie, key, username, sid, game, channel number and
        // URL. It is serialized with `objToStr` as the POST body.
        UserBean activateBean = new UserBean();
        activateBean.setCookie(cookie);
        activateBean.setKey(keys);
        activateBean.setUsername(mUserBean.getUsername());
        activateBean.setSid(sid);

        activateBean.setGame(mUserBean.getGame());
        activateBean.setChannelNo(mUserBean.getChannelNo());
        // The URL is the kernel URL followed by the activate path, for example base +
        // "/terrace/game_service/activateGame.do" unless the config overrides it.
        StringBuilder urlBuilder = new StringBuilder(SdkConfigManager.getInstanse().getKernelUrl());
        urlBuilder.append(SdkConfigManager.getInstanse().getUrlApi("activate"));
        activateBean.setUrl(urlBuilder.toString());

        myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(activateBean);
    }

    /**
     * Packs the username, password, timestamp, token and sid into JSON and DES-encrypts it.
     * Nothing is saved if encryption throws or returns empty.
     */
    private void saveLoginUser(Activity context, UserBean user) {
        String name = user.getUsername();
        String pass = user.getUserpwd();

        String time = user.getTimestamp();
        String token = user.getToken();
        String sid = user.getSid();

        JSONObject json;
        String saveUserStr = null;
        try {
            json = new JSONObject();
            json.put("username", name);
            json.put("userpwd", pass);
            json.put("timestamp", time);
            json.put("token", token);
            json.put("sid", sid);
            saveUserStr = DesUtil.encrypt(json.toString(), "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            // 不做任何处理
        }

        if (!TextUtils.isEmpty(saveUserStr)) {
            PreferencesUtil.savePreferences(context, CONFIG_FILE_NAME, AUTO_LOGIN_USER, saveUserStr);
        }
    }

    private class MyAsyncTask extends AsyncTask<UserBean, Integer, HttpReturnBean> {

        @Override
        protected HttpReturnBean doInBackground(UserBean... params) {
            // Runs off the main thread and posts the serialized bean as JSON, passing 5000 as the
            // timeout argument to `HttpUtil`.
            return HttpUtil.httpPostJson(HttpReturnBean.class, params[0].getUrl(), params[0].objToStr(), 5000);
        }

        @Override
        protected void onPostExecute(HttpReturnBean result) {
            // A null result means the request failed. It shows the network toast and skips the
            // event report.
            if (result == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg), Toast.LENGTH_SHORT).show();
                return;
            }

            Map sensorMap = new HashMap<String, Object>();

            if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())) {
                // The timestamp becomes the current epoch millis and the token becomes the
                // returned cookie before saving, so the stored record reflects this activation.
                mUserBean.setTimestamp(String.valueOf(new Date().getTime()));
                mUserBean.setToken(result.getCookie());
                saveLoginUser(mActivity, mUserBean);
                Toast.makeText(mActivity, "激活成功", Toast.LENGTH_SHORT).show();

                // Login restarts with the same callback, and only then is the dialog dismissed.
                PritatixSDK.getInstance().login(mCallback);
                dismiss();
                sensorMap.put("if_sucess", true);
            } else {
                Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
                sensorMap.put("if_sucess", false);
                sensorMap.put("false_reason", result.getMessage());
            }

            // Only official channels report the event. The map keys are sent exactly as written
            // above.
            if (BaseUtil.isOfficial(mChannelNo)) {
                Gson gson = new Gson();
                String sensorData = gson.toJson(sensorMap);
                PlugManager.getInstance().eventReport("ShushuLog", "token_activate", sensorData);
            }
        }

    }

}
