/*
 * Singleton that loads plug classes by reflection from the comma-separated plugs setting,
 * registers each once under its configured name in load order, and files it in at most one typed
 * map by checking MonitorPlug, then ToolPlug, then SocialPlug. Lifecycle calls and the
 * notification listener fan out to every loaded plug in that order, and the typed getters rebind a
 * plug's Context before returning it. initOnApplication must run first; before it every map is
 * empty, getters return null and eventReport does nothing.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件管理：按配置 plugs（逗号分隔）创建插件，插件 Name 对应类
 * com.pritatix.sdk.plug.{name小写}.{Name}Plug，需有公开无参构造方法。
 * 按类型分为监控、工具、社交插件，并把生命周期转发给全部插件。
 */
public class PlugManager {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot build two
     * managers.
     */
    private static PlugManager instance;

    /**
     * Context stored by initOnApplication and handed to tool plugs in eventReport.
     */
    private Context mContext;
    /**
     * Every loaded plug by configured name; insertion order fixes the order of lifecycle calls,
     * and the three typed maps below hold the same objects as subsets.
     */
    private final Map<String, PlugBase> mPlugs = new LinkedHashMap<>();
    private final Map<String, MonitorPlug> mMonitorPlugs = new LinkedHashMap<>();
    private final Map<String, ToolPlug> mToolPlugs = new LinkedHashMap<>();
    private final Map<String, SocialPlug> mSocialPlugs = new LinkedHashMap<>();

    private PlugManager() {
    }

    public static synchronized PlugManager getInstance() {
        if (instance == null) {
            instance = new PlugManager();
        }
        return instance;
    }

    /**
     * 创建配置中的插件，类不存在的插件跳过
     */
    public void initOnApplication(Context context) {
        mContext = context;
        // A null result means nothing is configured, and the method returns with all maps left
        // empty.
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (plugs == null) {
            return;
        }
        for (String name : plugs) {
            // Skips empty names and names already loaded, so a second call adds only new entries,
            // though it still replaces mContext.
            if (TextUtils.isEmpty(name) || mPlugs.containsKey(name)) {
                continue;
            }
            // The name is lower-cased only for the package part: "Foo" becomes
            // com.pritatix.sdk.plug.foo.FooPlug, so the case of the class part must match the
            // configured text.
            String className = "com.pritatix.sdk.plug." + name.toLowerCase() + "." + name + "Plug";
            PlugBase plug;
            try {
                // A missing class, no public no-arg constructor or a class that is not a PlugBase
                // (ClassCastException) all land in the catch, which drops this name and continues
                // the loop.
                plug = (PlugBase) Class.forName(className).newInstance();
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件加载失败：" + className);
                continue;
            }
            // The Context is set before the plug enters any map, so later lookups never see a plug
            // without one.
            plug.setContext(context);
            mPlugs.put(name, plug);
            // The else-if chain files a plug only in the first matching typed map; a plug of none
            // of these types stays only in mPlugs and still receives lifecycle calls.
            if (plug instanceof MonitorPlug) {
                mMonitorPlugs.put(name, (MonitorPlug) plug);
            } else if (plug instanceof ToolPlug) {
                mToolPlugs.put(name, (ToolPlug) plug);
            } else if (plug instanceof SocialPlug) {
                mSocialPlugs.put(name, (SocialPlug) plug);
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件加载成功：" + name);
        }
    }

    /**
     * Reaches only plugs loaded so far; plugs added by a later initOnApplication call get no
     * listener.
     */
    public void setGlobalNotificationListener(Callable<Object> callable) {
        for (PlugBase plug : mPlugs.values()) {
            plug.setGlobalNotificationListener(callable);
        }
    }

    public void onStart() {
        for (PlugBase plug : mPlugs.values()) {
            plug.onStart();
        }
    }

    public void onDestroy() {
        for (PlugBase plug : mPlugs.values()) {
            plug.onDestroy();
        }
    }

    public void onResume() {
        for (PlugBase plug : mPlugs.values()) {
            plug.onResume();
        }
    }

    public void onPause() {
        for (PlugBase plug : mPlugs.values()) {
            plug.onPause();
        }
    }

    public void onStop() {
        for (PlugBase plug : mPlugs.values()) {
            plug.onStop();
        }
    }

    public void onNewIntent(Intent intent) {
        for (PlugBase plug : mPlugs.values()) {
            plug.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlugBase plug : mPlugs.values()) {
            plug.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the live map, so callers see later loads and any change they make alters the
     * manager's state.
     */
    public Map<String, MonitorPlug> getMonitorPlugs() {
        return mMonitorPlugs;
    }

    public MonitorPlug getMonitorPlug(String name) {
        return mMonitorPlugs.get(name);
    }

    /**
     * 返回工具插件并把当前 Context 交给它，未配置时返回 null
     */
    public ToolPlug getToolPlug(String name, Context context) {
        // A null context leaves the Context the plug already holds.
        ToolPlug plug = mToolPlugs.get(name);
        if (plug != null && context != null) {
            plug.setContext(context);
        }
        return plug;
    }

    public SocialPlug getSocialPlug(String name, Activity activity) {
        SocialPlug plug = mSocialPlugs.get(name);
        // The Activity becomes the plug's Context, replacing the application context set at load.
        if (plug != null && activity != null) {
            plug.setContext(activity);
        }
        return plug;
    }

    /**
     * True for any loaded name, whatever its type.
     */
    public boolean isPlugSupport(String name) {
        return mPlugs.containsKey(name);
    }

    /**
     * 事件交给同名的监控插件，没有时交给同名的工具插件
     */
    public void eventReport(String name, String key, String value) {
        // A name in the monitor map is handled there alone; the tool map is tried only when it is
        // absent, and an unknown name is ignored.
        MonitorPlug monitorPlug = mMonitorPlugs.get(name);
        if (monitorPlug != null) {
            monitorPlug.eventReport(key, value);
            return;
        }
        ToolPlug toolPlug = mToolPlugs.get(name);
        if (toolPlug != null) {
            // Tool plugs receive the Context stored at init and null as the fourth argument.
            toolPlug.eventReport(mContext, key, value, null);
        }
    }
}
