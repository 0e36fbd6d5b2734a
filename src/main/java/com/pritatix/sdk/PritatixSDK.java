/*
 * Static entry point through which a game starts the SDK and then reaches its services. initSDK
 * first makes sure properties, local config, plugins and the OAID lookup are set up, running
 * initPlugAndConfigOnApplication itself if the Application did not. It then records environment
 * values and builds the services. Both services are loaded by class name through reflection, share
 * one PritatixCommon as their observable and callback, and are initialised in turn. _instance then
 * holds the service callers get from getInstance until destroy clears it, and all of this state is
 * static and shared across activities.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 提供给游戏SDK相关的接口，进行调用
 */
public class PritatixSDK {

    /**
     * Rebuilt on every initSDK by initEnv; before the first call it is null and getEnv answers
     * null for every key.
     */
    private static Map<String, String> mSdkEnv;

    /**
     * Set by initService and by getInstance(String), and cleared by destroy.
     */
    private static IChannelService _instance;

    /**
     * Set at the end of initService; destroy does not clear it, so getInitFlag relies on the
     * _instance check after a destroy.
     */
    private static boolean initFlag = false;

    private static BaseService mPritatixService;

    private static BaseService mChannelService;

    /**
     * Lets initSDK skip the plugin and config setup once it has already run.
     */
    private static boolean initFromApplication = false;

    @Deprecated
    public static synchronized void initSDK(Activity activity) {
        // Passes a null game callback; the two-argument overload then adds an init callback that
        // does nothing.
        initSDK(activity, null);
    }

    private static void setOaid(final Context context){
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        // 1、默认渠道是否是官服 2、测试服
        if (BaseUtil.isOfficial(channelType) || "130061".equals(channelType) || "130065".equals(channelType)) {
            // The lookup only runs for the official channel or the two listed channel types; the
            // result arrives through the callback and may come later.
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object o) {
                    if (o instanceof Map) {
                        Map<String, Object> oaidMap = (Map<String, Object>) o;
                        // String.valueOf turns a missing "oaid" entry into the text "null" rather
                        // than a null reference.
                        String oaid = String.valueOf(oaidMap.get("oaid"));
                        int oaidCode = (Integer) oaidMap.get("oaidCode");
                        SdkConfigManager.getInstanse().setMoaid(oaid); // oaid 赋值
                        SdkConfigManager.getInstanse().setOaidCode(oaidCode); // oaidCode 赋值
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
                    }
                }
            });
        }
    }

    /**
     * 插件初始化与配置初始化，如果尽早加载插件，就放到Application中初始化
     */
    public static synchronized void initPlugAndConfigOnApplication(Context ctx) {
        // Properties are loaded first because setOaid reads CHANNEL_TYPE from them.
        PropertiesUtil.defaultProperties(ctx); // 这个接口可以放到Application中同步调用
        SdkConfigManager.getInstanse().loadLocalSdkConfig(ctx);
        PlugManager.getInstance().initOnApplication(ctx);
        setOaid(ctx);
        // Set last, so the setup steps above all run before later initSDK calls start skipping
        // them.
        initFromApplication = true;
    }

    public static synchronized void initSDK(final Activity activity, IPritaTixCallback ltCallback) {
        initSDK(activity, ltCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                
            }
        });
    }

    public static synchronized void initSDK(final Activity activity, IPritaTixCallback ltCallback, final IPritaTixInitCallback initCallback) {
        initSDK(activity, ltCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Adapts the interface callback to the Callable form that the main overload takes.
                initCallback.initCommplete(aBoolean);
            }
        });
    }

    public static synchronized void initSDK(final Activity activity, IPritaTixCallback ltCallback, Callable<Boolean> initCallback) {
        Log.d(ConstantUtil.TAG, "游戏调用 initSDK 接口");
        // 当前方法监测到没有初始化，则进行补充逻辑
        if (!initFromApplication) { // 如果没有在Application中调用 initPlugAndConfigOnApplication，则在各个Activity中进行触发时机
            // An Activity is a Context, so the same setup runs here with the activity in place of
            // the Application.
            initPlugAndConfigOnApplication(activity);
        }
        // initEnv runs before initService, so getEnv already works while the services initialise.
        initEnv(activity);
        initService(activity, ltCallback, initCallback);
    }

    /**
     * 对外提供接口设置通知
     *
     * @param callable
     */
    public static void setGlobalNotificationListener(Callable<Object> callable) {
        // A null listener is ignored, and a service that has not been built yet is skipped. Set
        // before initSDK, the listener therefore reaches only PlugManager.
        if (callable != null) {
            if (mPritatixService != null) {
                mPritatixService.setGlobalNotificationListener(callable);
            }

            if (mChannelService != null) {
                mChannelService.setGlobalNotificationListener(callable);
            }
            PlugManager.getInstance().setGlobalNotificationListener(callable);
        }
    }

    /**
     * 初始化对外的服务
     *
     * @param activity
     * @param ltCallback
     */
    private static void initService(Activity activity, IPritaTixCallback ltCallback, Callable<Boolean> initCallback) {
        // The same object goes to both constructors as Observable and as CallBackService, so both
        // services report through it.
        PritatixCommon pritatixCommon = new PritatixCommon(initCallback);
        String channelStr = PropertiesUtil.getPropertiesValue("channels").trim();

        //首先加载雷霆的服务信息
        if (mPritatixService == null){
            // Only the first call builds the service; on later calls the existing service keeps
            // the PritatixCommon it was constructed with.
            try {
                Class clazz = Class.forName(ResId.clazz.pritatix_service);
                // If the class is absent or construction throws, the exception is dropped and the
                // field stays null.
                mPritatixService = (BaseService) clazz.getConstructor(Observable.class,CallBackService.class).newInstance(pritatixCommon,pritatixCommon);
            }catch (Exception e){

            }
        }

        // Drop "pritatix" so the channel service receives only the other channel names. If nothing
        // is left, channels stays null. For example, "pritatix,abc" becomes ",abc", which splits
        // into ["", "abc"].
        channelStr = channelStr.replace("pritatix","");
        String[] channels = null;
        if(!TextUtils.isEmpty(channelStr)){
            channels = channelStr.split(",");
        }

        if (mChannelService == null){
            try {
                Class clazz = Class.forName(ResId.clazz.channel_service);
                mChannelService = (BaseService) clazz.getConstructor(String[].class,Observable.class,CallBackService.class).newInstance(channels,pritatixCommon,pritatixCommon);
            }catch (Exception e){

            }
        }
        // PritatixCommon is initialised before either service, and both services then get the same
        // game callback and init callback.
        pritatixCommon.initSDK(activity);
        if(mPritatixService != null){
            mPritatixService.initSDK(activity, ltCallback, initCallback);
        }

        if(mChannelService != null){
            mChannelService.initSDK(activity, ltCallback, initCallback);
        }

        // Prefer the pritatix service and fall back to the channel service. If neither class could
        // be loaded, this stays null and getInitFlag() returns false.
        _instance = mPritatixService != null ? mPritatixService : mChannelService;

        initFlag = true;
    }

    private static void initEnv(Context context) {
        mSdkEnv = new HashMap<>();
        // Taken from the activity passed to initSDK, which gives the app's private files
        // directory.
        mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    public static String getEnv(String key) {
        return mSdkEnv != null ? mSdkEnv.get(key) : null;
    }

    public static Boolean getInitFlag() {
        // For example, after destroy _instance is null, so this returns false even though initFlag
        // is still true.
        if (initFlag && _instance != null && _instance.isInit())
            return true;
        else
            return false;
    }

    public static IChannelService getInstance() {

        return _instance;
    }

    /**
     * "pritatix" and any other unknown name switch _instance, so later getInstance() calls return
     * that service. "channel" returns the channel service without changing _instance.
     */
    public static IChannelService getInstance(String channel) {

        if ("pritatix".equals(channel)){
            _instance = mPritatixService;
            return _instance;
        }else if ("channel".equals(channel)){
            // Returns the channel service directly, so later getInstance() calls keep returning
            // whichever service was current before.
            return mChannelService;
        }else{
            mChannelService.setChannel(channel);
            _instance = mChannelService;
            return _instance;
        }
    }

    /**
     * 销毁sdk。
     */
    public static synchronized void destroy() {
        if (_instance != null) {
            // Only the current service is destroyed; mPritatixService and mChannelService keep
            // their references, so getInstance(String) can make one of them current again.
            _instance.destroy();
            _instance = null;
        }
    }

}
