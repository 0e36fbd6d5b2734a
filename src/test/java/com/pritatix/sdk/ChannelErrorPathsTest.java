/*
 * Drives each channel job into its failure paths and checks what the game callback, toasts and
 * dialogs show. Login refusals, missing server answers and bad notify text are covered first. Then
 * come pay refusals, the activation code dialog, and input checks in the real-name guide. A bad
 * role report must leave the last submitted role untouched. Shared setup, the test server and the
 * await helpers come from ChannelTestBase.
 */
package com.pritatix.sdk;

import android.view.View;
import android.widget.EditText;

import com.pritatix.sdk.channel.ChannelService;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The channel jobs' error paths, grouped by part: login, pay, activation, real-name guide, role report. */
public class ChannelErrorPathsTest extends ChannelTestBase {

    /** A second login from the game, past the one-second guard against double taps. */
    private JSONObject loginAgain() throws Exception {
        // Zeroing the last-click time lets a second login pass the one-second guard at once.
        // Clearing game.login makes await wait for the new answer instead of returning the old
        // one.
        Field guard = ChannelService.class.getDeclaredField("lastLoginClickTime");
        guard.setAccessible(true);
        guard.set(PritatixSDK.getInstance(), 0L);
        game.login = null;
        PritatixSDK.getInstance().login(game);
        return await("login");
    }

    @Test
    public void loginFailuresReachTheGameAsFailureJson() throws Exception {
        initAgreed();
        Field session = MiCommplatform.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        Object sessionId = session.get(MiCommplatform.getInstance());
        // An empty channel session id makes the login refuse with status 2, "参数错误", and a matching
        // toast.
        session.set(MiCommplatform.getInstance(), "");
        try {
            PritatixSDK.getInstance().login(game);
            JSONObject refused = await("login");
            assertEquals("2", refused.getString("status"));
            assertEquals("参数错误", refused.getString("memo"));
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so the rest of this test and later tests see the original
            // session id.
            session.set(MiCommplatform.getInstance(), sessionId);
        }

        // Sends login verification to a path the test server does not answer, which yields status
        // -3 with "数据格式错误".
        xiaomi().setLoginVerifyUrl("/missing");
        JSONObject unanswered = loginAgain();
        assertEquals("-3", unanswered.getString("status"));
        assertEquals("数据格式错误", unanswered.getString("memo"));

        game.login = null;
        // Non-JSON notify text is reported as -3, like a missing server answer.
        PritatixSDK.getInstance().loginNotify("not json");
        assertEquals("-3", await("login").getString("status"));
        game.login = null;
        // A non-zero status from the notify is passed on unchanged with the memo "登录失败", and no
        // user is logged in.
        PritatixSDK.getInstance().loginNotify("{\"status\":\"5\",\"userId\":\"u1\"}");
        JSONObject notified = await("login");
        assertEquals("5", notified.getString("status"));
        assertEquals("登录失败", notified.getString("memo"));
        assertNull(xiaomi().getLoginUser());
    }

    @Test
    public void liteCallsWithoutFastLoginAndUnknownOrUnnormalizedChannelNamesLeaveLoginAndPayWorking() throws Exception {
        // Routes payment through the xiaomi proxy, then makes lite calls and passes an unknown
        // channel name. Login and pay must still work afterwards.
        setProperty("payProxy", "xiaomi");
        initAgreed();
        PritatixSDK.getInstance().register(game);
        PritatixSDK.getInstance().findPwd(game);
        PritatixSDK.getInstance().disconnect("Xiaomii", null);
        PritatixSDK.getInstance("Xiaomii");
        assertEquals("1", loginAgreeing().getString("status"));
        PritatixSDK.getInstance().pay(PAY_JSON, game);
        // Status 2 here is the unpaid answer; the test server does not mark orders as paid by
        // default.
        assertEquals("2", await("pay").getString("status"));
    }

    @Test
    public void payFailuresReachTheGameAsStatusTwo() throws Exception {
        initAgreed();
        // An amount of "0" is refused with the server code 1002 added to the message.
        PritatixSDK.getInstance().pay(PAY_JSON.replace("\"600\"", "\"0\""), game);
        JSONObject refused = await("pay");
        assertEquals("2", refused.getString("status"));
        assertEquals("金额错误:1002", refused.getString("resultMsg"));

        game.pay = null;
        // An unanswered pay URL reports "数据格式错误" with code -3 appended.
        setBaseUrl("payUrl", baseUrl() + "/missing");
        PritatixSDK.getInstance().pay(PAY_JSON, game);
        JSONObject unanswered = await("pay");
        assertEquals("2", unanswered.getString("status"));
        assertEquals("数据格式错误:-3", unanswered.getString("resultMsg"));
    }

    @Test
    public void activationRefusesBadOrEmptyCodeAndCloseFailsTheLogin() throws Exception {
        initAgreed();
        // Closed before any login.
        PritatixSDK.getInstance().activate(game);
        click(find(fragmentView("activateDialog"), "lt_common_close"));
        assertEquals("2", await("login").getString("status"));
        game.login = null;
        loginAgreeing();
        game.login = null;
        PritatixSDK.getInstance().activate(game);
        View page = fragmentView("activateDialog");
        // An empty code shows a toast and sends no request to the activation endpoint.
        click(find(page, "lt_common_submit"));
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastBody("/terrace/game_service/activateGame.do"));

        ((EditText) find(page, "lt_activate_edit")).setText("WRONG-CODE");
        click(find(page, "lt_common_submit"));
        // A wrong code keeps the dialog open and gives the game no login answer.
        awaitToast("激活码无效");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("activateDialog"));
        assertNull(game.login);

        // Closing after a failed code fails the login and removes the dialog fragment.
        click(find(page, "lt_common_close"));
        JSONObject closed = await("login");
        assertEquals("2", closed.getString("status"));
        assertEquals("登录失败", closed.getString("memo"));
        assertNull(activity.getFragmentManager().findFragmentByTag("activateDialog"));
    }

    @Test
    public void realNameGuideChecksInputAndReportsAFailedBind() throws Exception {
        // Puts the test server in the mode that opens the real-name guide on login. The finally
        // block restores the default mode.
        server.setGuideRealName("guide");
        try {
            initAgreed();
            PritatixSDK.getInstance().login(game);
            View guide = fragmentView("realNameDialog");
            View submit = find(guide, "real_name_authority_submit_button");
            submit.performClick();
            assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
            ((EditText) find(guide, "real_name_input_view")).setText("张三");
            ((EditText) find(guide, "id_card_number_input_view")).setText("110105194912310021");
            submit.performClick();
            assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

            ((EditText) find(guide, "id_card_number_input_view")).setText("11010519491231002X");
            submit.performClick();
            awaitToast("实名认证失败，请重试");
            assertNotNull(activity.getFragmentManager().findFragmentByTag("realNameDialog"));
            assertNull(game.login);
        } finally {
            server.setGuideRealName("nonExecute");
        }
    }

    @Test
    public void roleReportWithBadJsonSubmitsNothing() {
        initAgreed();
        RoleData before = MiCommplatform.getInstance().getLastRoleData();
        // Unparseable role text submits nothing, so the last RoleData is still the same object.
        PritatixSDK.getInstance().levelUpReport("not json", game);
        assertSame(before, MiCommplatform.getInstance().getLastRoleData());
    }

    /**
     * Runs pending work until the latest toast shows the text, then asserts it.
     */
    private static void awaitToast(final String text) {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
