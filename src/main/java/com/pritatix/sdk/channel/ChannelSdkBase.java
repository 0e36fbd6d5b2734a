/*
 * Base class for one channel adapter. It checks logins and creates pay orders against a backend
 * over HTTP, then turns each result into a Handler message whose handler sends a JSON string to
 * the game's callback. For login, a subclass calls loginVerify, and handleLoginResult parses the
 * reply and posts what=0 for success or what=2 for failure through obtainMessage. For pay,
 * generateOrder throttles repeat calls, may first push a pending order, then runs PayThread, whose
 * what=3 message reaches the subclass's doChannelPay. After the channel pays, payNotify2Server
 * saves the order to an encrypted file and pushes it to the server, and doPayNotify posts 5 or 6
 * and deletes the file. mPritatixNo, mAmount, mCurrency and mGameOrder are written on worker
 * threads and read by the handler when it reports the result.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.BaseIntBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.GuideType;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileLogUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ChannelSdkBase {

    /**
     * Used for toasts, dialogs, resource lookups and runOnUiThread; changeContext swaps it when
     * the game's activity changes.
     */
    protected Activity mActivity;
    /**
     * Created lazily by the what=0 handler and set back to null by what=7 only when the logout
     * status is "1"; the pay-param builders fall back to its user id.
     */
    protected UserBean mLoginUser;
    protected String mPritatixNo;
    protected String mChannelNo;
    protected String mGame;
    protected String mGameName;
    protected String mChannelName;
    protected String mLoginVerifyUrl;
    protected String mPayOrderUrl;
    protected String mPayNotifyUrl;
    protected String mPayProxy;
    protected int mChannelType;
    /**
     * doSdkBindAccount sets BIND_ACTION and doSdkSwitchAccount sets LOGIN_ACTION before calling
     * doSdkLogin, so subclasses can read which flow started the login.
     */
    protected int mAction = LOGIN_ACTION;
    public static final int LOGIN_ACTION = 0;
    public static final int BIND_ACTION = 1;
    public static final int PAY_ACTION = 2;
    protected CallBackService mCallBackService;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Read by generateOrder to decide whether a pending push runs before a new order, and by
     * payNotify2Server when no saved order is found.
     */
    protected int mPayNotifyType = 0; // 非0时下单前先推送未完成订单，2时无未完成订单也先查询渠道余额
    /**
     * Static, like isPaying, so the throttle in generateOrder covers every instance in the process
     * and not just this adapter.
     */
    private static long mLastPayTime;
    protected static boolean isPaying;
    /**
     * Milliseconds. A second generateOrder within this window while isPaying is still true is
     * dropped without any callback.
     */
    protected int mPayTimeout = 10000;
    /**
     * mGameOrder, mAmount and mCurrency are filled by the pay-param builders, restored from the
     * saved order file, and read back when the success message is built.
     */
    protected String mGameOrder;
    protected String mAmount;
    private String mCurrency;

    /**
     * Shared handler outside this class. When isFastLogin is true, obtainMessage sends login
     * messages here, with the channel name in msg.obj, in place of mHandler.
     */
    private static Handler mPritatixHandler;
    /**
     * One pending order per channel and game; for example channel "1001" and game "42" give
     * "1001_42_order.txt".
     */
    private String mOrderSaveFileName;
    /**
     * 0 means a login needs type "1" and a failed order uses the type as its code; any other value
     * accepts any type and maps status codes through ResUtil.getErrorcodeString.
     */
    protected int mResponseType = 0;
    /**
     * Set in the constructor for numeric game ids of 10000 or more. It switches parsing to the
     * data field, changes the pay signature and picks the form-style payFormatNew.
     */
    private boolean isJysChannel = false;
    protected Callable<Object> mGlobalCallback;


    /**
     * Handler created with no Looper argument, so it binds to the looper of the thread that builds
     * the object; that thread must have one, normally the UI thread. Message codes: 0 login
     * success, 2 login fail, 3 order created, 4 order request failed, 5 pay success, 6 pay fail, 7
     * logout, 8 quit, 13 toast, 14 repeat login.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressUtil.dismiss();

                    Bundle data = msg.getData();
                    // what=0 can arrive before any user exists, so the bean is created here before
                    // its fields are filled.
                    if (mLoginUser == null) {
                        mLoginUser = new UserBean();
                    }

                    // 判断是否开启前置引导
                    String guideRealName = data.getString("guideRealName", GuideType.NON_EXECUTE.getType());

                    String userId = data.getString("userId");
                    // A guide value other than NON_EXECUTE opens the real-name dialog first and
                    // sends no login callback yet. bindIdCard later sends what=0 again without the
                    // key, so the default applies, or sends 14 to log in again after a pass.
                    if (!GuideType.NON_EXECUTE.getType().equals(guideRealName)) {
                        bindIdCard(userId, mGame, mChannelNo, data);
                    } else {

                        // Both userId and sid take the same verified id.
                        mLoginUser.setUserId(userId);
                        mLoginUser.setSid(userId);
                        mLoginUser.setToken(data.getString("token"));
                        mLoginUser.setGame(mGame);
                        mLoginUser.setChannelNo(mChannelNo);
                        mLoginUser.setShowProtocol(data.getString("showProtocol"));
                        // Subclass hook runs before the callback data is built, so it can still
                        // change state the later steps read.
                        onLoginSuccess(data);

                        LoginBackBean loginBackBean = new LoginBackBean();

                        // Adult and age are copied only when present, so absent values stay unset
                        // on the bean instead of becoming empty strings.
                        String adult = data.getString("adult");
                        if (!TextUtils.isEmpty(adult)) {
                            mLoginUser.setAdult(adult);
                            loginBackBean.setAdult(adult);
                        }

                        String age = data.getString("age");
                        if (!TextUtils.isEmpty(age)) {
                            loginBackBean.setAge(age);
                        }

                        loginBackBean.setToken(data.getString("token"));
                        loginBackBean.setGame(mGame);
                        loginBackBean.setChannelNo(mChannelNo);

                        loginBackBean.setUserId(data.getString("userId"));
                        loginBackBean.setStatus(data.getString("status"));
                        loginBackBean.setType(data.getString("type", ""));
                        loginBackBean.setMemo(ResUtil.getString(mActivity, ResId.string.lt_login_success_msg));
                        String loginData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, loginData);

                        // Status "9" comes from handleLoginResult's special branch. It skips the
                        // privacy dialog, the CallBackService report and the app-info report, and
                        // sends only the filtered data to the game.
                        if ("9".equals(data.getString("status"))) {
                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(loginData));
                            }
                        } else {
                            showUserLicenseAndDoAfterLogin(mLoginUser, loginData);
                        }
                    }
                    break;
                // Failure data may come from loginFailNotify or a bare sendEmptyMessage(2) from
                // bindIdCard, so status falls back to "2" and memo to a fixed Chinese text.
                case 2:
                    ProgressUtil.dismiss();
                    Bundle loginFailData = msg.getData();
                    onLoginFail(loginFailData);
                    String status = loginFailData.getString("status", "2");
                    String memo = loginFailData.getString("memo", "登录失败");
                    LoginBackBean loginFailMsg = new LoginBackBean();
                    loginFailMsg.setStatus(status);
                    loginFailMsg.setMemo(memo);
                    String loginFailLog = loginFailMsg.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginFailLog);
                    // The toast runs after the onLoginFail hook and before the game callback, so
                    // the user sees the memo even if no callback is set.
                    Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginCallBack(loginFailLog);
                    }
                    break;
                // The bundle holds the onGenerateOrder result plus pritatixNo; without an
                // isOutAppPay key it counts as "0" and goes to the subclass's doChannelPay.
                case 3:
                    Bundle orderData = msg.getData();
                    if ("0".equals(orderData.getString("isOutAppPay", "0"))) {
                        doChannelPay(orderData);
                    } else {
                        String pritatixNo = orderData.getString("pritatixNo");
                        String productId = orderData.getString("productId");
                        outAppPayNotify2Server(productId, pritatixNo);
                    }
                    ProgressUtil.dismissPayTip();
                    break;
                // Sent only by the private payFailNotify from PayThread. arg1 is the error code
                // added to the message, for example "timeout:-3".
                case 4:
                    // 支付失败
                    ProgressUtil.dismissPayTip();
                    Bundle payErrorData = msg.getData();
                    PayBackBean payFailMsg = new PayBackBean();
                    payFailMsg.setStatus("2");
                    payFailMsg.setResultMsg(payErrorData.getString("resultMsg") + ":" + msg.arg1);
                    String payFailLog = payFailMsg.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payFailLog);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payFailLog);
                    }
                    // Clearing the static flag lets the next generateOrder run at once instead of
                    // waiting out mPayTimeout.
                    isPaying = false;
                    break;
                // The report is built from the instance fields, not the bundle, so
                // paySuccessNotify's empty message works too; the bundle supplies only reportData
                // and the onPaySuccess input.
                case 5:
                    ProgressUtil.dismissPayTip();
                    Bundle paySuccessData = msg.getData();
                    onPaySuccess(paySuccessData);
                    PayBackBean paySuccess = new PayBackBean();
                    paySuccess.setStatus("1");
                    paySuccess.setPritatixNo(mPritatixNo);
                    paySuccess.setMoney(mAmount);
                    paySuccess.setCurrency(mCurrency);
                    paySuccess.setGameOrder(mGameOrder);
                    // For game "cave" with a blank amount or order number, a SharedPreferences
                    // value "orderCache" split on "&" supplies them; "P123&600" gives order P123
                    // and money 600.
                    if ((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                        String orderCache = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
                        if (!PreCheck.isAnyBlank(orderCache)) {
                            String[] arr = orderCache.split("&");
                            if (arr.length > 1) {
                                paySuccess.setPritatixNo(arr[0]);
                                paySuccess.setMoney(arr[1]);
                            }
                        }
                    }
                    paySuccess.setResultMsg(ResUtil.getString(mActivity, ResId.string.lt_pay_success_msg));
                    String paySuccessLog = paySuccess.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, paySuccessLog);
                    // The two JSON objects are joined: each "}" in the success log becomes "," and
                    // the first "{" of reportData is dropped, so {"a":1} and {"b":2} become
                    // {"a":1,"b":2}.
                    if (mCallBackService != null) {
                        String reportData = paySuccessData.getString("reportData");
                        if (TextUtils.isEmpty(reportData)) {
                            reportData = paySuccessLog;
                        } else {
                            reportData = paySuccessLog.replace("}", ",") + reportData.substring(1);
                        }
                        mCallBackService.payCallBack(reportData, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(paySuccessLog);
                    }
                    isPaying = false;
                    break;
                case 6:
                    ProgressUtil.dismissPayTip();
                    Bundle payFailData = msg.getData();
                    String payFailResult;
                    // Uses the server message when one exists, otherwise the localized generic
                    // pay-failure text.
                    if (payFailData == null || TextUtils.isEmpty(payFailData.getString("resultMsg"))) {
                        payFailResult = ResUtil.getString(mActivity, ResId.string.lt_pay_fail_msg);
                    } else {
                        payFailResult = payFailData.getString("resultMsg");
                    }
                    PayBackBean payFailBean = new PayBackBean();
                    payFailBean.setStatus("2");
                    payFailBean.setResultMsg(payFailResult);
                    payFailResult = payFailBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payFailResult);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payFailResult);
                    }
                    isPaying = false;
                    break;
                // Logout status defaults to "1" and memo to the localized success text; only
                // status "1" forgets the logged-in user.
                case 7:
                    ProgressUtil.dismiss();
                    LoginBackBean logoutMsg = new LoginBackBean();
                    Bundle logoutData = msg.getData();
                    if (logoutData != null && !TextUtils.isEmpty(logoutData.getString("status"))) {
                        logoutMsg.setStatus(logoutData.getString("status"));
                    } else {
                        logoutMsg.setStatus("1");
                    }

                    if (logoutData != null && !TextUtils.isEmpty(logoutData.getString("memo"))) {
                        logoutMsg.setMemo(logoutData.getString("memo"));
                    } else {
                        logoutMsg.setMemo(ResUtil.getString(mActivity, ResId.string.lt_logout_success_msg));
                    }

                    if ("1".equals(logoutMsg.getStatus())) {
                        mLoginUser = null;
                    }

                    String logoutMsgLog = logoutMsg.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutMsgLog);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(logoutMsgLog);
                    }
                    break;
                // Same defaults as logout, but quitting keeps mLoginUser.
                case 8:
                    LoginBackBean quitMsg = new LoginBackBean();
                    Bundle quitData = msg.getData();
                    if (quitData != null && !TextUtils.isEmpty(quitData.getString("status"))) {
                        quitMsg.setStatus(quitData.getString("status"));
                    } else {
                        quitMsg.setStatus("1");
                    }

                    if (quitData != null && !TextUtils.isEmpty(quitData.getString("memo"))) {
                        quitMsg.setMemo(quitData.getString("memo"));
                    } else {
                        quitMsg.setMemo(ResUtil.getString(mActivity, ResId.string.lt_quit_success_msg));
                    }

                    String quitMsgLog = quitMsg.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, quitMsgLog);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(quitMsgLog);
                    }
                    break;
                // Used by the real-name submit thread to show its result text on this handler's
                // thread.
                case 13:
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // Sent after the real-name check passes, so the whole channel login runs again
                // with the current game callback.
                case 14:
                    doSdkLogin(mIPritaTixCallback);
                    break;
            }
        }
    };

    /**
     * Must run on a thread with a Looper because the mHandler field initializer creates a Handler
     * there.
     */
    public ChannelSdkBase(Activity activity, String channelName) {
        this.mActivity = activity;

        this.mChannelName = channelName;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
        mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi("loginVerify");
        mPayOrderUrl = SdkConfigManager.getInstanse().getUrlApi("payOrder");
        // When no payOrder path is configured, a fixed default path is appended to the pay base
        // URL in PayThread.
        if (TextUtils.isEmpty(mPayOrderUrl)) {
            mPayOrderUrl = "/terrace/notify_back!payRecord.action";
        }
        mPayNotifyUrl = SdkConfigManager.getInstanse().getUrlApi("payNotify");
        mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";

        // PreCheck.isNum guards parseInt, so "10001" sets the flag, "42" does not, and a
        // non-numeric game id never reaches parseInt.
        if (PreCheck.isNum(mGame) && Integer.parseInt(mGame) >= 10000) {
            isJysChannel = true;
        }
    }

    /**
     * 显示用户协议并登录后相关操作
     */
    private void showUserLicenseAndDoAfterLogin(final UserBean loginUser, final String loginData) {
        // Channel numbers starting with "31" skip the privacy check. For the rest, the dialog
        // shows only when no stored consent exists and showProtocol is not "2". Declining reports
        // the refusal, then finishes the activity and ends the process with System.exit(0).
        if (mChannelNo.startsWith("31")) {
            finalAfterLoginSuccess(loginUser, loginData);
        } else {
            // 检测隐私政策
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")) {
                if (!PreCheck.isAnyBlank(loginUser.getShowProtocol()) && loginUser.getShowProtocol().equals("2")) {
                    finalAfterLoginSuccess(loginUser, loginData);
                } else {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity, true);
                    privacyPolicyDialog.show(3, new Callable() {
                        @Override
                        public void call(Object o) {
                            // The dialog reports its result as the text "cancel"; any other value
                            // counts as agreement and is stored before login goes on.
                            if ("cancel".equals(String.valueOf(o))) {
                                SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(loginUser, false, "2", "1", new Callable() {
                                    @Override
                                    public void call(Object o) {
                                        mActivity.finish();
                                        System.exit(0);
                                    }
                                });
                            } else {
                                SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                                finalAfterLoginSuccess(loginUser, loginData);
                            }
                        }
                    });
                }
            } else {
                finalAfterLoginSuccess(loginUser, loginData);
            }
        }
    }

    private void finalAfterLoginSuccess(UserBean loginUser, String loginData) {
        // Permission is reported once per install: the callback writes the record file that
        // isPrivacyPolicyReport checks, so later logins skip this call. Channels starting with
        // "31" never report.
        if (!mChannelNo.startsWith("31") && !SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(mLoginUser, false, "1", "2", new Callable() {
                @Override
                public void call(Object o) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }

        // CallBackService gets the raw login JSON, while the game callback gets the CommonFilter
        // version; the app-info report follows both.
        if (mCallBackService != null) {
            mCallBackService.loginCallBack(loginData, mIPritaTixCallback);
        }
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(loginData));
        }
        SdkConfigManager.getInstanse().reportAppInfo(mActivity, loginUser);
    }

    /**
     * Only the activity changes; mHandler stays on the looper it was created with.
     */
    public void changeContext(Activity activity) {
        this.mActivity = activity;
    }

    public void loginVerify(String loginData, final IChannelLoginData channelLoginData) {
        // The URL is the config login base plus mLoginVerifyUrl, which setLoginVerifyUrl may
        // replace. All outcomes leave handleLoginResult as messages, so UI work does not depend on
        // the thread the HTTP callback runs on.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl, loginData, new Callable<String>() {
            @Override
            public void call(String data) {
                handleLoginResult(data, channelLoginData);
            }
        });
    }

    public void generateOrder(final String payData, final IChannelPayData channelPayData) {
        // Throttle example with the default 10000 ms: a call 3000 ms after the last one while
        // isPaying is still true returns; at 12000 ms it goes ahead, so a stuck flag expires by
        // itself.
        long nowTime = new Date().getTime();
        if (isPaying && nowTime - mLastPayTime < mPayTimeout) {
            return;
        }
        mLastPayTime = nowTime;
        isPaying = true;
        // The pending-order push runs with first=true and 3 attempts. A new order is created only
        // if the callback gets "payOrder", meaning nothing pending was found; a pushed order gives
        // "consume", and that order is what gets reported to the game.
        if (mPayNotifyType != 0) {
            payNotify2Server(true, null, null, 3, new Callable() {
                @Override
                public void call(Object o) {
                    if ("payOrder".equals(String.valueOf(o))) {
                        new PayThread(payData, channelPayData).start();
                    }
                }
            });
        } else {
            new PayThread(payData, channelPayData).start();
        }
    }

    /**
     * Fast-login adapters also send a device serial and the "media" property so the server can
     * recognise the device.
     */
    public Map<String, Object> getVerifyParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelNo", mChannelNo);
        params.put("game", mGame);

        if (isFastLogin()) {
            params.put("serial", PhoneUtil.getUniqueSerial(mActivity));
            params.put("media", PropertiesUtil.getPropertiesValue("media"));
        }
        return params;
    }


    @SuppressWarnings("unchecked")
    public Map<String, Object> getPayForeignParams(String payData) {
        Map<String, Object> params = new HashMap<String, Object>();

        Map<String, Object> payParams;
        try {
            Gson gson = new Gson();
            payParams = gson.fromJson(payData, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String game = mGame;
        String channelNo = mChannelNo;
        String amount;
        String currency;
        String gameOrder;
        String sid;

        params.put("channelNo", channelNo);
        params.put("game", game);
        params.put("imei", PhoneUtil.getImei(mActivity));
        params.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        params.put("apkSize", ApkUtil.getApkSize(mActivity));

        // The cut amount is also stored in mAmount, which the success report and the saved pending
        // order read later.
        int amountValue = (int) Double.parseDouble(String.valueOf(payParams.get("money")));
        amount = String.valueOf(amountValue);
        mAmount = amount;
        params.put("amount", amountValue);

        if (payParams.get("currency") != null) {
            currency = String.valueOf(payParams.get("currency"));
        } else {
            // Currency defaults to "HKD" here, while getPayParams defaults to "CNY".
            currency = "HKD";
        }
        mCurrency = currency;
        params.put("currency", currency);

        sid = null;
        if (payParams.get("userId") != null) {
            sid = String.valueOf(payParams.get("userId"));
        }
        // An empty payload userId falls back to the logged-in user; with no user as well, sid
        // stays null.
        if (StringUtil.isEmpty(sid) && mLoginUser != null) {
            params.put("sid", mLoginUser.getUserId());
        } else {
            params.put("sid", sid);
        }

        // MD5 over channelNo#game#orderId#amount#sid followed by a fixed key string, using the int
        // amount and the resolved sid stored above.
        params.put("sign", MD5Util.getMD5(
                channelNo + "#" + game + "#" + payParams.get("orderId") + "#" + params.get("amount") + "#" + params.get("sid") + "#SDK_SECRET_KEY"));
        params.put("roleId", payParams.get("roleId"));
        params.put("roleName", payParams.get("roleName"));
        params.put("gameOrderNo", payParams.get("orderId"));
        // orderId must be present, since toString on a missing gameOrderNo throws
        // NullPointerException.
        gameOrder = params.get("gameOrderNo").toString();
        mGameOrder = gameOrder;
        params.put("gameArea", payParams.get("zoneId"));
        params.put("notifyUrl", payParams.get("notifyUri"));
        // Double quotes in extInfo get a backslash, so a"b becomes a\"b and can sit inside the
        // quoted values payFormat builds.
        if (payParams.get("extInfo") != null && ! "".equals(payParams.get("extInfo"))) {
            String extInfo = String.valueOf(payParams.get("extInfo")).replaceAll("\"", "\\\\\"");
            payParams.put("extInfo", extInfo);
        }
        params.put("extInfo", payParams.get("extInfo"));
        params.put("productName", payParams.get("productName"));
        Object productId = payParams.get("productId");
        params.put("productId", productId);
        // The direct cast expects isOutAppPay to be a JSON string; blank or absent becomes "0",
        // which the what=3 handler reads as in-app pay.
        String isOutAppPay = (String) payParams.get("isOutAppPay");
        params.put("isOutAppPay", PreCheck.isAnyBlank(isOutAppPay) ? "0" : isOutAppPay);
        if (productId == null) {
            params = null;
        }
        return params;
    }


    @SuppressWarnings("unchecked")
    public Map<String, Object> getPayParams(String payData) {
        Map<String, Object> params = new HashMap<String, Object>();

        Map<String, Object> payParams;
        try {
            Gson gson = new Gson();
            payParams = gson.fromJson(payData, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String game = mGame;
        String channelNo = mChannelNo;
        String amount;
        String currency;
        String gameOrder;
        String sid;

        params.put("channelNo", channelNo);
        params.put("game", game);
        params.put("imei", PhoneUtil.getImei(mActivity));
        // The "serial" key and the "apkMd5" key reuse the IMEI and APK signature values.
        params.put("serial", PhoneUtil.getImei(mActivity));
        params.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        params.put("apkMd5", SdkConfigManager.getInstanse().getApkSign());
        params.put("apkSize", ApkUtil.getApkSize(mActivity));

        int amountValue = (int) Double.parseDouble(String.valueOf(payParams.get("money")));
        amount = String.valueOf(amountValue);
        mAmount = amount;
        params.put("amount", amountValue);

        if (payParams.get("currency") != null) {
            currency = String.valueOf(payParams.get("currency"));
        } else {
            currency = "CNY";
        }
        mCurrency = currency;
        params.put("currency", currency);

        sid = null;
        if (payParams.get("userId") != null) {
            sid = String.valueOf(payParams.get("userId"));
        }
        if (StringUtil.isEmpty(sid) && mLoginUser != null) {
            params.put("userId", mLoginUser.getUserId());
        } else {
            params.put("userId", sid);
        }
        // sid is read back from the map after the fallback, so the signature and the "sid" key use
        // the same value; a null becomes the text "null".
        sid = String.valueOf(params.get("userId"));

        // Default signature: channelNo#game#orderId#amount and a fixed key. For numeric games of
        // 10000 or more, the parts are joined with no separator in the order sid, amount,
        // channelNo, orderId, game, notifyUri, then a different key.
        String sign = channelNo + "#" + game + "#" + payParams.get("orderId") + "#" + params.get("amount") + "#SDK_SECRET_KEY";

        if (isJysChannel) {
            sign = sid + params.get("amount") + channelNo + payParams.get("orderId") + game
                    + payParams.get("notifyUri") + "&SIGN_SECRET_KEY";
        }
        params.put("sign", MD5Util.getMD5(sign));
        params.put("sid", sid);
        // Role id, role name and area default to "1" when StringUtil.isEmpty judges the text form
        // empty.
        params.put("roleId", StringUtil.isEmpty(String.valueOf(payParams.get("roleId"))) ? "1" : payParams.get("roleId"));
        params.put("roleName", StringUtil.isEmpty(String.valueOf(payParams.get("roleName"))) ? "1" : payParams.get("roleName"));
        params.put("gameOrderNo", payParams.get("orderId"));
        gameOrder = params.get("gameOrderNo").toString();
        mGameOrder = gameOrder;
        params.put("gameArea", StringUtil.isEmpty(String.valueOf(payParams.get("zoneId"))) ? "1" : payParams.get("zoneId"));
        params.put("notifyUrl", payParams.get("notifyUri"));
        params.put("productId", payParams.get("productId"));

        // Game "wd" always gets a fixed product name; other games use the localized default only
        // when productName is missing or empty.
        if ("wd".equals(mGame)) {
            params.put("productName", "金元宝");
        } else if (payParams.get("productName") == null || "".equals(payParams.get("productName"))) {
            params.put("productName", ResUtil.getString(mActivity, ResId.string.lt_product_name));
        } else {
            params.put("productName", payParams.get("productName"));
        }

        if (payParams.get("extInfo") != null && ! "".equals(payParams.get("extInfo"))) {
            String extInfo = String.valueOf(payParams.get("extInfo")).replaceAll("\"", "\\\\\"");
            payParams.put("extInfo", extInfo);
        }
        params.put("extInfo", payParams.get("extInfo"));

        params.put("ratio", payParams.get("ratio"));
        return params;
    }


    public UserBean getLoginUser() {
        return mLoginUser;
    }

    /**
     * Receives the raw login JSON in finalAfterLoginSuccess and the merged success report in the
     * what=5 handler.
     */
    public void setCallBackService(CallBackService callBackService) {
        this.mCallBackService = callBackService;
    }


    /**
     * A null is ignored, so once set the listener cannot be cleared through this method.
     */
    public void setGlobalNotificationListener(Callable<Object> callable) {
        if (callable != null) {
            mGlobalCallback = callable;
        }
    }

    /**
     * Turns the verify reply into exactly one message: what=0, what=2, or for fast-login adapters
     * with the shared handler a code 10, 15 or 16. Error codes: -3 for a network or format
     * failure, -4 for missing content, -5 for a wrong type.
     */
    private void handleLoginResult(String data, IChannelLoginData iChannelLoginData) {
        // An empty reply is treated as a network error, not a server rejection.
        if (PreCheck.isAnyBlank(data)) {
            loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg));
            return;
        }

        BaseBean baseBean;
        try {
            baseBean = JsonUtil.getInstance().fromJson(data, BaseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            baseBean = null;
        }
        if (baseBean == null) {
            loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
            return;
        }
        // Three status values count as accepted; anything else goes to the failure branch below.
        if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())
                || BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(baseBean.getStatus())) {
            String message = baseBean.getMessage();
            String dataBean = baseBean.getData();
            if (TextUtils.isEmpty(message) && TextUtils.isEmpty(dataBean)) {
                loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
                return;
            }
            Map<String, String> resultMap = null;
            try {
                // The useful fields are a nested JSON string: in data for numeric games of 10000
                // or more, otherwise in message. A parse failure leaves resultMap null and gives
                // -4.
                if (isJysChannel) {
                    resultMap = new Gson().fromJson(dataBean, Map.class);
                } else {
                    resultMap = new Gson().fromJson(message, Map.class);
                }
            } catch (Exception e) {
            }
            if (resultMap == null) {
                loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
                return;
            }

            Bundle bundle;
            // The channel hook can add its own keys to the bundle or reject the reply by returning
            // null. With no hook an empty bundle is used.
            if (iChannelLoginData != null) {
                bundle = iChannelLoginData.onLoginVerify(resultMap);
                if (bundle == null) {
                    loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                    return;
                }
            } else {
                bundle = new Bundle();
            }

            // A "9" in either status or type succeeds at once with the type as status, skipping
            // the token check; the what=0 handler then skips the privacy and report steps.
            if ("9".equals(baseBean.getStatus())) {
                bundle.putString("status", baseBean.getType());
                loginSuccessNotify(bundle);
                return;
            } else if ("9".equals(baseBean.getType())) {
                bundle.putString("status", baseBean.getType());
                loginSuccessNotify(bundle);
                return;
            }else {
                // Any other accepted reply must carry a token, or login fails with -4.
                String token = resultMap.get("token");
                if (TextUtils.isEmpty(token)) {
                    loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
                    return;
                }
                bundle.putString("token", token);
                bundle.putString("timestamp", resultMap.get("timestamp"));
                bundle.putString("adult", resultMap.get("auth"));
                bundle.putString("age", resultMap.get("age"));
                bundle.putString("guideRealName", resultMap.get("guideRealName"));
                String showProtocol = resultMap.get("showProtocol");
                bundle.putString("showProtocol", showProtocol);
                if (mResponseType != 0) {
                    // String.valueOf turns a missing priority into the text "null", not an absent
                    // key.
                    bundle.putString("priority", String.valueOf(resultMap.get("priority")));
                }
                // Numeric games of 10000 or more pass the server status through and skip the type
                // rules below.
                if (isJysChannel) {
                    bundle.putString("status", baseBean.getStatus());
                    loginSuccessNotify(bundle);
                    return;
                }
                // With response type 0, only type "1" counts as a login, so the ternary always
                // gives "1" there. Other types fail with -5 even though the status was accepted.
                if (mResponseType == 0) {
                    if ("1".equals(baseBean.getType())) {
                        bundle.putString("status", !TextUtils.isEmpty(baseBean.getType()) ? baseBean.getType() : "1");
                        loginSuccessNotify(bundle);
                    } else {
                        loginFailNotify(-5, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
                    }
                } else {
                    bundle.putString("status", !TextUtils.isEmpty(baseBean.getType()) ? baseBean.getType() : "1");
                    loginSuccessNotify(bundle);
                }
            }
        } else {
            // Response type 0 reports the server's type and message as the failure code and memo.
            if (mResponseType == 0) {
                loginFailNotify(baseBean.getType(), baseBean.getMessage());
            } else {
                // Each special code is handled only when the shared handler exists; 10012 also
                // needs a fast-login adapter and a current user, and sends action "create" with
                // the user's cid and channel type.
                if (isFastLogin() && "10012".equals(baseBean.getStatus()) && mLoginUser != null && mPritatixHandler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "create");
                    bundle.putString("cid", mLoginUser.getCid());
                    bundle.putInt("channelType", mLoginUser.getChannelType());
                    Message msg = obtainMessage();
                    msg.what = 10;
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else if ("10003".equals(baseBean.getStatus()) && mPritatixHandler != null) {
                    Message msg = obtainMessage();
                    msg.what = 16;
                    msg.sendToTarget();
                } else if ("70024".equals(baseBean.getStatus()) && mPritatixHandler != null) {
                    // Code 70024 carries a user in its message JSON; sid is preferred and userId
                    // used when sid is blank. Code 15 goes straight to the shared handler with the
                    // channel name in obj.
                    Map<String, Object> resultMap = JsonUtil.fromJson(baseBean.getMessage());
                    Bundle bundle = new Bundle();
                    String sid = StringUtil.getString(resultMap.get("sid"));
                    bundle.putString("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(resultMap.get("userId")) : sid);
                    if ("0".equals(bundle.getString("priority"))) {
                        if (bundle.getInt("channelType") == 0) {
                            bundle.putString("isGuest", "1");
                        } else {
                            bundle.putString("isGuest", "0");
                        }
                    }
                    Message msg = mPritatixHandler.obtainMessage();
                    msg.obj = mChannelName;
                    msg.what = 15;
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else {
                    // Known error codes have a localized template whose "XXX" becomes the
                    // login-verify text, followed by the message, or the status when there is no
                    // message, in parentheses. Unknown codes report the raw type and message.
                    String tips = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                    if (TextUtils.isEmpty(tips)) {
                        loginFailNotify(baseBean.getType(), baseBean.getMessage());
                    } else {
                        tips = tips.replace("XXX", ResUtil.getString(mActivity, ResId.string.lt_login_verify_text));
                        loginFailNotify("2", TextUtils.isEmpty(baseBean.getMessage()) ? tips + "(" + baseBean.getStatus() + ")" : tips + "(" + baseBean.getMessage() + ")");
                    }
                }
            }
        }
    }


    /**
     * Shows the real-name dialog as a fragment added with commitAllowingStateLoss. Cancel either
     * goes on with login, for GUIDE mode, or fails it with what=2. Submit posts the name and ID
     * card on a background thread with a 5000 ms timeout and answers with 13 toasts or 14.
     */
    public void bindIdCard(final String userId, final String game, final String channelNo, final Bundle data) {
        final String guideRealName = data.getString("guideRealName", "");

        final RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(dialog, "realNameDialog");
        transaction.commitAllowingStateLoss();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
            @Override
            public void onCancel() {
                if (GuideType.GUIDE.getType().equals(guideRealName)) {
                    // The original login data is sent again as what=0 without guideRealName, so
                    // the handler's NON_EXECUTE default finishes the login without showing the
                    // dialog again.
                    Message msg = mHandler.obtainMessage(0);
                    data.remove("guideRealName");
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onSubmit(final String realName, final String idCard) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String key = "SDK_SECRET_KEY";
                        // The request token is a signature over channel, game, ID card, name and
                        // user id with a fixed key.
                        String token = SignUtil.genSign(key, channelNo, game, idCard, realName, userId);
                        String params = "sid=" + userId + "&channelNo=" + channelNo + "&game=" + game + "&realName=" + realName + "&idCard=" + idCard + "&token=" + token;
                        String url = "https://member.gamesdk.example/sdk/channel/bind_idcard";
                        String result = HttpUtil.httpPost(url, params, 5000);

                        // One message with what 13 is prepared and filled with whichever error
                        // text applies; only a status of 0 dismisses the dialog and sends 14.
                        Message msg = mHandler.obtainMessage(13);
                        if (TextUtils.isEmpty(result)) {
                            msg.obj = "实名认证失败，请重试";
                            mHandler.sendMessage(msg);
                            return;
                        }
                        BaseIntBean baseBean;
                        try {
                            baseBean = JsonUtil.getInstance().fromJson(result, BaseIntBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            baseBean = null;
                        }
                        if (baseBean == null) {
                            msg.obj = "实名认证失败，请重试（数据解析异常）";
                            mHandler.sendMessage(msg);
                            return;
                        }
                        if (baseBean.getStatus() == 0) {
                            // 认证通过
                            dialog.dismissAllowingStateLoss();
                            mHandler.sendEmptyMessage(14);
                        } else {
                            msg.obj = baseBean.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Goes through obtainMessage, so fast-login adapters send success to the shared handler
     * instead of mHandler.
     */
    public void loginSuccessNotify(Bundle data) {
        Message msg = obtainMessage();
        msg.what = 0;
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * String-code form of the login failure message; the int overload below builds the same
     * message from a number.
     */
    public void loginFailNotify(String errorCode, String message) {
        Message msg = obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", errorCode);
        data.putString("memo", message);
        msg.what = 2;
        msg.setData(data);
        msg.sendToTarget();
    }

    public void loginFailNotify(int type, String message) {
        Message msg = obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", String.valueOf(type));
        data.putString("memo", message);
        msg.what = 2;
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Public failure path for subclasses after a channel payment fails; uses what=6 on mHandler,
     * while order-request failures use what=4.
     */
    public void payFailNotify(String resultMsg) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("resultMsg", resultMsg);
        msg.what = 6;
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Passes a map with cType "outAppPayNotify" and the product id to the global listener; nothing
     * happens when none is set.
     */
    public void outAppPayNotifyGame(String productId) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("cType", "outAppPayNotify");
        jsonMap.put("productId", productId);
        if (mGlobalCallback != null) {
            mGlobalCallback.call(jsonMap);
        }
    }

    /**
     * Sends what=5 with no bundle, so the report uses the instance fields and CallBackService gets
     * the plain success JSON as reportData.
     */
    public void paySuccessNotify() {
        Message msg = mHandler.obtainMessage();
        msg.what = 5;
        mHandler.sendMessage(msg);
    }

    /**
     * Carries the numeric error code in arg1, which the what=4 handler adds to the message.
     */
    private void payFailNotify(int type, String resultMsg) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.what = 4;
        data.putString("resultMsg", resultMsg);
        msg.setData(data);
        msg.arg1 = type;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds key=value pairs joined by "&" with no URL encoding. Order follows the map's
     * iteration, so {game=g, channelNo=c} may give either "game=g&channelNo=c" or the reverse.
     */
    protected String loginFormat(Map<String, Object> paraMap) {
        StringBuffer sbParams = new StringBuffer("");
        for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
            if (!"".equals(sbParams.toString())) {
                sbParams.append("&");
            }
            sbParams.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue()));
        }
        return sbParams.toString();
    }

    /**
     * Form-style encoding used for numeric games of 10000 or more; only roleName and extInfo are
     * URL-encoded as UTF-8. On an exception it logs and returns what was built so far.
     */
    private String payFormatNew(Map<String, Object> paraMap) {
        StringBuffer sbParams = new StringBuffer("");
        try {
            for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
                if (!"".equals(sbParams.toString())) {
                    sbParams.append("&");
                }
                sbParams.append(entry.getKey()).append("=");
                if ("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())) {
                    sbParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    sbParams.append(String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage());
        }
        return sbParams.toString();
    }

    /**
     * Builds a params={...} string with every value quoted and roleName left out; {game=g,
     * amount=6} gives params={"game":"g","amount":"6"}. Only extInfo is URL-encoded.
     */
    protected String payFormat(Map<String, Object> paraMap) {
        if (isJysChannel) {
            return payFormatNew(paraMap);
        }
        StringBuffer sbParams = new StringBuffer("params={");
        try {
            for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
                if ("roleName".equals(entry.getKey())) {
                    continue;
                }
                // The opening quote comes straight after "{" for the first pair and after a comma
                // for later ones.
                if (sbParams.toString().equals("params={")) {
                    sbParams.append("\"");
                } else {
                    sbParams.append(",\"");
                }
                sbParams.append(entry.getKey()).append("\"").append(":").append("\"");
                if ("extInfo".equals(entry.getKey())) {
                    sbParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    sbParams.append(String.valueOf(entry.getValue()));
                }
                sbParams.append("\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After an encoding failure the open value is closed with a quote before the final
            // brace.
            sbParams.append("\"");
        }
        sbParams.append("}");
        return sbParams.toString();
    }

    /**
     * Login messages go to the shared handler, tagged with the channel name, only for fast-login
     * adapters with that handler set; all others use mHandler.
     */
    protected Message obtainMessage() {
        Message msg;
        if (isFastLogin() && mPritatixHandler != null) {
            msg = mPritatixHandler.obtainMessage();
            msg.obj = mChannelName;
        } else {
            msg = mHandler.obtainMessage();
        }
        return msg;
    }

    public void doSdkBindAccount(IPritaTixCallback iPritaTixCallback) {
        mAction = BIND_ACTION;
        doSdkLogin(iPritaTixCallback);
    }

    public void doSdkSwitchAccount(IPritaTixCallback iPritaTixCallback) {
        mAction = LOGIN_ACTION;
        doSdkLogin(iPritaTixCallback);
    }

    /**
     * Non-cancelable prompt shown after every push attempt fails. Confirm tries again with 3
     * attempts and no params, so the saved order is read back from the file. Cancel runs the hook
     * and posts what=6; with first=true it also deletes the saved order and tells the caller
     * "consume".
     */
    public void showPayNotifyFailDialog(final boolean first, final Callable callable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
        String message = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg);
        builder.setMessage(first ? ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg2) : message);
        builder.setCancelable(false);
        builder.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_confirm_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                payNotify2Server(first, null, null, 3, callable);
            }
        });
        builder.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelPayNotify();
                if (first) {
                    FileUtil.deletePritatixFile(mOrderSaveFileName);
                    if (callable != null) {
                        callable.call("consume");
                    }
                }
                mHandler.sendEmptyMessage(6);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Subclass hook, run before the cancel branch deletes the saved order or reports failure.
     */
    protected void onCancelPayNotify() {

    }

    /**
     * Overload for pushes made after a channel payment: first=false, so cancelling the fail dialog
     * keeps the saved order for a later push.
     */
    protected void payNotify2Server(String params, String reportData, final int times, final Callable payAction) {
        payNotify2Server(false, params, reportData, times, payAction);
    }

    /**
     * 支付通知服务器
     *
     * @param first      推送失败时的提示及取消处理方式
     * @param params     NoticeServerParams，为空时读取本地未完成订单
     * @param reportData 统计参数
     * @param times      推送次数
     * @param payAction  回调'payOrder'时需请求订单
     */
    protected void payNotify2Server(final boolean first, String params, String reportData, final int times, final Callable payAction) {
        // With params given, the order is saved first, so a crash before the server answers leaves
        // it on disk for the next push. reportData must not be null here because replace is called
        // on it.
        if (!TextUtils.isEmpty(params)) {
            // Backslashes are escaped before quotes so the values fit inside the JSON template:
            // a"b\c becomes a\"b\\c.
            String orderJson = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"pritatixNo\":\"%s\",\"amount\":\"%s\",\"currency\":\"%s\",\"gameOrder\":\"%s\"}",
                    params.replace("\\", "\\\\").replace("\"", "\\\""), reportData.replace("\\", "\\\\").replace("\"", "\\\""), mPritatixNo, mAmount, mCurrency, mGameOrder);
            try {
                FileUtil.savePritatixData(DesUtil.encrypt(orderJson, "SDK_SECRET_KEY"), mOrderSaveFileName);
            } catch (Exception e) {
                e.printStackTrace();
                String timeStamp = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
                // A failed save is only logged; the push still goes ahead with the params in
                // memory.
                FileLogUtil.writeLog("gameSdk/payLog.txt", String.format("%s %s_%s 保存支付成功订单失败：%s, %s", timeStamp, mChannelNo, mGame, e.getMessage(), params));
            }
            ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg));
        } else {
            // With no params, the last saved order is decrypted and its fields restored, so the
            // success report names that order and not the current one. A file without params is
            // deleted.
            try {
                String orderMsg = FileUtil.loadPritatixData(mOrderSaveFileName);
                if (!TextUtils.isEmpty(orderMsg)) {
                    String decStr = DesUtil.decrypt(orderMsg, "SDK_SECRET_KEY");
                    Map<String, String> orderMap = new Gson().fromJson(decStr, Map.class);

                    params = orderMap.get("params");
                    reportData = orderMap.get("reportData");
                    if (TextUtils.isEmpty(params)) {
                        FileUtil.deletePritatixFile(mOrderSaveFileName);
                    } else {
                        mPritatixNo = orderMap.get("pritatixNo");
                        mAmount = orderMap.get("amount");
                        mCurrency = orderMap.get("currency");
                        mGameOrder = orderMap.get("gameOrder");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read, decrypt or parse error drops the saved file so it cannot block later
                // pushes.
                FileUtil.deletePritatixFile(mOrderSaveFileName);
                String timeStamp = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
                FileLogUtil.writeLog("gameSdk/payLog.txt",
                        String.format("%s %s_%s 获取重推订单异常：%s", timeStamp, mChannelNo, mGame, e.getMessage()));
            }
            if (TextUtils.isEmpty(params)) {
                // Nothing pending and type not 2: control goes straight back to order creation
                // without starting a thread or showing a tip.
                if (mPayNotifyType != 2) {
                    if (payAction != null) {
                        payAction.call("payOrder");
                    }
                    return;
                }
                ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_query_balance_msg));
            } else {
                ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg));
            }
        }
        // Copies for the thread, since params and reportData are reassigned above and the inner
        // class needs final values.
        final String payParams = params;
        final String payReportData = reportData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String params = payParams;
                String reportData = payReportData;
                boolean isOk = false;

                if (TextUtils.isEmpty(params)) {
                    // Type 2 with nothing saved asks the subclass for a channel balance; a null
                    // answer falls back to creating a new order.
                    Map<String, String> payMap = channelBalanceQuery();
                    if (payMap == null) {
                        if (payAction != null) {
                            payAction.call("payOrder");
                        }
                        return;
                    }
                    params = payMap.get("params");
                    reportData = payMap.get("reportData");
                }
                String url = SdkConfigManager.getInstanse().getPayUrl() + mPayNotifyUrl;
                // times is the attempt count with no pause between tries: 3 gives up to three
                // POSTs, ending early once doPayNotify returns true.
                for (int i = times; i > 0; i--) {
                    isOk = doPayNotify(params, url, reportData, payAction);
                    if (isOk) {
                        break;
                    }
                }
                if (!isOk) {
                    // The dialog needs the UI thread, so the tip dismissal and the prompt are
                    // posted there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismissPayTip();
                            showPayNotifyFailDialog(first, payAction);
                        }
                    });
                }
            }
        }).start();
    }

    // 查询余额接口
    protected Map<String, String> channelBalanceQuery() {
        // The default has no balance to report, so type 2 with no saved order ends in "payOrder";
        // subclasses return params and reportData to push a balance instead.
        return null;
    }

    /**
     * 支付通知服务器，服务端给出结果时返回true
     */
    private boolean doPayNotify(final String params, final String url, final String reportData, Callable payAction) {
        // Returns true only when the server gave a final answer, success or a definite failure;
        // false makes the caller try again and keeps the saved file.
        boolean isOk = false;
        Map<String, String> resultMap = HttpUtil.httpPostJson(Map.class, url, params, 5000);
        if (resultMap == null) {
            return isOk;
        }
        String status = resultMap.get(BaseConstantUtil.STATUS);
        if (TextUtils.isEmpty(status) || "error".equals(status)) {
            return isOk;
        }

        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // On success the bundle gets the order fields and reportData, the caller hears "consume",
        // and the message becomes what=5.
        if ("success".equals(status) || BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
            isOk = true;

            if (!TextUtils.isEmpty(reportData)) {
                bundle.putString("reportData", reportData);
            }

            bundle.putString("currency", mCurrency);
            bundle.putString("gameOrder", mGameOrder);
            bundle.putString("money", mAmount);
            bundle.putString("pritatixNo", mPritatixNo);

            // Same "cave" fallback as the what=5 handler, so the bundle and the report show the
            // same cached order.
            if ((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                String orderCache = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
                if (!PreCheck.isAnyBlank(orderCache)) {
                    String[] arr = orderCache.split("&");
                    if (arr.length > 1) {
                        bundle.putString("pritatixNo", arr[0]);
                        bundle.putString("money", arr[1]);
                    }
                }
            }

            msg.what = 5;
            msg.setData(bundle);
            if (payAction != null) {
                payAction.call("consume");
            }
        } else if ("20015".equals(status) || "30001".equals(status) || "70007".equals(status)) {
            // 这些状态视为推送未完成，返回false以便重试
            return isOk;
        } else {
            // Any other status is a final failure. It is written to the pay log and the exception
            // report, the caller hears "consume", and what=6 carries the server message when one
            // exists.
            msg.what = 6;
            isOk = true;
            String message = resultMap.get("message");
            if (message != null) {
                bundle.putString("resultMsg", message);
                bundle.putString("status", status);
                msg.setData(bundle);
            }
            String timeStamp = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String errorMsg = String.format("%s %s_%s 充值推送失败：%s, %s, %s", timeStamp, mChannelNo, mGame, status, message, params);
            FileLogUtil.writeLog("gameSdk/payLog.txt", errorMsg);
            ExceptionReportUtil.saveLog(errorMsg);
            if (payAction != null) {
                payAction.call("consume");
            }
        }
        // Both final outcomes post their message and then delete the saved order, so it is never
        // pushed twice.
        mHandler.sendMessage(msg);
        FileUtil.deletePritatixFile(mOrderSaveFileName);
        return isOk;
    }

    public String getPayProxy() {
        return mPayProxy;
    }

    public int getChannelType() {
        return mChannelType;
    }

    /**
     * A replacement handler must handle the same what codes, since every message in this class
     * targets mHandler.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Static, so one handler set here serves every adapter instance.
     */
    public static void setPritatixHandler(Handler pritatixHandler) {
        mPritatixHandler = pritatixHandler;
    }

    /**
     * Writes the static flag, so it affects the throttle for all instances.
     */
    public void setIsPaying(boolean isPaying) {
        ChannelSdkBase.isPaying = isPaying;
    }

    public void setPritaTixCallback(IPritaTixCallback iPritaTixCallback) {
        this.mIPritaTixCallback = iPritaTixCallback;
    }

    public void setLoginVerifyUrl(String url) {
        this.mLoginVerifyUrl = url;
    }

    /**
     * Subclasses return true to send login messages to the shared handler and to add serial and
     * media to the verify params.
     */
    public boolean isFastLogin() {
        return false;
    }

    /**
     * The returned bundle becomes the login message data; returning null rejects the reply with a
     * -3 format error.
     */
    public interface IChannelLoginData {
        Bundle onLoginVerify(Map<String, String> resultMap);
    }

    /**
     * The returned bundle, plus pritatixNo, reaches doChannelPay; returning null fails the order
     * with -3. With a nonzero response type it is also called with only the status on failure, and
     * that return value is ignored.
     */
    public interface IChannelPayData {
        Bundle onGenerateOrder(Map<String, String> resultMap);
    }


    public abstract void init(Callable<Boolean> payAction);

    public abstract void doSdkLogin(IPritaTixCallback iPritaTixCallback);

    public abstract void doSdkLogout(IPritaTixCallback iPritaTixCallback);

    public abstract void doSdkQuit(IPritaTixCallback iPritaTixCallback);

    public abstract void doSdkPay(String payData, IPritaTixCallback iPritaTixCallback);

    public void doSdkPay(Map params) {
    }

    public void doSdkWxLogin(IPritaTixCallback iPritaTixCallback) {
    }

    public void doSdkQqLogin(IPritaTixCallback iPritaTixCallback) {
    }

    public void doSdkAccountCenter() {
    }

    /**
     * Runs on mHandler's thread with the order bundle once the server has created the order.
     */
    public abstract void doChannelPay(Bundle data);

    protected void onPaySuccess(Bundle data) {
        // 支付成功后，子类相关处理
    }

    /**
     * Clears only mHandler's queue; messages already sent to the shared handler stay there.
     */
    public void onDestroy() {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onLoginFail(Bundle data) {
    }

    public void onLoginSuccess(Bundle data) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void getChannelExtInfo(String userId, Callable<String> callable) {
    }

    public void levelUpReport(String data) {
    }

    public void createRoleReport(String data) {

    }

    public void loginReport(String data) {
    }

    /**
     * Called by the what=3 handler in place of doChannelPay when isOutAppPay is not "0", with the
     * order number as the second argument.
     */
    public void outAppPayNotify2Server(String productId, String developerPayload) {
        // 获取外部渠道支付结果通知服务端
    }


    /**
     * Worker thread that posts the order request and reports back through mHandler: what=3 on
     * success, what=4 with a code on failure. Codes -3 and -4 mark transport or format problems.
     */
    class PayThread extends Thread {
        private String mParams;
        private IChannelPayData mChannelPayData;

        public PayThread(String payData, IChannelPayData channelPayData) {
            this.mParams = payData;
            this.mChannelPayData = channelPayData;
        }

        @Override
        public void run() {
            // The tip is shown on the UI thread; the what=3 or what=4 handler dismisses it later.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg));
                }
            });
            BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);
            String url = SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl;
            // POST to the pay base URL plus mPayOrderUrl with a 5000 ms timeout; a null result
            // covers both no response and a bad parse.
            BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, url, mParams, 5000);
            if (baseBean == null) {
                payFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                return;
            }
            if ("success".equals(baseBean.getStatus()) || BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                Map<String, String> resultMap = null;
                String message = baseBean.getMessage();
                String data = baseBean.getData();
                if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
                    payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                    return;
                }
                try {
                    // As in login, the order fields are nested JSON in data for numeric games of
                    // 10000 or more, otherwise in message.
                    if (isJysChannel) {
                        resultMap = new Gson().fromJson(data, Map.class);
                    } else {
                        resultMap = new Gson().fromJson(message, Map.class);
                    }
                } catch (Exception e) {
                }
                if (resultMap == null) {
                    payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                    return;
                }

                Bundle bundle;
                if (mChannelPayData != null) {
                    bundle = mChannelPayData.onGenerateOrder(resultMap);
                    if (bundle == null) {
                        payFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                        return;
                    }
                } else {
                    bundle = new Bundle();
                }
                // The order number is required, and it is stored before the message is sent so
                // later success reports and saved orders use it.
                String pritatixNo = resultMap.get("pritatixNo");
                if (TextUtils.isEmpty(pritatixNo)) {
                    payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                    return;
                }
                mPritatixNo = pritatixNo;
                bundle.putString("pritatixNo", pritatixNo);
                Message msg = mHandler.obtainMessage();
                msg.setData(bundle);
                msg.what = 3;
                mHandler.sendMessage(msg);
            } else {
                // With response type 0 the type becomes the numeric code; a non-numeric type
                // leaves the code at 0.
                if (mResponseType == 0) {
                    int resultCode = 0;
                    try {
                        resultCode = Integer.parseInt(baseBean.getType());
                    } catch (Exception e) {
                    }
                    payFailNotify(resultCode, baseBean.getMessage());
                } else {
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put("status", baseBean.getStatus());
                    if (mChannelPayData != null) {
                        mChannelPayData.onGenerateOrder(resultMap);
                    }
                    // Same template rule as login failures: "XXX" becomes the pay-order text and
                    // the server message is added in parentheses; unknown codes report the message
                    // alone with code 0.
                    String tips = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                    if (TextUtils.isEmpty(tips)) {
                        payFailNotify(0, baseBean.getMessage());
                    } else {
                        tips = tips.replace("XXX", ResUtil.getString(mActivity, ResId.string.lt_pay_order_text)) + "(" + baseBean.getMessage() + ")";
                        payFailNotify(0, tips);
                    }
                }
            }

        }

    }

}
