/*
 * Adapts the shared channel base to the MiCommplatform game SDK. init records the user's agreement
 * and loads the channel config. Login passes the SDK's uid and session to the base class's
 * loginVerify. Payment runs in two steps: doSdkPay asks the base class to generate an order from
 * the caller's JSON, and doChannelPay opens the SDK payment screen. Payment, logout and quit
 * results go to the inherited mHandler as message codes 5, 6, 7 and 8, and the three role reports
 * all go through report.
 */
package com.pritatix.sdk.channel.xiaomi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

import org.json.JSONObject;

public class XiaomiSdkUser extends ChannelSdkBase{

    private final static String TAG = XiaomiSdkUser.class.getSimpleName();
    /**
     * Filled in init; doSdkLogin reads "appId" from it, so init must run before login or the
     * lookup hits a null map.
     */
    private Map<String,Object> configMap;

    public XiaomiSdkUser(Activity activity,String channel) {
        super(activity,channel);
    }

    @Override
    public void init(final Callable<Boolean> callable){
        // The SDK is told the user agreed before anything else uses it, and the callable is then
        // answered true without waiting on any SDK result.
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        configMap = SdkConfigManager.getInstanse().getChannelConfig("xiaomi");
        if(callable != null){
            callable.call(true);
        }
    }

    @Override
    public void doSdkLogin(final IPritaTixCallback ltcallback) {
        this.mIPritaTixCallback = ltcallback;
                MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code ,MiAccountInfo accountInfo) {
                        // 0 means the login succeeded
                        if(code == 0) {
                            // The uid is turned into a string once and captured, so the verify
                            // callback below can return it as userId.
                            final String userId = String.valueOf(accountInfo.getUid());
                            Map<String,Object> params = getVerifyParams();
                            params.put("uid",userId);
                            params.put("session",accountInfo.getSessionId());
                            // String.valueOf keeps a missing appId from failing here and sends the
                            // text "null" instead.
                            params.put("appId",String.valueOf(configMap.get("appId")));
                            loginVerify(loginFormat(params), new IChannelLoginData() {
                                @Override
                                public Bundle onLoginVerify(Map<String, String> data) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", userId);
                                    return bundle;
                                }
                            });
                        }else {
                            // Any non-zero code is reported as failure code -1 with a retry
                            // message.
                            loginFailNotify(-1,"登录授权失败，请重试");
                        }
                    }
                });

    }

    @Override
    public void doSdkPay(String jsonParams,final IPritaTixCallback ltcallback) {
        this.mIPritaTixCallback = ltcallback;
        final Map<String,Object> params = getPayParams(jsonParams);
        // amount must be numeric text; a missing value becomes "null" and Integer.valueOf throws
        // NumberFormatException before any order is requested, while the other missing fields
        // simply become the string "null".
        final int amount = Integer.valueOf(String.valueOf(params.get("amount")));
        final String productId = String.valueOf(params.get("productId"));
        final String roleId = String.valueOf(params.get("roleId"));
        final String roleName = String.valueOf(params.get("roleName"));
        final String gameArea = String.valueOf(params.get("gameArea"));
        // The values are captured as finals so the order callback can return them in a bundle
        // whose keys match what doChannelPay reads.
        generateOrder(payFormat(params), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> data) {
                Bundle bundle = new Bundle();
                bundle.putInt("amount", amount);
                bundle.putString("productId", productId);
                bundle.putString("roleName", roleName);
                bundle.putString("roleId", roleId);
                bundle.putString("gameArea", gameArea);
                return bundle;
            }
        });
    }

    @Override
    public void doChannelPay(Bundle bundle) {
        // Integer division by 100 drops the remainder, so 650 becomes 6.
        int amount = bundle.getInt("amount") / 100;
        String productId = bundle.getString("productId");


        MiBuyInfo payInfo = new MiBuyInfo();
        //当前游戏订单id
        payInfo.setCpOrderId(bundle.getString("pritatixNo"));
        // When mGame is "csj" the purchase is sent as one unit of productId; otherwise it is sent
        // as a plain amount with a fixed cpUserInfo.
        if ("csj".equals(mGame)){
            payInfo.setProductCode(productId);
            payInfo.setCount(1);
        }else {
            payInfo.setCpUserInfo("xxxx");
            payInfo.setAmount(amount);
        }
        // Balance, vip, level and party name are fixed values; only role name, role id and server
        // name (taken from gameArea) come from the order bundle.
        Bundle bundleInfo = new Bundle();
        bundleInfo.putString("balance", "0");
        bundleInfo.putString("vip", "vip0");
        bundleInfo.putString("lv", "1");
        bundleInfo.putString("partyName", "default");
        bundleInfo.putString("roleName", bundle.getString("roleName"));
        bundleInfo.putString("roleId", bundle.getString("roleId"));
        bundleInfo.putString("serverName",bundle.getString("gameArea"));
        payInfo.setExtraInfo(bundleInfo);


        try {
            MiCommplatform.getInstance().miUniPay(mActivity,payInfo,new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    Message msg;
                    // Code 0 sends message 5. Every other outcome sends message 6, with a
                    // resultMsg for -18006 (payment already in progress), for -18004 and -12
                    // (cancelled) and for -102 (login required), and with no data for any other
                    // code.
                    switch (code) {
                        case 0:
                            mHandler.sendEmptyMessage(5);
                            break;
                        case -18006:
                            msg = new Message();
                            msg.what=6;
                            Bundle repeatPayData = new Bundle();
                            repeatPayData.putString("resultMsg", "支付进行中，请不要重复操作");
                            msg.setData(repeatPayData);
                            mHandler.sendMessage(msg);
                            break;
                        case -18004:
                        case -12:
                            msg = new Message();
                            msg.what=6;
                            Bundle cancelData = new Bundle();
                            cancelData.putString("resultMsg", "支付取消");
                            msg.setData(cancelData);
                            mHandler.sendMessage(msg);
                            break;
                        case -102:
                            msg = new Message();
                            msg.what=6;
                            Bundle notLoggedInData = new Bundle();
                            notLoggedInData.putString("resultMsg", "充值失败，请先登录");
                            msg.setData(notLoggedInData);
                            mHandler.sendMessage(msg);
                            break;
                        default:
                            msg = new Message();
                            msg.what=6;
                            mHandler.sendMessage(msg);
                            break;
                    }
                }
            });

        }catch (Exception e){
            // If miUniPay itself throws, the error is logged and message 6 is posted with no data,
            // the same as an unknown result code.
            BaseUtil.logDebugMsg(TAG,"充值异常：" +e.getMessage());
            mHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void doSdkLogout(final IPritaTixCallback ltcallback) {
        mIPritaTixCallback = ltcallback;
        // Logout never calls the SDK; it only posts message 7 for the handler.
        mHandler.sendEmptyMessage(7);
    }

    @Override
    public void doSdkQuit(final IPritaTixCallback ltcallback) {
        mIPritaTixCallback = ltcallback;
        MiCommplatform.getInstance().miAppExit(mActivity,new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 10001 means the user confirmed exiting
                if (code == 10001){
                    // Any other exit code posts nothing.
                    mHandler.sendEmptyMessage(8);
                }
            }

        });
    }

    @Override
    public void loginReport(final String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkLoginReport:" + params);
        report(params);
    }

    @Override
    public void createRoleReport(final String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkCreateRoleReport:" + params);
        report(params);
    }

    @Override
    public void levelUpReport(final String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkLevelUpReport:" + params);
        report(params);
    }

    /**
     * optString yields an empty string for missing keys, which the defaults below replace; a parse
     * failure is only printed, so no role data is submitted.
     */
    public void report(final String params){
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String zoneId = jsonObject.optString("zoneId");
            final String zoneName = jsonObject.optString("zoneName");
            final String roleId = jsonObject.optString("roleId");
            final String roleName = jsonObject.optString("roleName");
            final String roleLevel = jsonObject.optString("roleLevel");

            // The defaults are zone id "1", zone name "001", role id "1", a fixed test role name
            // and level "1"; for example {"roleId":"42"} submits role 42 at level 1 in zone 1.
            final String mZoneId = TextUtils.isEmpty(zoneId) ? "1" : zoneId;
            final String mZoneName = TextUtils.isEmpty(zoneName) ? "001" : zoneName;
            final String mRoleId = TextUtils.isEmpty(roleId) ? "1" : roleId;
            final String mRoleName = TextUtils.isEmpty(roleName)? "测试角色名" : roleName;
            final String mRoleLevel = TextUtils.isEmpty(roleLevel) ? "1" : roleLevel;

            RoleData data = new RoleData();
            data.setLevel(mRoleLevel);
            data.setRoleId(mRoleId);
            data.setRoleName(mRoleName);
            // The zone id and name fill both the server fields and the zone fields.
            data.setServerId(mZoneId);
            data.setServerName(mZoneName);
            data.setZoneId(mZoneId);
            data.setZoneName(mZoneName);
            MiCommplatform.getInstance().submitRoleData(mActivity,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
