/*
 * Hosts the SDK inside a game Activity. In onCreate it gives the SDK this Activity, the shared
 * CALLBACK and an init callback, and each of these only prints what it receives. Every lifecycle
 * method calls super first and then the method of the same name on PritatixSDK.getInstance().
 * Android runs onCreate before any other hook, so initSDK has always run before those hooks reach
 * getInstance().
 */
package com.pritatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;

/**
 * The host game's Activity: inits the SDK with callbacks that print what they receive, and
 * forwards its lifecycle to the SDK.
 */
public class GameActivity extends Activity {

    /**
     * Shared with ExampleHost, whose own callback records each result and then passes it on here.
     * Each method only writes the JSON string it gets to standard output.
     */
    public static final IPritaTixCallback CALLBACK = new IPritaTixCallback() {
        @Override
        public void loginCallBack(String result) {
            System.out.println("login result: " + result);
        }

        @Override
        public void payCallBack(String result) {
            System.out.println("pay result: " + result);
        }

        @Override
        public void loginOutCallBack(String result) {
            System.out.println("logout result: " + result);
        }

        @Override
        public void quitCallBack(String result) {
            System.out.println("quit result: " + result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outcome comes back through initCommplete, not as a return value, and it is only
        // printed here.
        PritatixSDK.initSDK(this, CALLBACK, new IPritaTixInitCallback() {
            @Override
            public void initCommplete(Boolean result) {
                System.out.println("init result: " + result);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are passed on unchanged, after the Activity's own
        // handling.
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
