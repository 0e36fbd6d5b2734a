/*
 * Default channel service that game code calls through IChannelService. initSDK must run first: it
 * stores the activity and callbacks, reads the game, channel and media settings from properties,
 * and may lock the screen orientation. Lifecycle calls are logged and most are forwarded to the
 * PlugManager singleton. eventReport and start route on a namespace string, either to built-in
 * dialogs and utilities or to a plug looked up by that name, and give the callback "10" when no
 * plug answers. Account, login and payment methods are empty defaults; getDeviceInfo returns a
 * JSON map of device identifiers.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.micro.MicroHelper;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.EncodeUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method that shows UI, starts an intent or looks up a plug uses mActivity, so none of them
 * works before initSDK.
 */
public class BaseService implements IChannelService {

    /**
     * These four values are read from properties in initSDK. mGame and mChannelNo pick branches in
     * showWebView, getDeviceInfo and the CancelAccount path, and tag reports in eventReport.
     */
    protected String mChannelNo;
    protected String mGame;
    protected String mGameName;
    protected String mMedia;

    //初始化状态标记
    protected boolean isServiceInit = false;
    /**
     * The host activity, null until initSDK. It is the context for dialogs, toasts, intents and
     * plug lookups.
     */
    protected Activity mActivity;
    /**
     * Replaced only through setGlobalNotificationListener, which ignores null.
     */
    protected Callable<Object> mGlobalCallback;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Public and stored as given by initSDK; nothing else in this class assigns it.
     */
    public Callable<Boolean> mCallback;

    /**
     * Stores references rather than copying anything, so calling it again switches every later
     * call to the new activity and callbacks.
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> iCallable) {
        mActivity = activity;
        mIPritaTixCallback = callback;
        mCallback = iCallable;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        // "0" asks for sensor landscape and "1" for sensor portrait. Any other value, including a
        // missing property, leaves the activity's orientation as it was.
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if ("0".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * A null argument keeps the previous listener, so this setter never clears it.
     */
    public void setGlobalNotificationListener(Callable<Object> callable) {
        if (callable != null) {
            mGlobalCallback = callable;
        }
    }

    /**
     * Passes the four strings to SdkActivity under the keys url, objectName, userInfo and layout.
     * Request code 1 sends the result to the host's onActivityResult, which this class forwards to
     * the plugs.
     */
    protected void openSDKActivity(String classPath, String startUrl, String userBeanStr, String layoutName) {
        Bundle bundle = new Bundle();
        bundle.putString("url", startUrl);
        bundle.putString("objectName", classPath);
        bundle.putString("userInfo", userBeanStr);
        bundle.putString("layout", layoutName);

        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Empty default: no callback is ever invoked, so a caller waiting on one hears nothing unless
     * a subclass overrides it.
     */
    @Override
    public void activate(IPritaTixCallback callback) {
    }

    @Override
    public void register(IPritaTixCallback callback) {

    }

    @Override
    public void login(IPritaTixCallback callback) {

    }

    public void setChannel(String channel) {

    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {
    }

    @Override
    public void pay(String info, IPritaTixCallback callback) {

    }

    /**
     * The default allows quitting at once; logout also returns true by default.
     */
    @Override
    public boolean quit(IPritaTixCallback callback) {
        return true;
    }

    @Override
    public void destroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    @Override
    public void loginReport(String userBeanJson, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + userBeanJson);
    }

    /**
     * Lifecycle calls reach every plug through PlugManager. onRestart only logs, and
     * onConfigurationChanged does nothing, so plugs never see those two.
     */
    @Override
    public void onStart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    /**
     * Unlike the other lifecycle hooks, this one is not forwarded to PlugManager.
     */
    @Override
    public void onRestart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        PlugManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to the channelType property when the requested key is blank. For example, a
     * missing "media" entry returns the channel type value.
     */
    @Override
    public String getPropertiesValue(String key) {
        String result = PropertiesUtil.getPropertiesValue(key);
        if (PreCheck.isAnyBlank(result)) {
            return PropertiesUtil.getPropertiesValue("channelType");
        }
        return result;
    }

    @Override
    public void helper(String roleLevel, String roleName, String guildName, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    @Override
    public void levelUpReport(String userBeanJson, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + userBeanJson);
    }

    @Override
    public void createRoleReport(String userBeanJson, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + userBeanJson);
    }

    /**
     * Sends empty role level, name and guild to helper, which by default only logs.
     */
    @Override
    public void helperUnLogin(IPritaTixCallback callback) {
        helper("", "", "", callback);
    }

    @Override
    public void protocol(IPritaTixCallback callback) {

    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    @Override
    public void security(IPritaTixCallback callback) {

    }

    @Override
    public void modifyPwd(IPritaTixCallback callback) {

    }

    /**
     * A blank namespace sends the event to every registered monitor plug. "LogMonitor" and
     * "EncodeLogMonitor" match in any case, but "AF" must match exactly. Any other name tries a
     * monitor plug first, then a tool plug. Only the tool-plug path and the not-found case ever
     * touch iCallable.
     */
    @Override
    public void eventReport(String namespace, String key, String value, Callable<Object> iCallable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报" + namespace + "，key=" + key + "，value=" + value);
        if (PreCheck.isAnyBlank(namespace)) {
            // Null entries in the plug map are skipped rather than called.
            Map<String, MonitorPlug> monitorPlugs = PlugManager.getInstance().getMonitorPlugs();
            for (Map.Entry<String, MonitorPlug> monitorPlugEntry : monitorPlugs.entrySet()) {
                MonitorPlug monitorPlug = monitorPlugEntry.getValue();
                if (monitorPlug != null) {
                    monitorPlug.eventReport(key, value);
                }
            }
        } else {
            // Both log namespaces call the same reporter with mGame and mChannelNo; only the
            // needEncode flag differs, false here and true for the encoded variant.
            if ("LogMonitor".equalsIgnoreCase(namespace)) {
                boolean needEncode = false;
                ExceptionReportUtil.eventLog(mActivity, needEncode, key, value, mGame, mChannelNo);
            } else if ("EncodeLogMonitor".equalsIgnoreCase(namespace)) {
                //密文上报
                boolean needEncode = true;
                ExceptionReportUtil.eventLog(mActivity, needEncode, key, value, mGame, mChannelNo);
            } else if ("AF".equals(namespace)) {
                //事件key格式：LtAdjust事件键,GoogleAnalytics事件键
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    // A key without a comma, for example "purchase", is rejected before the split.
                    // A key such as ",buy" still passes, and the first plug then receives an empty
                    // key.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
                    return;
                }
                // For "purchase,buy", LtAdjust receives "purchase" and GoogleAnalytics receives
                // "buy". Anything after a second comma is ignored. Each plug is skipped when it
                // isn't registered, and GoogleAnalytics also when nothing follows the comma.
                String[] keys = key.split(",");
                MonitorPlug ltAdjTrace = PlugManager.getInstance().getMonitorPlug("LtAdjust");
                MonitorPlug gaTrace = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
                if (ltAdjTrace != null) {
                    ltAdjTrace.eventReport(keys[0], value);
                }
                if (gaTrace != null && keys.length > 1) {
                    gaTrace.eventReport(keys[1], value);
                }
            } else {
                // A monitor plug found under this name takes the event and returns. The tool-plug
                // lookup that follows is reached only when no monitor plug has that name.
                MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(namespace);
                if (monitorPlug != null) {
                    monitorPlug.eventReport(key, value);
                    return;
                }
                ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(namespace, mActivity);
                if (toolPlug != null) {
                    toolPlug.eventReport(mActivity, key, value, iCallable);
                } else {
                    // "10" is the result code this class gives whenever no plug matches; the same
                    // value is used in start.
                    if (iCallable != null) {
                        iCallable.call("10");
                    }
                }
            }
        }
    }

    /**
     * This overload passes a null callback, so the "10" result for an unknown namespace is
     * silently dropped.
     */
    @Override
    public void eventReport(String namespace, String key, String value) {
        eventReport(namespace, key, value, null);
    }

    /**
     * Delegates with null jsonParams. Branches that read parameters, such as ReportAdEventLog and
     * ShowPermissionTip, then get nothing.
     */
    @Override
    public void start(String namespace, Callable<Object> callable) {
        start(namespace, callable, null);
    }

    /**
     * Named branches match case-insensitively. A null or empty namespace skips all of them and
     * reaches the generic tool-plug lookup at the end. The try around the whole body means any
     * exception, such as bad JSON, is only printed, and the callable is not called.
     */
    @Override
    public void start(String namespace, Callable callable, String jsonParams) {
        try {

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + namespace);

            if (!TextUtils.isEmpty(namespace) && "Tips".equalsIgnoreCase(namespace)) {
                // The dialog builds itself from the raw jsonParams, and the callable is handed to
                // it unchanged.
                final ShowTipsDialog showTipsDialog = new ShowTipsDialog(mActivity, jsonParams, callable);
                showTipsDialog.showTips();
            } else if (!TextUtils.isEmpty(namespace) && "CancelAccount".equalsIgnoreCase(namespace)) {
                //注销账号
                if (BaseUtil.isOfficial(mChannelNo)) {
                    //打开链接
                    String url = "https://member.sdkvendor.example/account_destroy";
                    // This path is taken only for the official channel; sub-channels get the
                    // dialog below or, for channel numbers starting with "31", nothing at all.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } else {
                    //子渠道
                    if (mChannelNo.startsWith("31")) {
                        //31开头的渠道不做处理
                    } else {
                        //显示提示框
                        final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                        // Non-cancelable, so Back and outside taps do nothing; only the confirm
                        // button, which just dismisses, closes it.
                        builder.setCancelable(false);
                        builder.setMessage(ResUtil.getString(mActivity, "lt_channel_cancel_account_tip"));
                        builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            } else if (!TextUtils.isEmpty(namespace) && "ShowPermissionTip".equalsIgnoreCase(namespace)) {
                //隐私权限提示
                PermissionUtil.showPrivacyPermissionTip(mActivity, jsonParams == null ? null : jsonParams.split(","), callable);
            } else if (!TextUtils.isEmpty(namespace) && "Privacy".equalsIgnoreCase(namespace)) {
                //隐私协议
                new PrivacyPolicyDialog(mActivity, false).show(1, null);
            } else if (!TextUtils.isEmpty(namespace) && ("Protocol".equalsIgnoreCase(namespace) || "License".equalsIgnoreCase(namespace))) {
                //用户协议
                new PrivacyPolicyDialog(mActivity, false).show(3, null);

            } else if (!TextUtils.isEmpty(namespace) && "MicroCommunity".equalsIgnoreCase(namespace)) {
                //微型社区
                MicroHelper.getInstance().microCommunity(mActivity, jsonParams, callable);
            } else if (!TextUtils.isEmpty(namespace) && "ReportAdEventLog".equalsIgnoreCase(namespace)) {
                // Gson parses into an untyped Map, so JSON numbers arrive as Double. Input of "{}"
                // gives an empty map and only logs an error. Malformed JSON throws and ends in the
                // catch below.
                Map<String, Object> param = new Gson().fromJson(jsonParams, Map.class);
                if (param != null && param.size() > 0) {
                    ExceptionReportUtil.doReportAdLog(param);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用ReportAdEventLog接口错误: 参数不能为空");
                }
            } else if (!TextUtils.isEmpty(namespace) && "helper".equalsIgnoreCase(namespace)) {
                //客服获取未读数
                if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
                    // Requires both isPlugSupport and a non-null lookup before calling, and does
                    // the lookup a second time for the call. When either check fails, only a log
                    // line is written and the callable gets no result.
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, callable, jsonParams);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用客服获取未读数接口错误: 插件不存在");
                }
            } else if (!TextUtils.isEmpty(namespace) && "ScreenShot".equalsIgnoreCase(namespace)) {
                // Behaves like the generic fallback below, but without its log line.
                ToolPlug plug = PlugManager.getInstance().getToolPlug("ScreenShot", mActivity);
                if (plug != null) {
                    plug.start(mActivity, callable, jsonParams);
                } else if (callable != null) {
                    callable.call("10");
                }
            } else {
                // Every name not handled above, including an empty one, is treated as a tool plug
                // name.
                ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(namespace, mActivity);
                if (toolPlug != null) {
                    toolPlug.start(mActivity, callable, jsonParams);
                } else {
                    if (callable != null) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                        callable.call("10");
                    }
                }
            }
        } catch (Exception e) {
            // Only the stack trace is printed; start itself never throws to the game.
            e.printStackTrace();
        }
    }

    @Override
    public void close(String namespace) {
        // An unknown namespace is ignored without any feedback.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(namespace, mActivity);
        if (toolPlug != null) {
            toolPlug.close();
        }
    }

    /**
     * 分享
     */
    @Override
    public void share(String methodName, String shareParams, Callable<String> callable) {
        // Each social method looks up a plug by methodName. When none exists the call does
        // nothing, and for share, request and invite the callable is never invoked.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.share(shareParams, callable);
        }
    }

    /**
     * 好友请求
     */
    @Override
    public void request(String methodName, String reqParams, Callable<String> callable) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.request(reqParams, callable);
        }
    }

    /**
     * 邀请朋友
     */
    @Override
    public void invite(String methodName, String invParams, Callable<String> callable) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.invite(invParams, callable);
        }
    }

    /**
     * 提交分数
     */
    @Override
    public void submitScore(String methodName, String leaderboardID, long score) {
        // The leaderboard ID and score go to the plug unchanged; no checks happen here.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.submitScore(leaderboardID, score);
        }
    }

    /**
     * 显示排行榜
     */
    @Override
    public void showLeaderboards(String methodName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.showLeaderboards(mActivity);
        }
    }

    /**
     * 解锁成就/修改进度
     */
    @Override
    public void unlockAchievement(String methodName, String achievementID, int percent) {
        // percent is passed through without a range check, so any limits are up to the plug.
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.unlockAchievement(achievementID, percent);
        }
    }

    /**
     * 显示成就列表
     */
    @Override
    public void showAchievements(String methodName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(methodName, mActivity);
        if (socialPlug != null) {
            socialPlug.showAchievements(mActivity);
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PermissionUtil with the host activity, not to PlugManager.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    @Override
    public void qqLogin(IPritaTixCallback callback) {

    }

    @Override
    public void wxLogin(IPritaTixCallback callback) {

    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {

    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {

    }

    @Override
    public void findPwd(IPritaTixCallback callback) {

    }

    @Override
    public void bindPhone(IPritaTixCallback callback) {

    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
    }

    @Override
    public void loginNotify(String userBeanJson) {
    }

    @Override
    public boolean logout(IPritaTixCallback callback) {
        return true;
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
    }

    @Override
    public void switchAccount(String channel, IPritaTixCallback callback) {
    }

    @Override
    public void spendingList(IPritaTixCallback callback) {
    }

    @Override
    public void rechargeList(IPritaTixCallback callback) {
    }

    /**
     * A blank string shows a toast and stops. Otherwise the JSON fields fill a UserBean. optString
     * returns "" for missing keys, so absent fields become empty strings rather than null.
     */
    @Override
    public void showWebView(String parametersStr) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + parametersStr);
        if (PreCheck.isAnyBlank(parametersStr)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Malformed JSON is caught and printed, so the bean is dropped and no page opens.
        UserBean userBean = new UserBean();
        try {
            JSONObject jsonObject = new JSONObject(parametersStr);
            String url = jsonObject.optString("url");
            String notifyUrl = jsonObject.optString("notifyUrl");
            userBean.setSid(jsonObject.optString("userId"));
            userBean.setUrl(url);
            userBean.setRoleId(jsonObject.optString("roleId"));
            userBean.setRoleName(jsonObject.optString("roleName"));
            userBean.setZoneId(jsonObject.optString("zoneId"));
            userBean.setZoneName(jsonObject.optString("zoneName"));
            userBean.setNotifyUrl(notifyUrl);
            // Only the game "mole" with no notifyUrl goes to the external browser; every other
            // case opens SdkActivity with the RoleInfoObject class name, the serialized bean and
            // the lt_custom_webview layout.
            if ("mole".equals(mGame) && PreCheck.isAnyBlankOrNull(notifyUrl)) {
                //mole游戏未传notifyUrl时用浏览器打开
                openBrowser(url);
            } else {
                openSDKActivity(RoleInfoObject.class.getName(), userBean.getUrl(), userBean.objToStr(), "lt_custom_webview");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added before startActivity. Any exception, for example when no app
     * can handle the view intent, shows a toast instead of crashing.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Passes "0", which gives the unencrypted values.
     */
    @Override
    public String getDeviceInfo() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        return getDeviceInfo("0");
    }

    @Override
    public String getDeviceInfo(String needEncrypt) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");

        // For the official channel before initialization this only logs a warning and then builds
        // the result anyway.
        if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
        }

        // A HashMap, so key order in the returned JSON is not fixed.
        Map<String, String> params = new HashMap<>();
        //判断是否安装Xposed
        boolean hasXposed = ApkUtil.hasInstallApp(mActivity, "de.robv.android.xposed.installer");
        // The installed-app check is reported as "1" or "0" and is never encrypted.
        params.put("is_xposed", hasXposed ? "1" : "0");

        //获取设备信息
        String imei, serialno, mac;
        // The game "wd" uses its own IMEI and MAC getters. Otherwise, games listed in
        // SdkConstant.NEW_MAC_GAMES use getLogmonitorMac, and all others use getMac.
        if ("wd".equals(mGame)) {
            imei = PhoneUtil.getWdImei(mActivity);
            mac = PhoneUtil.getLocalMacAddressFromWifiInfo(mActivity);
            serialno = PhoneUtil.getSerialno();
        } else {
            imei = PhoneUtil.getImei(mActivity);
            serialno = PhoneUtil.getSerialno();
            //部分游戏使用新版mac获取方式
            List<String> games = Arrays.asList(SdkConstant.NEW_MAC_GAMES);
            if (games.contains(mGame)) {
                mac = PhoneUtil.getLogmonitorMac();
            } else {
                mac = PhoneUtil.getMac(mActivity);
            }
        }

        String androidId = PhoneUtil.getAndroidId(mActivity);
        String oaid = SdkConfigManager.getInstanse().getOaid();
        String osVer = PhoneUtil.getOsVersion();
        String terminInfo = PhoneUtil.getDeviceMODEL();
        String ip = NetUtil.getIp(mActivity);
        // Only exactly "1" encrypts; null or any other value gives plain values. All eight
        // identifiers are encrypted one by one with the same key string, while is_xposed stays
        // plain.
        if ("1".equals(needEncrypt)) {
            params.put("androidId", EncodeUtil.aesEncrypt(androidId, "AES_KEY_PLACEHOLDER"));
            params.put("serialno", EncodeUtil.aesEncrypt(serialno, "AES_KEY_PLACEHOLDER"));
            params.put("imei", EncodeUtil.aesEncrypt(imei, "AES_KEY_PLACEHOLDER"));
            params.put("mac", EncodeUtil.aesEncrypt(mac, "AES_KEY_PLACEHOLDER"));
            params.put("oaid", EncodeUtil.aesEncrypt(oaid, "AES_KEY_PLACEHOLDER"));
            params.put("osVer", EncodeUtil.aesEncrypt(osVer, "AES_KEY_PLACEHOLDER"));
            params.put("terminInfo", EncodeUtil.aesEncrypt(terminInfo, "AES_KEY_PLACEHOLDER"));
            params.put("ip", EncodeUtil.aesEncrypt(ip, "AES_KEY_PLACEHOLDER"));
        } else {
            // In this plain branch a null value, such as a missing oaid, drops its key from the
            // output, because Gson leaves null map values out by default.
            params.put("androidId", androidId);
            params.put("serialno", serialno);
            params.put("imei", imei);
            params.put("mac", mac);
            params.put("oaid", oaid);
            params.put("osVer", osVer);
            params.put("terminInfo", terminInfo);
            params.put("ip", ip);
        }

        return new Gson().toJson(params);
    }

    /**
     * Nothing in this class sets the flag to true, so it stays false unless a subclass changes it.
     */
    @Override
    public boolean isInit() {
        return isServiceInit;
    }

    /**
     * A null callback returns before the dialog is created, so no ID-card dialog appears without a
     * receiver for its result.
     */
    @Override
    public void realNameAuth(Callable callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        if (callback == null) {
            return;
        }
        new QueryIdCardDialog(mActivity).showIdCardDialog(callback);
    }

    /**
     * Empty default: the callable is never invoked, so callers get no order status or channel info
     * unless a subclass overrides these.
     */
    @Override
    public void getPayOrderStatus(String orderNo, Callable<String> callable) {
    }

    @Override
    public void getChannelExtInfo(String channel, String params, Callable<String> callable) {
    }

    @Override
    public void showHelpPage() {
    }

    @Override
    public void connect(String channel, Callable<Integer> callable) {

    }

    @Override
    public void disconnect(String channel, Callable<Integer> callable) {

    }
}
