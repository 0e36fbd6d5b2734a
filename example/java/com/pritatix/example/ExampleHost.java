package com.pritatix.example;

import android.app.Dialog;
import android.os.Looper;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubSdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK server stand-in and runs the example game under Robolectric (the host here): the
 * player agrees to the privacy dialog (the init result is printed), logs in through the Xiaomi
 * channel agreeing to the license dialog, and pays; GameActivity.CALLBACK prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private static final String PAY_JSON = "{\"money\":\"600\",\"orderId\":\"G%d\",\"productId\":\"gold60\","
            + "\"productName\":\"60金币\",\"roleId\":\"1001\",\"roleName\":\"勇者\",\"zoneId\":\"1\","
            + "\"notifyUri\":\"http://localhost/notify\"}";

    /** What the game received, passed on to GameActivity.CALLBACK to print. */
    private final String[] results = new String[2];
    private final IPritaTixCallback callback = new IPritaTixCallback() {
        @Override
        public void loginCallBack(String result) {
            results[0] = result;
            GameActivity.CALLBACK.loginCallBack(result);
        }

        @Override
        public void payCallBack(String result) {
            results[1] = result;
            GameActivity.CALLBACK.payCallBack(result);
        }

        @Override
        public void loginOutCallBack(String result) {
            GameActivity.CALLBACK.loginOutCallBack(result);
        }

        @Override
        public void quitCallBack(String result) {
            GameActivity.CALLBACK.quitCallBack(result);
        }
    };

    @Test
    public void run() throws Exception {
        StubSdkServer server = StubSdkServer.start(18765, "PRITATIX-TEST");
        try {
            final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            press(game, "lt_btn_positive");
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return PritatixSDK.getInitFlag();
                }
            });

            PritatixSDK.getInstance().login(callback);
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return results[0] != null || press(game, "btn_positive");
                }
            });
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return results[0] != null;
                }
            });

            PritatixSDK.getInstance().pay(String.format(PAY_JSON, System.currentTimeMillis()), callback);
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return results[1] != null;
                }
            });
        } finally {
            server.stop();
        }
    }

    /** Presses the button of that id in the shown dialog on top that holds it, as the player would. */
    private static boolean press(GameActivity game, String idName) {
        int id = ResUtil.getId(game, idName);
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper while the SDK's background work and the server answer, up to 20 s. */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Condition {
        boolean met();
    }
}
