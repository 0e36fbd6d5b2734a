/*
 * Getter-only holder for a reply that carries a status, a cookie string and a message, all kept as
 * strings.
 */
package com.pritatix.sdk.bean;

/**
 * 激活等接口的返回
 */
public class HttpReturnBean {

    private String status;
    private String cookie;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getCookie() {
        return cookie;
    }

    public String getMessage() {
        return message;
    }
}
