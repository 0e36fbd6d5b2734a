/*
 * Finds this device's IPv4 address as dotted text.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetUtil {

    /**
     * 本机IPv4地址：优先取wifi地址，否则取第一个非回环网卡地址，都取不到时返回空串
     */
    public static String getIp(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Zero means no Wi-Fi address or no manager, and control moves on to the interface
            // scan.
            int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The int holds the address with its first octet in the lowest byte: 0x0100A8C0
                // gives 192.168.0.1. Masking after each shift also drops sign bits, so a top octet
                // above 127 still prints correctly.
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, from whichever
            // interface lists it first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
