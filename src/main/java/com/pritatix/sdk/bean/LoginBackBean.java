/*
 * Callers fill it through setters, and objToStr serializes it with a new Gson on each call. Only
 * status can be read back. Gson leaves null fields out by default, so a result in which only
 * status and memo are set produces JSON with just those two keys.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 返回给游戏的登录、登出、退出结果
 */
public class LoginBackBean {

    private String status;
    private String memo;
    private String userId;
    private String userName;
    private String token;
    private String game;
    private String channelNo;
    private String type;
    private String adult;
    private String age;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String objToStr() {
        return new Gson().toJson(this);
    }
}
