/*
 * Getter-only reply holder whose data field has the type T, so one class serves replies with
 * different data objects.
 */
package com.pritatix.sdk.bean;

/**
 * data 为对象的服务端返回
 */
public class NewBaseBean2<T> {

    private String status;
    private String message;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
