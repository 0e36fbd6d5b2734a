// Stand-in for the Xiaomi game-center SDK's entry point (a sign-in and billing service): login
// answers code 0 with an account kept for the install, pay answers cancelled (-18004) unless a test
// sets it to paid, exit answers 10001 (confirmed). Listeners are answered on the main thread.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    // Unpaid: only test code (under src/test) sets this field, by reflection.
    private static volatile boolean paid;

    private final String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");
    private volatile MiBuyInfo lastBuyInfo;
    private volatile RoleData lastRoleData;

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account = new MiAccountInfo(uid, sessionId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(0, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        final int code = paid ? 0 : -18004;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData data) {
        lastRoleData = data;
    }

    public RoleData getLastRoleData() {
        return lastRoleData;
    }
}
