/*
 * Tests how a namespace picks the plug for the game's calls: a blank one reaches every monitor
 * plug, "AF" splits a key between LtAdjust and GoogleAnalytics, a plug's name reaches that monitor
 * or tool plug, LogMonitor and EncodeLogMonitor post to the server and reach no plug, helper calls
 * choose between Aihelp and Sobot, and social calls go to the social plug of that name. A name
 * with no plug answers "10" and records nothing. Assertions compare PlugRecord's list in order, so
 * the order plugs are called in is part of what is tested.
 */
package com.pritatix.sdk.plug;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.util.EncodeUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.PhoneUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's namespaced calls (eventReport, start, close, helper, social calls) reach their plug. */
@SuppressWarnings("unchecked")
public class PlugRoutingTest extends PlugTestBase {

    @Test
    public void eventReportWithBlankNamespaceReachesEveryMonitorPlug() throws Exception {
        initWithPlugs(ALL_PLUGS);
        PritatixSDK.getInstance().eventReport("", "level", "5");
        // The monitor plugs are reached in the order ALL_PLUGS lists them.
        assertEquals(asList("LtAdjust.event level=5", "GoogleAnalytics.event level=5", "ShushuLog.event level=5"), calls());
    }

    @Test
    public void eventReportAfSplitsTheKeyBetweenLtAdjustAndGoogleAnalytics() throws Exception {
        initWithPlugs(ALL_PLUGS);
        // "purchase,buy" sends its left part to LtAdjust and its right to GoogleAnalytics;
        // "purchase" without a comma reaches neither; "level," reaches LtAdjust only, its right
        // part being empty.
        PritatixSDK.getInstance().eventReport("AF", "purchase,buy", "6");
        PritatixSDK.getInstance().eventReport("AF", "purchase", "7");
        PritatixSDK.getInstance().eventReport("AF", "level,", "8");
        assertEquals(asList("LtAdjust.event purchase=6", "GoogleAnalytics.event buy=6", "LtAdjust.event level=8"), calls());
    }

    @Test
    public void eventReportGoesToTheNamedMonitorThenToolPlugElseAnswersTen() throws Exception {
        initWithPlugs(ALL_PLUGS);
        IChannelService sdk = PritatixSDK.getInstance();
        Answer monitor = new Answer(), tool = new Answer(), unknown = new Answer();
        sdk.eventReport("ShushuLog", "k", "1", monitor);
        sdk.eventReport("Notice", "k", "2", tool);
        sdk.eventReport("Missing", "k", "3", unknown);
        // The monitor answers nothing, the tool answers "success", and the unknown name records
        // nothing and answers "10".
        assertEquals(asList("ShushuLog.event k=1", "Notice.event k=2"), calls());
        assertNull(monitor.value);
        assertEquals("success", tool.value);
        assertEquals("10", unknown.value);
    }

    @Test
    public void logMonitorPostsDeviceFieldsPlainAndEncodeLogMonitorEncrypted() throws Exception {
        initWithPlugs(ALL_PLUGS);
        PritatixSDK.getInstance().eventReport("LogMonitor", "4", "{\"accountName\":\"p1\",\"roleLevel\":3}");
        PritatixSDK.getInstance().eventReport("EncodeLogMonitor", "5", "{\"accountName\":\"p2\",\"orderId\":\"o2\"}");
        // Each body is waited for on its own path, so the two posts are checked apart.
        Map plain = posted(ExceptionReportUtil.LOG_MONITOR_LOGIN);
        Map encoded = posted(ExceptionReportUtil.LOG_MONITOR_CHARGE);

        assertEquals("p1", plain.get("accountName"));
        // Gson parses JSON numbers into Double, so roleLevel 3 reads back as 3.0.
        assertEquals(3.0, plain.get("roleLevel"));
        assertEquals(PhoneUtil.getOsVersion(), plain.get("osVer"));
        assertEquals(PhoneUtil.getImei(activity), plain.get("imei"));
        assertFalse(String.valueOf(plain.get("extend")).contains("encode"));

        assertEquals("o2", encoded.get("orderId"));
        // In the encoded body the device fields are AES-encrypted with the configured key, while
        // the game's own fields such as orderId stay readable.
        assertEquals(EncodeUtil.aesEncrypt(PhoneUtil.getOsVersion(), "AES_KEY_16_BYTES"), encoded.get("osVer"));
        assertEquals(EncodeUtil.aesEncrypt(PhoneUtil.getImei(activity), "AES_KEY_16_BYTES"), encoded.get("imei"));
        Map extend = new Gson().fromJson(String.valueOf(encoded.get("extend")), Map.class);
        // The extend field is itself a JSON string; it carries the encode flag and the encrypted
        // android id.
        assertEquals("1", extend.get("encode"));
        assertEquals(EncodeUtil.aesEncrypt(PhoneUtil.getAndroidId(activity), "AES_KEY_16_BYTES"), extend.get("androidId"));
        // Neither namespace reaches a plug; both only post to the server.
        assertTrue(calls().isEmpty());
    }

    /**
     * Waits until the stub server holds a body for the path, then parses it as JSON after the
     * "params=" prefix.
     */
    private Map posted(final String path) {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return server.lastBody(path) != null;
            }
        });
        return new Gson().fromJson(server.lastBody(path).substring("params=".length()), Map.class);
    }

    @Test
    public void startHelperAsksSobotForTheUnreadCount() throws Exception {
        initWithPlugs(ALL_PLUGS);
        Answer unread = new Answer();
        // The "helper" namespace reaches Sobot with the message unchanged, and the plug's answer
        // comes back to the game.
        PritatixSDK.getInstance().start("helper", unread, "{\"uid\":\"u1\"}");
        assertEquals(asList("Sobot.start {\"uid\":\"u1\"}"), calls());
        assertEquals("success", unread.value);
    }

    @Test
    public void startReachesScreenShotAndAnyToolPlugElseAnswersTenAndCloseReachesTheToolPlug() throws Exception {
        initWithPlugs(ALL_PLUGS);
        IChannelService sdk = PritatixSDK.getInstance();
        Answer shot = new Answer(), tool = new Answer(), unknown = new Answer();
        sdk.start("ScreenShot", shot, "{\"q\":1}");
        sdk.start("Notice", tool);
        sdk.start("Nope", unknown);
        sdk.close("Notice");
        sdk.close("Nope");
        // ScreenShot is handed its message, Notice started without one records "null", and close
        // on an unknown name records nothing.
        assertEquals(asList("ScreenShot.start {\"q\":1}", "Notice.start null", "Notice.close"), calls());
        assertEquals("success", shot.value);
        assertEquals("success", tool.value);
        assertEquals("10", unknown.value);
    }

    @Test
    public void helperOpensAihelpBeforeSobot() throws Exception {
        initWithPlugs("Sobot,Aihelp");
        // With both loaded only Aihelp is started, though Sobot is listed first.
        PritatixSDK.getInstance().helper("10", "role", "zone", game);
        assertEquals(asList("Aihelp.start null"), calls());
    }

    @Test
    public void helperUnLoginOpensSobotWithoutAihelp() throws Exception {
        initWithPlugs("Sobot");
        // Only Sobot is loaded, and it is started with no message.
        PritatixSDK.getInstance().helperUnLogin(game);
        assertEquals(asList("Sobot.start null"), calls());
    }

    @Test
    public void helperWithoutPlugShowsTheToast() throws Exception {
        initWithPlugs("LtAdjust");
        PritatixSDK.getInstance().helper("10", "role", "zone", game);
        // With no helper plug loaded, the game gets a toast and no plug is called.
        assertEquals("暂未接入客服工具~", ShadowToast.getTextOfLatestToast());
        assertTrue(calls().isEmpty());
    }

    @Test
    public void socialCallsReachTheSocialPlugOfThatName() throws Exception {
        initWithPlugs(ALL_PLUGS);
        IChannelService sdk = PritatixSDK.getInstance();
        Answer share = new Answer(), request = new Answer(), invite = new Answer(), other = new Answer();
        sdk.share("Facebook", "s1", share);
        sdk.request("Facebook", "r1", request);
        sdk.invite("Facebook", "i1", invite);
        sdk.submitScore("Facebook", "board", 42L);
        sdk.showLeaderboards("Facebook");
        sdk.unlockAchievement("Facebook", "a1", 50);
        sdk.showAchievements("Facebook");
        // a tool plug's name is no social plug
        sdk.share("Sobot", "s2", other);
        assertEquals(asList("Facebook.share s1", "Facebook.request r1", "Facebook.invite i1",
                "Facebook.submitScore board=42", "Facebook.showLeaderboards", "Facebook.unlockAchievement a1=50",
                "Facebook.showAchievements"), calls());
        assertEquals("success", share.value);
        assertEquals("success", request.value);
        assertEquals("success", invite.value);
        // Sobot is a tool plug, so the share records nothing and its callable is never answered.
        assertNull(other.value);
    }
}
