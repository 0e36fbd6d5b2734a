/*
 * Calls each channel job as a game would and checks the JSON sent to the game callback, the
 * channel SDK's recorded state and the bodies the test server received. The jobs covered are
 * login, its variants, pay, logout, quit, role report, login notify, switching account and
 * activation. Shared setup, license agreement and the await helpers come from ChannelTestBase.
 */
package com.pritatix.sdk;

import android.view.View;
import android.widget.EditText;

import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each channel job called as a game calls it, through the Xiaomi channel and the server stand-in. */
public class ChannelJobsTest extends ChannelTestBase {

    @Test
    public void loginAnswersAfterLicenseAgreedWithUserIdAndToken() throws Exception {
        initAgreed();
        PritatixSDK.getInstance().login(game);
        // The license dialog appears first, and no login answer is given until the user agrees.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return dialogShows("btn_positive");
            }
        });
        assertNull(game.login);

        JSONObject login = agreeLicense();
        // The verification request carries the channel user id and app id; the token returned to
        // the game is 32 characters long.
        String verify = server.lastBody("/sdk/channel/login_verify.action");
        assertEquals("1", login.getString("status"));
        assertEquals(login.getString("userId"), xiaomi().getLoginUser().getUserId());
        assertTrue(verify.contains("uid=" + login.getString("userId")));
        assertTrue(verify.contains("appId=2882303761517000001"));
        assertEquals(32, login.getString("token").length());
        assertEquals("", login.getString("userName"));
        assertEquals("登录成功", login.getString("memo"));
        // After agreeing, the record that the privacy policy exists is saved.
        assertTrue(SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity, "protocol_exist_file", "protocol_exist_type"));
    }

    @Test
    public void partnerGameLoginShowsItsLicenseLayout() throws Exception {
        // Sets the game property to 1046 to exercise that game's own license layout.
        setProperty("game", "1046");
        initAgreed();
        PritatixSDK.getInstance().login(game);
        assertEquals("1", agreeLicense().getString("status"));
    }

    @Test
    public void loginAskedBeforeInitIsReplayedAfterIt() throws Exception {
        PritatixSDK.initPlugAndConfigOnApplication(activity);
        // Marks the policy as existing, then calls login right after initSDK. The request must be
        // replayed once init finishes.
        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
        PritatixSDK.initSDK(activity, game);
        PritatixSDK.getInstance().login(game);
        assertEquals("1", agreeLicense().getString("status"));
    }

    @Test
    public void loginWithoutACallbackAnswersTheOneGivenAtInit() throws Exception {
        initAgreed();
        // A null callback makes the answer go to the callback given at init.
        PritatixSDK.getInstance().login(null);
        assertEquals("1", agreeLicense().getString("status"));
    }

    @Test
    public void realNameGuideOpensAndCancelGoesOnWithLogin() throws Exception {
        server.setGuideRealName("guide");
        try {
            initAgreed();
            PritatixSDK.getInstance().login(game);
            View guide = fragmentView("realNameDialog");
            assertNull(game.login);
            // Cancelling the guide doesn't end the login; it continues to the license dialog and
            // then succeeds.
            find(guide, "real_name_authority_cancel_button").performClick();
            JSONObject login = agreeLicense();
            assertEquals("1", login.getString("status"));
            assertEquals(login.getString("userId"), xiaomi().getLoginUser().getUserId());
        } finally {
            server.setGuideRealName("nonExecute");
        }
    }

    @Test
    public void payAnswersUnpaidThenPaidWithOrderNumberAndMoney() throws Exception {
        initAgreed();
        String userId = loginAgreeing().getString("userId");

        // The first pay ends unpaid, with status 2 and "支付取消".
        PritatixSDK.getInstance().pay(PAY_JSON, game);
        JSONObject unpaid = await("pay");
        assertEquals("2", unpaid.getString("status"));
        assertEquals("支付取消", unpaid.getString("resultMsg"));

        game.pay = null;
        // Once the test server reports the order as paid, the answer is status 1 with the order
        // data.
        setPaid(true);
        PritatixSDK.getInstance().pay(PAY_JSON, game);
        JSONObject paid = await("pay");
        MiBuyInfo buy = MiCommplatform.getInstance().getLastBuyInfo();
        assertEquals("1", paid.getString("status"));
        // The SDK's own order number starts with "PX" and is passed to the channel as the CP order
        // id.
        assertTrue(paid.getString("pritatixNo").startsWith("PX"));
        assertEquals(paid.getString("pritatixNo"), buy.getCpOrderId());
        // The money "600" reaches the channel as amount 6, a division by 100, while the game gets
        // "600" back.
        assertEquals(6, buy.getAmount());
        assertEquals("600", paid.getString("money"));
        assertEquals("CNY", paid.getString("currency"));
        assertEquals("G100", paid.getString("gameOrder"));
        assertEquals("支付成功", paid.getString("resultMsg"));
        // The pay record sent to the server carries the logged-in user id.
        assertTrue(server.lastBody("/terrace/notify_back!payRecord.action").contains("\"userId\":\"" + userId + "\""));
    }

    @Test
    public void logoutAnswersStatusOneAndClearsTheUser() throws Exception {
        initAgreed();
        loginAgreeing();
        // logout returns true, answers with status 1 and clears the channel's logged-in user.
        assertTrue(PritatixSDK.getInstance().logout(game));
        JSONObject logout = await("logout");
        assertEquals("1", logout.getString("status"));
        assertEquals("注销成功", logout.getString("memo"));
        assertNull(xiaomi().getLoginUser());
    }

    @Test
    public void quitAnswersTheQuitCallback() throws Exception {
        initAgreed();
        assertTrue(PritatixSDK.getInstance().quit(game));
        JSONObject quit = await("quit");
        assertEquals("1", quit.getString("status"));
        assertEquals("退出成功", quit.getString("memo"));
    }

    @Test
    public void roleReportSubmitsZoneAndRoleWithDefaultsForBlankFields() {
        initAgreed();
        // Blank zoneName and roleName are replaced with "001" and "测试角色名", and zoneId is also used
        // as serverId.
        PritatixSDK.getInstance().createRoleReport(
                "{\"zoneId\":\"7\",\"zoneName\":\"\",\"roleId\":\"r9\",\"roleName\":\"\",\"roleLevel\":\"12\"}", game);
        RoleData role = MiCommplatform.getInstance().getLastRoleData();
        assertEquals("7", role.getZoneId());
        assertEquals("7", role.getServerId());
        assertEquals("001", role.getZoneName());
        assertEquals("001", role.getServerName());
        assertEquals("r9", role.getRoleId());
        assertEquals("测试角色名", role.getRoleName());
        assertEquals("12", role.getLevel());
    }

    @Test
    public void loginNotifyWithSuccessStatusLogsTheUserIn() throws Exception {
        initAgreed();
        // A notify with status "0" logs the user in after the license step and passes status,
        // userId and token through unchanged.
        PritatixSDK.getInstance().loginNotify("{\"status\":\"0\",\"userId\":\"u42\",\"token\":\"t42\"}");
        JSONObject login = agreeLicense();
        assertEquals("0", login.getString("status"));
        assertEquals("u42", login.getString("userId"));
        assertEquals("t42", login.getString("token"));
        assertEquals("u42", xiaomi().getLoginUser().getUserId());
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        initAgreed();
        String first = loginAgreeing().getString("token");
        game.login = null;
        // Switching account logs in again and returns a different token.
        PritatixSDK.getInstance().switchAccount(game);
        JSONObject again = await("login");
        assertEquals("1", again.getString("status"));
        assertFalse(first.equals(again.getString("token")));
    }

    @Test
    public void activationWithGoodCodeLogsIn() throws Exception {
        initAgreed();
        PritatixSDK.getInstance().activate(game);
        View page = fragmentView("activateDialog");
        EditText code = (EditText) find(page, "lt_activate_edit");
        // The hint's characters are full-width, each about one text size wide.
        assertTrue(code.getWidth() - code.getTotalPaddingLeft() - code.getTotalPaddingRight() >= code.getTextSize() * code.getHint().length());
        code.setText(ACTIVATION_CODE);
        click(find(page, "lt_common_submit"));
        assertEquals("1", agreeLicense().getString("status"));
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // The code is sent as the "key" field, and after success the dialog fragment is gone.
        assertTrue(server.lastBody("/terrace/game_service/activateGame.do").contains("\"key\":\"" + ACTIVATION_CODE + "\""));
        assertNull(activity.getFragmentManager().findFragmentByTag("activateDialog"));
    }
}
