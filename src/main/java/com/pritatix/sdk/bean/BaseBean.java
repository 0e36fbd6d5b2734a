/*
 * Reply holder with no setters, so its fields can only be filled by reflective JSON parsing.
 * message and data stay raw strings for a second parse.
 */
package com.pritatix.sdk.bean;

/**
 * 服务端通用返回：status 状态，type 结果类型，message/data 业务数据（JSON字符串）
 */
public class BaseBean {

    private String status;
    private String type;
    private String message;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
