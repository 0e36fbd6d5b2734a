/*
 * Response envelope holding a status code, a message and a nested data part. Fields have getters
 * but no setters, so instances are filled only by a mapper that writes fields directly.
 */
package com.pritatix.sdk.micro;

/**
 * 微社区接口返回，code为2000表示成功
 */
public class MicroReturnBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String enterUrl; // 进入微社区的地址
        /**
         * Stays false when nothing sets it, the Java default for a boolean field.
         */
        private boolean isShow; // 是否显示红点

        public String getEnterUrl() {
            return enterUrl;
        }

        public boolean isIsShow() {
            return isShow;
        }
    }
}
