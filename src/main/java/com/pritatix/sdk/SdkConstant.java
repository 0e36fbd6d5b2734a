package com.pritatix.sdk;

/**
 * SDK 常量
 */
public class SdkConstant {

    // 使用新版mac获取方式的游戏
    public static final String[] NEW_MAC_GAMES = {"cave", "csj"};

    // 监控类插件，其配置值随日志上报
    public static final String[] MONITOR_PLUGS = {"LtAdjust", "GoogleAnalytics", "ShushuLog"};
}
