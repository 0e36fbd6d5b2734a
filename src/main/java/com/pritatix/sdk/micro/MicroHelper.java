/*
 * Handles two community requests sent as a JSON command: opening an entry page in
 * MicroWebActivity, or asking whether a red-dot marker should show. microCommunity parses the
 * command and hands it to openMicro or getMicroRed. Each of those builds a query string from the
 * channel and game values read in init plus the caller's token and user id, sends it with
 * HttpUtils.asyncGet and handles the reply in a callback. The endpoint URLs start as fixed
 * defaults and are replaced by configured API URLs when those are not blank. Red-dot results reach
 * the caller as "1" or "0".
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 微社区相关接口
 */
public class MicroHelper {

    private static final String TAG = "com.pritatix.sdk.micro";
    //获取静默登录信息
    private String mMicroEntryUrl = "https://ltc.example/api/micro/login/enter_info";

    private String mMicroRedUrl = "https://ltc.example/api/micro/micro_red/enter_position";

    private static final String MICRO_ENTRY_API = "microEntry";
    private static final String MICRO_RED_API = "microRed";


    private String mChannelNo;
    private String mGame;

    /**
     * The constructor is public, so a directly created instance reads the configuration again at
     * that moment. It does not share state with getInstance.
     */
    public MicroHelper() {
        init();
    }

    private static class MicroHelperHolder {
        /**
         * INSTANCE is built on the first getInstance call. That means init reads SdkConfigManager
         * and PropertiesUtil only at that point, and values set later are not seen by the shared
         * instance.
         */
        private static final MicroHelper INSTANCE = new MicroHelper();
    }

    public static MicroHelper getInstance() {
        return MicroHelperHolder.INSTANCE;
    }

    private void init() {
        if (!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API))) {
            mMicroEntryUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_ENTRY_API);
        }
        if (!PreCheck.isAnyBlankOrNull(SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API))) {
            mMicroRedUrl = SdkConfigManager.getInstanse().getUrlApi(MICRO_RED_API);
        }

        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }


    /**
     * 微社区相关
     *
     * @param activity
     * @param data
     * @param callable
     */
    public void microCommunity(final Activity activity, String data, final Callable callable) {
        try {
            // Blank data returns without calling callable, so a red-dot caller gets no answer at
            // all in this case.
            if (PreCheck.isAnyBlank(data)) {
                BaseUtil.logDebugMsg(TAG, "参数为空");
                return;
            }
            Map map = JsonUtil.getInstance().fromJson(data, Map.class);
            // A null map or a value that is not a string throws here. The catch below then answers
            // "0", and so does unparsable JSON.
            final String action = (String) map.get("action");
            final String nickname = (String) map.get("nickname");
            final String token = (String) map.get("token");
            final String userId = (String) map.get("userId");
            final String config = (String) map.get("config");
            // Only an action of exactly "1" opens the page. Any other value, including a missing
            // action, is treated as a red-dot query.
            if ("1".equals(action)) {// 打开小雷村
                openMicro(activity, nickname, token, userId, config);
            } else {// 获取小红点
                getMicroRed(token, userId, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Data that can't be read gets the red-dot failure answer.
            if (callable != null) {
                callable.call("0");
            }
        }
    }

    private void openMicro(final Activity activity, String nickname, String token, String userId, String config) {
        try {
            // A null nickname becomes "". Token and userId go through String.valueOf, so null is
            // sent as the text "null". Channel and game are inserted without encoding. URLEncoder
            // turns spaces into plus signs, so a nickname of "a b" is sent as "a+b".
            String params = String.format("channelNo=%s&game=%s&nickname=%s&token=%s&userId=%s", mChannelNo, mGame, URLEncoder.encode(nickname == null ? "" : nickname, "UTF-8"), URLEncoder.encode(String.valueOf(token), "UTF-8"), URLEncoder.encode(String.valueOf(userId), "UTF-8"));
            // The config parameter is added only when it is non-empty, so a server reply never
            // depends on an empty config value.
            if (config != null && !config.isEmpty()) {
                params += "&config=" + URLEncoder.encode(config, "UTF-8");
            }
            HttpUtils.asyncGet(mMicroEntryUrl, params, new Callable<String>() {
                @Override
                public void call(String data) {
                    // Each failure shows a toast with its own number: 1001 for a blank reply, 1002
                    // when the reply cannot be parsed and 1003 when the page URL is missing. A
                    // reply containing the fixed network-error text gets its own toast instead.
                    if (PreCheck.isAnyBlank(data)) {
                        Toast.makeText(activity, "小雷村正在建设中~（1001）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(data.contains("网络请求异常，请稍后重试")){
                        Toast.makeText(activity, "网络请求异常，请稍后再试：-1001", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MicroReturnBean microReturnBean = null;
                    try {
                        microReturnBean = JsonUtil.getInstance().fromJson(data, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (microReturnBean == null) {
                        Toast.makeText(activity, "小雷村正在建设中~（1002）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Code 2000 counts as success. The entry URL must also be non-blank, and it is
                    // passed to MicroWebActivity as the "url" extra.
                    if (microReturnBean.getCode() == 2000) {
                        if (microReturnBean.getData() == null || PreCheck.isAnyBlank(microReturnBean.getData().getEnterUrl())) {
                            Toast.makeText(activity, "小雷村正在建设中~（1003）", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String enterUrl = microReturnBean.getData().getEnterUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", enterUrl);
                        Intent intent = new Intent();
                        intent.setClass(activity, MicroWebActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else {
                        // Any other code shows the server message followed by the code, for
                        // example "msg：4001".
                        Toast.makeText(activity, microReturnBean.getMsg() + "：" + microReturnBean.getCode(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMicroRed(String token, String userId, final Callable callable) {
        try {
            // Uses the same encoding as openMicro, but without nickname or config.
            String params = String.format("channelNo=%s&game=%s&token=%s&userId=%s", mChannelNo, mGame, URLEncoder.encode(String.valueOf(token), "UTF-8"), URLEncoder.encode(String.valueOf(userId), "UTF-8"));
            HttpUtils.asyncGet(mMicroRedUrl, params, new Callable<String>() {
                @Override
                public void call(String data) {
                    // Every failure path answers "0", so callers treat a missing or broken reply
                    // the same as no red dot. The logged number tells which step failed: 1001 for
                    // a blank reply, 1002 for unparsable data and 1003 for missing data.
                    if (PreCheck.isAnyBlank(data)) {
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1001）");
                        return;
                    }

                    MicroReturnBean microReturnBean = null;
                    try {
                        microReturnBean = JsonUtil.getInstance().fromJson(data, MicroReturnBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (microReturnBean == null) {
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1002）");
                        return;
                    }

                    if (microReturnBean.getCode() == 2000) {
                        if (microReturnBean.getData() == null) {
                            if (callable != null) {
                                callable.call("0");
                            }
                            BaseUtil.logDebugMsg(TAG, "获取微社区红点失败（1003）");
                            return;
                        }
                        if (callable != null) {
                            // The caller gets "1" only when the code is 2000, data is present and
                            // isIsShow is true.
                            if (microReturnBean.getData().isIsShow()) {//是否显示红点 true 是 false 否
                                callable.call("1");//有红点
                            } else {
                                callable.call("0");//无红点
                            }
                        }


                    } else {
                        if (callable != null) {
                            callable.call("0");
                        }
                        BaseUtil.logDebugMsg(TAG, microReturnBean.getMsg() + "：" + microReturnBean.getCode());

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
