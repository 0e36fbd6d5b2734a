/*
 * Two real-name guide modes, each holding the fixed text code that getType returns.
 */
package com.pritatix.sdk.constant;

/**
 * 登录后实名引导方式，与服务端返回的 guideRealName 比较
 */
public enum GuideType {

    NON_EXECUTE("nonExecute"),
    GUIDE("guide");

    private String type;

    GuideType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
