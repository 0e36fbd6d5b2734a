/*
 * Tests that a paid order whose push to the SDK server fails is kept in a record file, with
 * neither its order number, its game order nor the field name readable, and is pushed before the
 * next pay once the game starts again. It drives TestpaySdkUser: pay opens its pay screen, and
 * finishPay pushes the order, which fails while the stub server is stopped. After freshSdk and a
 * second init, the game's answer to a new pay carries the first order rather than the new one.
 */
package com.pritatix.sdk.channel;

import android.app.AlertDialog;
import android.os.Environment;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkTestBase;
import com.pritatix.sdk.channel.testpay.TestpaySdkUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stub.server.StubSdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnfinishedOrderTest extends SdkTestBase {

    /** Inits the SDK for a game whose channel is "testpay" and answers that channel. */
    private TestpaySdkUser initWithTestpay() throws Exception {
        setProperty("channels", "testpay");
        initAgreed();
        // The cast holds only while the channel service builds a TestpaySdkUser for the "testpay"
        // channel set just above.
        return (TestpaySdkUser) ((ChannelService) PritatixSDK.getInstance("channel")).getChannel("Testpay");
    }

    @Test
    public void anOrderWhosePushFailedIsSavedEncryptedAndPushedWithItsNumberOnTheNextPay() throws Exception {
        final TestpaySdkUser channel = initWithTestpay();
        PritatixSDK.getInstance().pay("{\"money\":\"600\",\"orderId\":\"G-1\",\"userId\":\"u1\",\"productId\":\"p1\"}", game);
        // The order bundle is stored by doChannelPay; before that there is no pritatixNo to read.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return channel.order != null;
            }
        });
        String pritatixNo = channel.order.getString("pritatixNo");

        // The SDK server can't be reached when the channel's pay screen answers paid.
        int port = server.getPort();
        server.stop();
        channel.finishPay();
        // The test waits for the dialog after the failed push before it reads the record file
        // below.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        server = StubSdkServer.start(port, ACTIVATION_CODE);
        File record = new File(Environment.getExternalStorageDirectory(), "pritatix/220001_sample_order.txt");
        String saved = new String(Files.readAllBytes(record.toPath()), "UTF-8");
        // The file's text is the failure message, so a failing run shows what was written.
        assertFalse(saved, saved.contains(pritatixNo) || saved.contains("G-1") || saved.contains("pritatixNo"));

        // The game starts again later and pays for something else: the saved order is pushed first.
        freshSdk();
        initWithTestpay();
        // Cleared so that the wait below sees only the answer to this second pay.
        game.pay = null;
        PritatixSDK.getInstance().pay("{\"money\":\"1200\",\"orderId\":\"G-2\",\"userId\":\"u1\",\"productId\":\"p2\"}", game);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return game.pay != null;
            }
        });
        // Status "1", the first order's number, money "600" and game order "G-1" are expected, not
        // the 1200 and G-2 of this pay, so the answer comes from the saved order.
        Map result = new Gson().fromJson(game.pay, Map.class);
        assertEquals("1", result.get("status"));
        assertEquals(pritatixNo, result.get("pritatixNo"));
        assertEquals("600", result.get("money"));
        assertEquals("G-1", result.get("gameOrder"));
        String pushed = server.lastBody("/terrace/notify_back!payNotify.action");
        // TP-1 is the channel order that finishPay sent, so the pushed body is the saved push and
        // not a new one.
        assertTrue(pushed, pushed.contains(pritatixNo) && pushed.contains("TP-1"));
        // The record is gone once its push has succeeded.
        assertFalse(record.exists());
    }
}
