package com.pritatix.sdk.channel.testpay;

import android.app.Activity;
import android.os.Bundle;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * A channel, made by ChannelService under its naming rule for the name "testpay", that pushes each
 * paid order to the SDK server itself and pushes any unfinished one before the next order.
 */
public class TestpaySdkUser extends ChannelSdkBase {

    /** The order its pay screen is open for; null while none is. */
    public volatile Bundle order;

    public TestpaySdkUser(Activity activity, String channel) {
        super(activity, channel);
        mPayNotifyType = 1;
    }

    @Override
    public void init(Callable<Boolean> callable) {
        callable.call(true);
    }

    @Override
    public void doSdkPay(String payData, IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        generateOrder(payFormat(getPayParams(payData)), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> resultMap) {
                return new Bundle();
            }
        });
    }

    /** The channel's pay screen opens for the order. */
    @Override
    public void doChannelPay(Bundle data) {
        order = data;
    }

    /** The channel's pay screen answers paid: the order is pushed to the SDK server. */
    public void finishPay() {
        // A receipt may itself be JSON, escaped within the params.
        payNotify2Server("{\"pritatixNo\":\"" + order.getString("pritatixNo") + "\",\"channelOrder\":\"TP-1\",\"receipt\":\"{\\\"id\\\":1}\"}",
                "{\"payChannel\":\"testpay\"}", 1, null);
    }

    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
    }

    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
    }

    @Override
    public void doSdkQuit(IPritaTixCallback callback) {
    }
}
