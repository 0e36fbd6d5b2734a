/*
 * Getter-only reply holder; because status is an int, it is 0 whenever it is not set.
 */
package com.pritatix.sdk.bean;

/**
 * 状态为整数的服务端返回，0 表示成功
 */
public class BaseIntBean {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
