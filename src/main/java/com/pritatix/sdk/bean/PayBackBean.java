/*
 * Collects a payment result through setters and turns it into JSON with objToStr. Nothing can be
 * read back, and with Gson's default settings unset fields are left out. money and gameOrder are
 * plain strings and pass through without any numeric check.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 返回给游戏的支付结果
 */
public class PayBackBean {

    private String status;
    private String resultMsg;
    private String pritatixNo;
    private String money;
    private String currency;
    private String gameOrder;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public String objToStr() {
        return new Gson().toJson(this);
    }
}
