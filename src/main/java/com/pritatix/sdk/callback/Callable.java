/*
 * Single-method sink that receives one result of type T; raw uses accept any Object.
 */
package com.pritatix.sdk.callback;

/**
 * 通用回调
 */
public interface Callable<T> {

    void call(T t);
}
