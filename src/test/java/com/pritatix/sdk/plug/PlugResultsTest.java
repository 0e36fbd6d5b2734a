/*
 * Tests that results of SDK flows reach plugs: the login and pay answers go to the monitor plugs
 * as JSON with the same token or order number the game gets, a failed activation goes to ShushuLog
 * as an event, and JiyanSdkHelper's init and login become start calls on the JiyanSdk tool plug.
 * Each test inits with its own plug list, runs the flow against the stub server, waits for the
 * answer and parses the recorded call text with Gson.
 */
package com.pritatix.sdk.plug;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.jiyan.JiyanSdkHelper;
import com.pritatix.sdk.view.ActivateDialog;

import org.junit.Test;

import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login and pay results, the activation event and the Jiyan helper reach their plugs. */
public class PlugResultsTest extends PlugTestBase {

    @Test
    public void loginResultReachesTheMonitorPlugs() throws Exception {
        // Of these, Sobot is no monitor plug, so only LtAdjust and GoogleAnalytics are expected to
        // get the result: two calls in all.
        initWithPlugs("LtAdjust,Sobot,GoogleAnalytics");
        // the license was agreed on an earlier login
        SdkConfigManager.getInstanse().addAgreePrivacyPolicy(activity, "protocol_exist_file", "protocol_exist_type");
        PritatixSDK.getInstance().login(game);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return game.login != null;
            }
        });
        // The game's token is compared with each plug's below to show both got the same result.
        String token = (String) new Gson().fromJson(game.login, Map.class).get("token");
        assertEquals(2, calls().size());
        for (String name : new String[]{"LtAdjust", "GoogleAnalytics"}) {
            // Dropping the "login " prefix leaves the JSON result the plug was handed.
            Map result = new Gson().fromJson(callsOf(name).get(0).substring("login ".length()), Map.class);
            assertEquals(token, result.get("token"));
            assertEquals("1", result.get("status"));
        }
    }

    @Test
    public void payResultReachesTheMonitorPlugs() throws Exception {
        initWithPlugs("Sobot,LtAdjust");
        setPaid(true);
        PritatixSDK.getInstance().pay("{\"money\":600,\"orderId\":\"G1\",\"productId\":\"p1\",\"userId\":\"u1\","
                + "\"roleId\":\"r1\",\"roleName\":\"hero\",\"zoneId\":\"1\",\"notifyUri\":\"n\"}", game);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return game.pay != null;
            }
        });
        // LtAdjust is the only monitor plug loaded here, so it gets the single call.
        assertEquals(1, calls().size());
        Map result = new Gson().fromJson(callsOf("LtAdjust").get(0).substring("pay ".length()), Map.class);
        assertEquals("1", result.get("status"));
        assertEquals("G1", result.get("gameOrder"));
        // The plug and the game see the same pritatixNo, so both got one result.
        assertEquals(new Gson().fromJson(game.pay, Map.class).get("pritatixNo"), result.get("pritatixNo"));
    }

    @Test
    public void activationOnAnOfficialChannelReportsToShushuLog() throws Exception {
        // The channel type is set before init so the SDK reads it as it starts.
        setProperty("channelType", "110001");
        initWithPlugs("ShushuLog");
        // The assertions below expect this code to be rejected, so the event reports a failure.
        new ActivateDialog(activity, game).doSdkActivate("WRONG-CODE");
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // The event is sent only after the activation answer comes back, so the test waits
                // for any recorded call.
                return !PlugRecord.calls.isEmpty();
            }
        });
        String event = callsOf("ShushuLog").get(0);
        assertTrue(event, event.startsWith("event token_activate="));
        Map data = new Gson().fromJson(event.substring("event token_activate=".length()), Map.class);
        // The keys are read as the event spells them.
        assertEquals(false, data.get("if_sucess"));
        assertEquals("激活码无效", data.get("false_reason"));
    }

    @Test
    public void jiyanInitAndLoginGoThroughTheJiyanSdkToolPlug() throws Exception {
        initWithPlugs("JiyanSdk");
        Answer init = new Answer(), login = new Answer();
        JiyanSdkHelper.initJiyan(activity, init);
        // Init sets supportJiyan once it finds the JiyanSdk plug.
        assertTrue(JiyanSdkHelper.supportJiyan);
        JiyanSdkHelper.jiyanLogin(activity, login);
        // Init and login each start the plug with the helper's own constant as message, in that
        // order.
        assertEquals(asList("JiyanSdk.start " + JiyanSdkHelper.JIYAN_INIT, "JiyanSdk.start " + JiyanSdkHelper.JIYAN_LOGIN), calls());
        assertEquals("success", login.value);
    }

    @Test
    public void jiyanInitWithoutThePlugAnswersUnsupported() throws Exception {
        initWithPlugs("LtAdjust");
        // Forced true so the test shows init clears it when no JiyanSdk plug is loaded.
        JiyanSdkHelper.supportJiyan = true;
        final boolean[] answered = {false};
        JiyanSdkHelper.initJiyan(activity, new Callable<Object>() {
            @Override
            public void call(Object o) {
                answered[0] = true;
            }
        });
        // The callable is still answered, and before initJiyan returns.
        assertTrue(answered[0]);
        assertFalse(JiyanSdkHelper.supportJiyan);
    }
}
