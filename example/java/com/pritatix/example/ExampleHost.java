package com.pritatix.example;

import android.app.Dialog;
import android.os.Looper;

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
 * player agrees to the privacy dialog and the init result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        StubSdkServer server = StubSdkServer.start(18765, "PRITATIX-TEST");
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            press(game, "lt_btn_positive");
            idle(500);

        } finally {
            server.stop();
        }
    }

    /** Presses the button of the dialog on top, as the player would. */
    private static void press(GameActivity game, String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(ResUtil.getId(game, idName)) != null) {
            dialog.findViewById(ResUtil.getId(game, idName)).performClick();
        }
    }

    /** Runs the main looper while the SDK's background work and the server answer. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
