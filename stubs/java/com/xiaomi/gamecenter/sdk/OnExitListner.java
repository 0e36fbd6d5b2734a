// Stand-in for the Xiaomi game-center SDK's exit listener (the name is spelled as its callers spell it).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
