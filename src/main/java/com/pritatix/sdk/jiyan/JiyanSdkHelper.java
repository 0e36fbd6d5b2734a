/*
 * Drives an optional tool plug looked up under "JiyanSdk". initJiyan fetches the plug, starts it
 * with JIYAN_INIT and sets supportJiyan from its answer. jiyanLogin then starts the same stored
 * plug with JIYAN_LOGIN. initJiyan has to run first, because jiyanLogin uses the jiyanSdk field
 * that only initJiyan assigns.
 */
package com.pritatix.sdk.jiyan;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;

/**
 * 极验帮助类
 */
public class JiyanSdkHelper {

    private static final String TAG = "com.pritatix.sdk.jiyan";
    //初始化方法
    public static final String JIYAN_INIT = "jiyan_init";
    //登录方法
    public static final String JIYAN_LOGIN = "jiyan_login";
    //是否支持一键登录
    public static boolean supportJiyan = false;

    private static ToolPlug jiyanSdk;

    /**
     * 初始化极验SDK，返回"success"表示支持一键登录
     * */
    public static void initJiyan(final Context context, final Callable callable) {
        jiyanSdk = PlugManager.getInstance().getToolPlug("JiyanSdk", context);
        if (jiyanSdk == null) {
            //未配置一键登录插件
            BaseUtil.logDebugMsg(TAG, "未配置一键登录插件");
            supportJiyan = false;
            callable.call(null);
            return;
        }

        // Any answer other than the string "success" clears supportJiyan, and that includes null,
        // which String.valueOf turns into "null". The caller's callable always receives null, so
        // callers read supportJiyan after the callback instead of using the callback value.
        jiyanSdk.start(context, new Callable<Object>() {
            @Override
            public void call(Object data) {
                String flag = String.valueOf(data);
                if ("success".equals(flag)) {
                    supportJiyan = true;
                } else {
                    supportJiyan = false;
                }
                callable.call(null);
            }
        }, JIYAN_INIT);

    }

    /***
     * 使用极验进行一键登录
     * @param callable
     */
    public static void jiyanLogin(final Activity activity, final Callable callable) {
        jiyanSdk.start(activity, callable, JIYAN_LOGIN);
    }
}
