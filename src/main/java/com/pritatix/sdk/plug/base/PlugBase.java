package com.pritatix.sdk.plug.base;

import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;

/**
 * Base of every plug. PlugManager hands each plug the current Context, the game's notification
 * listener and the Activity lifecycle; the hooks do nothing here, so a plug overrides what it
 * needs.
 */
public abstract class PlugBase {

    protected Context mContext;
    protected Callable<Object> mGlobalCallback;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setGlobalNotificationListener(Callable<Object> callable) {
        mGlobalCallback = callable;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
