package com.pritatix.sdk.plug.paywatch;

import com.pritatix.sdk.plug.base.MonitorPlug;

/** A monitor plug (named "Paywatch" in the plugs property) keeping the last pay that reached it. */
public class PaywatchPlug extends MonitorPlug {
    public static volatile String lastPay;

    @Override
    public void pay(String message) {
        lastPay = message;
    }
}
