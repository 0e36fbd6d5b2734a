// Stand-in for the Xiaomi game-center SDK's pay listener, with only what XiaomiSdkUser calls.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
