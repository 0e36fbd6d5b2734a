/*
 * Holds back SDK initialization until privacy consent and then announces it. initSDK either posts
 * notifyInit to the main looper when the stored flag is set, or shows the privacy dialog and
 * notifies after the positive click. notifyInit wakes every registered Observer; with none
 * registered it reports false to the init callback instead. On the CallBackService side, login and
 * pay data go out to each MonitorPlug held by PlugManager. Observers must be added before
 * notifyInit runs, or they miss the event.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Observable;

/**
 * 服务公共部分：首次运行时先展示隐私政策首页，玩家同意后通知各服务（观察者）完成初始化；
 * 渠道登录、支付成功的结果交给监控插件。
 */
public class PritatixCommon extends Observable implements CallBackService {

    // 同意隐私政策的标记，协议升级时由 CheckAndUpdateProtocolUtil 清除
    private static final String POLICY_EXIST_KEY = "policy_exist_type_23";

    /**
     * Called only when no observer is registered. A successful init is signalled to the observers
     * instead.
     */
    private Callable<Boolean> mInitCallback;

    public PritatixCommon(Callable<Boolean> initCallback) {
        mInitCallback = initCallback;
    }

    /**
     * 服务的 initSDK 在本方法之后执行，因此已同意时也在主线程的下一轮再通知观察者
     */
    public void initSDK(final Activity activity) {
        if ((Boolean) SharedPreferencesUtil.get(activity, POLICY_EXIST_KEY, false)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyInit();
                }
            });
            return;
        }
        new PrivacyPolicyIndexDialog(activity, "lt").setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The flag is written before notifying, so every later initSDK takes the posted
                // path and skips the dialog.
                SharedPreferencesUtil.put(activity, POLICY_EXIST_KEY, true);
                notifyInit();
            }
        }).show();
    }

    private void notifyInit() {
        // 没有服务可初始化时直接告知游戏初始化失败
        if (countObservers() == 0) {
            mInitCallback.call(false);
            return;
        }
        // Required because java.util.Observable's notifyObservers does nothing unless the changed
        // flag is set.
        setChanged();
        notifyObservers();
    }

    @Override
    public void loginCallBack(String loginData, IPritaTixCallback callback) {
        // The game callback is not used; only the monitor plugs receive the data.
        for (MonitorPlug plug : PlugManager.getInstance().getMonitorPlugs().values()) {
            plug.login(loginData);
        }
    }

    @Override
    public void payCallBack(String payData, IPritaTixCallback callback) {
        for (MonitorPlug plug : PlugManager.getInstance().getMonitorPlugs().values()) {
            plug.pay(payData);
        }
    }
}
