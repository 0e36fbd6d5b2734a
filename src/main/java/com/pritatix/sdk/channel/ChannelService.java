/*
 * Routes SDK calls from the host activity to channel SDK implementations that are loaded by
 * reflection from channel names. The constructor only stores the trimmed names and subscribes to
 * an Observable. When that Observable notifies, update builds one instance per name, keys it by
 * the normalized name in a map, and makes it the current channel. Most calls forward to the
 * current channel, and some go to an optional lite service that is created when a channel reports
 * fast login. A login that arrives before init finishes is held back and replayed at the end of
 * update.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 简介:渠道调用
 * 功能:渠道的初始化
 */

public class ChannelService extends BaseService implements Observer {

    /**
     * Trimmed, non-empty channel names in their given order; update tries to create one instance
     * per entry.
     */
    private List<String> mChannels;
    /**
     * Most calls forward to this channel and do nothing while it is null. update assigns it for
     * each instance it creates, so the last one created wins. setChannel, pay, connect and
     * disconnect can later swap it.
     */
    private ChannelSdkBase mChannelSdkBase = null;
    /**
     * Keys have an upper-case first letter and the rest in lower case, so "qq" and "QQ" both
     * become "Qq". A repeated name replaces the earlier instance.
     */
    private Map<String, ChannelSdkBase> mChannelMap;
    private CallBackService mCallBackService;
    /**
     * Created at most once, in update, when the first fast-login channel appears. While it stays
     * null, the lite-only calls do nothing.
     */
    private IPritatixLite mPritatixServiceLite;
    /**
     * Set by onResume to whether a channel existed at that moment. While it is false, update
     * resumes each new channel itself, which covers a resume that came before any channel existed.
     */
    private boolean isOnResume = false;
    /**
     * Set when login is called before init has finished, so that update can replay the request.
     */
    private boolean isStartLogin = false;
    /**
     * Built on the first activate call and reused afterwards, keeping the callback from that first
     * call.
     */
    private ActivateDialog activateDialog;

    /**
     * Time of the last accepted login in milliseconds. A login within FAST_CLICK_DELAY_TIME of it
     * is dropped: accepted at 5000, a call at 5800 returns, one at 6000 proceeds.
     */
    private long lastLoginClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1000;

    /**
     * Creates no channel here; channels are built when ltCommon notifies and update runs. Example:
     * {" qq ", "", "wx"} leaves mChannels as ["qq", "wx"].
     */
    public ChannelService(String[] channels, Observable ltCommon,
                          CallBackService callBackService) {
        this.mChannels = new ArrayList<>();
        if (channels != null) {
            for (String channel : channels) {
                if (!TextUtils.isEmpty(channel.trim())) {
                    mChannels.add(channel.trim());
                }
            }
        }
        // update now runs on every notification from ltCommon.
        ltCommon.addObserver(this);
        mCallBackService = callBackService;
        mChannelMap = new HashMap<>();
    }

    @Override
    public void initSDK(Activity activity,
                        final IPritaTixCallback ltCallback, Callable<Boolean> callback) {
        super.initSDK(activity, ltCallback, callback);
    }

    @Override
    public void setChannel(String channel) {
        // Uses the same normalization as update so the lookup matches its keys. An unknown name
        // keeps the current channel.
        String channelClass = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        if (mChannelMap.get(channelClass) != null) {
            mChannelSdkBase = mChannelMap.get(channelClass);
        }
    }

    public void resetChannelContext(ChannelSdkBase channelSdkBase) {
        // Uses the argument, not the current channel.
        channelSdkBase.changeContext(mActivity);
    }

    /**
     * Expects the normalized key and does no normalization itself, so "Qq" finds the channel while
     * "qq" returns null.
     */
    public ChannelSdkBase getChannel(String channel) {
        return mChannelMap.get(channel);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Each channel has its own try block, so a failure is printed and the loop moves on to the
        // next name.
        for (String channel : mChannels) {
            try {
                String channelName = channel.substring(0, 1).toUpperCase()
                        + channel.substring(1).toLowerCase();
                // Null means the class could not be found or constructed, and that channel is
                // skipped.
                ChannelSdkBase sdkBase = createChannelInstance(channelName);
                if (sdkBase != null) {
                    sdkBase.setCallBackService(mCallBackService);
                    sdkBase.setPritaTixCallback(mIPritaTixCallback);
                    mChannelMap.put(channelName, sdkBase);
                    // Becomes current at once, so the init and resume calls below act on this
                    // instance.
                    mChannelSdkBase = sdkBase;
                    sdkBase.init(mCallback);
                    if (!isOnResume) {
                        mChannelSdkBase.onResume();
                    }
                    // Only the first fast-login channel creates the lite service; later ones reuse
                    // it.
                    if (mChannelSdkBase.isFastLogin() && mPritatixServiceLite == null) {
                        mPritatixServiceLite = (IPritatixLite) Class.forName(ResId.clazz.pritatix_service_lite).newInstance();
                        mPritatixServiceLite.init(mActivity, mIPritaTixCallback, mCallBackService);
                    }
                    mChannelSdkBase.setGlobalNotificationListener(mGlobalCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Handed over after the loop, so the lite service receives every channel that was created.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.setChannelMap(mChannelMap);
        }
        // Set even when no channel was created. A later login then finds no channel and is neither
        // run nor queued.
        isServiceInit = true;
        // Replays a login that arrived before init finished, past the fast-click guard that call set.
        if (isStartLogin) {
            lastLoginClickTime = 0;
            login(mIPritaTixCallback);
        }
    }

    /**
     * 根据渠道名创建渠道实例
     */
    private ChannelSdkBase createChannelInstance(String channelName) {
        // Example: "Qq" resolves to com.pritatix.sdk.channel.qq.QqSdkUser. That class needs a
        // public (Activity, String) constructor.
        String channelSdkBaseClassName = "com.pritatix.sdk.channel."
                + channelName.toLowerCase() + "." + channelName
                + "SdkUser";
        try {
            Constructor<?> c = Class.forName(channelSdkBaseClassName)
                    .getConstructor(Activity.class, String.class);
            return (ChannelSdkBase) c.newInstance(mActivity, channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void login(final IPritaTixCallback callback) {
        // Guards against repeated taps. A replay from update resets the timestamp first so that it
        // gets through.
        if (System.currentTimeMillis() - lastLoginClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();
        // A null callback keeps the one stored earlier.
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        if (mChannelSdkBase != null) {
            // Fast-login channels log in through the lite service instead of the channel SDK.
            if (mChannelSdkBase.isFastLogin()) {
                mPritatixServiceLite.login();
            } else {
                mChannelSdkBase.doSdkLogin(mIPritaTixCallback);
            }
        } else if (!isServiceInit) {
            isStartLogin = true;
        }
    }

    /**
     * Has no fast-click guard, unlike login, and does nothing without the lite service.
     */
    @Override
    public void pritatixLogin(final IPritaTixCallback callback) {
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.pritatixLogin();
        }
    }

    /**
     * Stores the callback, then asks the lite service for its fast login.
     */
    @Override
    public void fastRegister(final IPritaTixCallback callback) {
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.fastLogin();
        }
    }

    @Override
    public void register(IPritaTixCallback callback) {
        // Like the other lite calls, nothing happens without the lite service.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity("register");
        }
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity("findPwd");
        }
    }

    /**
     * Shows a progress dialog, then passes the callback straight to the channel without storing it
     * in mIPritaTixCallback. The cancel listener is empty.
     */
    @Override
    public void qqLogin(final IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
            mChannelSdkBase.doSdkQqLogin(callback);
        }
    }

    /**
     * Works like qqLogin, except that the channel call is doSdkWxLogin.
     */
    @Override
    public void wxLogin(final IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
            mChannelSdkBase.doSdkWxLogin(callback);
        }
    }

    @Override
    public void pay(final String params, final IPritaTixCallback callback) {
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        if (mChannelSdkBase != null) {
            // The current channel may name another channel that should handle the payment.
            String payChannel = mChannelSdkBase.getPayProxy();
            // The proxy name is normalized like the channel names, and an unknown one keeps the
            // current channel. The swap persists for every later call.
            if (!TextUtils.isEmpty(payChannel)) {
                setChannel(payChannel);
            }
            // Goes to whichever channel is current after any proxy swap.
            mChannelSdkBase.doSdkPay(params, mIPritaTixCallback);
        }
    }

    /**
     * Fast-login channels log out through the lite service. The result is true whether or not
     * anything was called.
     */
    @Override
    public boolean logout(final IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            if (mChannelSdkBase.isFastLogin()) {
                if (mPritatixServiceLite != null) {
                    mPritatixServiceLite.logout();
                }
            } else {
                mChannelSdkBase.doSdkLogout(callback);
            }
        }

        return true;
    }

    /**
     * Returns true even when there is no channel to quit.
     */
    @Override
    public boolean quit(final IPritaTixCallback callback) {
        if (mChannelSdkBase != null)
            mChannelSdkBase.doSdkQuit(callback);
        return true;
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
        if (mChannelSdkBase == null) {
            return;
        }
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        mChannelSdkBase.doSdkSwitchAccount(mIPritaTixCallback);
    }

    /**
     * The channel name is ignored; the current channel is used.
     */
    @Override
    public void switchAccount(String channelName, final IPritaTixCallback callback) {
        switchAccount(callback);
    }

    @Override
    public void bindAccount(final IPritaTixCallback callback) {
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        // Binding needs both a channel and the lite service.
        if (mChannelSdkBase != null&&mPritatixServiceLite!=null) {
            mChannelSdkBase.doSdkBindAccount(mIPritaTixCallback);
        }
    }


    @Override
    public void unbindAccount(IPritaTixCallback callback) {

    }

    /**
     * Opens the lite account center on its own, then the channel's account center too if a channel
     * exists. The callback is stored only in that second case.
     */
    @Override
    public void accountCenter(final IPritaTixCallback callback) {
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.accountCenter();
        }
        if (mChannelSdkBase == null) {
            return;
        }
        if (callback != null) {
            this.mIPritaTixCallback = callback;
        }
        mChannelSdkBase.doSdkAccountCenter();
    }

    /**
     * The flag records whether this resume reached a channel, which decides whether update must
     * resume new channels itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onResume();
            isOnResume = true;
        }else{
            isOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onPause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRestart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to both the channel and the lite service, since either may have
        // started the activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onActivityResult(requestCode, resultCode, data);
        }
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.dispatchTouchEvent(event);
        }
    }

    /**
     * The user is read from the current channel on every call, but the dialog keeps the callback
     * it was built with.
     */
    @Override
    public void activate(IPritaTixCallback callback) {
        if (mChannelSdkBase == null) {
            return;
        }
        UserBean userBean = mChannelSdkBase.getLoginUser();
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, callback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    /**
     * Forwards the report and then logs it. The callback is unused, and nothing happens without a
     * channel.
     */
    @Override
    public void loginReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.loginReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "loginReport params=" + params);
        }
    }

    @Override
    public void createRoleReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.createRoleReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "createRoleReport params=" + params);
        }
    }

    @Override
    public void levelUpReport(String params, IPritaTixCallback callback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.levelUpReport(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "levelUpReport params=" + params);
        }
    }

    /**
     * Expects JSON for a UserBean. If parsing throws or yields null, the channel gets failure code
     * -3 with a localized message.
     */
    @Override
    public void loginNotify(String userBean) {
        if (mChannelSdkBase == null) {
            return;
        }
        UserBean user = null;
        try {
            user = new Gson().fromJson(userBean, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) {
            mChannelSdkBase.loginFailNotify(-3,
                    ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
            return;
        }
        // Only STATUS_SUCCESS counts as success; its token, status and userId reach the channel in
        // a Bundle.
        if(BaseConstantUtil.STATUS_SUCCESS.equals(user.getStatus())){
            Bundle bundle = new Bundle();
            bundle.putString("token",user.getToken());
            bundle.putString("status",user.getStatus());
            bundle.putString("userId",user.getUserId());
            mChannelSdkBase.loginSuccessNotify(bundle);
        }else {
            // Any other status is passed on as the failure code, with a fixed message.
            mChannelSdkBase.loginFailNotify(user.getStatus(),"登录失败");
        }
    }

    /**
     * Tries the "Aihelp" plug first, then "Sobot", and otherwise shows a toast. The role and zone
     * arguments are unused.
     */
    @Override
    public void helper(String roleId, String roleName, String zoneId, final IPritaTixCallback callback) {
        if (PlugManager.getInstance().isPlugSupport("Aihelp"))
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        else if (PlugManager.getInstance().isPlugSupport("Sobot"))
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        else
            Toast.makeText(mActivity, "暂未接入客服工具~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the lite service. Makes the named channel current for all later calls, stores the
     * callable with the lite service, and then either switches or binds the account.
     */
    @Override
    public void connect(String channelName, Callable<Integer> callable) {
        if (mPritatixServiceLite == null) {
            return;
        }
        String channelClass = channelName.substring(0, 1).toUpperCase()
                + channelName.substring(1).toLowerCase();
        // An unknown name keeps the current channel.
        if (this.mChannelMap.get(channelClass) == null) {
            Toast.makeText(mActivity,
                    ResUtil.getString(mActivity, ResId.string.lt_login_fail_msg), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        this.mChannelSdkBase = this.mChannelMap.get(channelClass);
        mPritatixServiceLite.setConnectCallback(callable);
        UserBean userBean = mPritatixServiceLite.getLoginUser();
        if (userBean != null) {
            // The bind string is a comma list of channel types. For example, type 3 in "1,3" means
            // it is already bound, so the account is switched; type 1 in "11,12" is not.
            if (!TextUtils.isEmpty(userBean.getBind()) && Arrays.asList(userBean.getBind().split(",")).contains(String.valueOf(mChannelSdkBase.getChannelType()))) {
                switchAccount(mIPritaTixCallback);
            } else {
                bindAccount(mIPritaTixCallback);
            }
        } else {
            // With no logged-in lite user, there is nothing to bind to, so the account is
            // switched.
            switchAccount(mIPritaTixCallback);
        }
    }

    /**
     * Makes the named channel current for all later calls, logs it out without a callback, and
     * reports 0. An unknown name leaves everything unchanged and never calls the callable.
     */
    @Override
    public void disconnect(String channelName, Callable<Integer> callable) {
        String channelClass = channelName.substring(0, 1).toUpperCase()
                + channelName.substring(1).toLowerCase();
        if (mChannelMap.get(channelClass) != null) {
            mChannelSdkBase = mChannelMap.get(channelClass);
            mChannelSdkBase.doSdkLogout(null);
            callable.call(0);
        }
    }

    /**
     * Looks up the named channel without making it current. For an unknown name, the callable is
     * never invoked.
     */
    @Override
    public void getChannelExtInfo(String channel, String params, Callable<String> callable) {
        String channelClass = channel.substring(0, 1).toUpperCase()
                + channel.substring(1).toLowerCase();
        if (mChannelMap.get(channelClass) == null) {
            return;
        }
        ChannelSdkBase channelSdkBase = mChannelMap.get(channelClass);
        channelSdkBase.getChannelExtInfo(params, callable);
    }

    /**
     * The lite service takes precedence, and the base class handles the query only when there is
     * no lite service.
     */
    @Override
    public void getPayOrderStatus(String orderNo,Callable<String> callable) {
        if (mPritatixServiceLite != null){
            mPritatixServiceLite.getPayOrderStatus(orderNo, callable);
        }else {
            super.getPayOrderStatus(orderNo, callable);
        }
    }

}
