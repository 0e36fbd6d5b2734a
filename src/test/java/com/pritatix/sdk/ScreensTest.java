/*
 * Drives the SDK's own screens the way a game does: through start with a screen name, the shared
 * callable and optional JSON or comma-joined text, and through realNameAuth, showWebView and
 * PermissionUtil. It then reads what Robolectric holds: alert dialogs, dialog views found by
 * resource id name, started activities and intents, toasts, log lines and bodies the test server
 * received. Every test runs initAgreed first, and answer[0] keeps whatever the callable last
 * received, so tests read or clear it between steps. The helpers at the end idle the main looper
 * before reading, so posted work has run.
 */
package com.pritatix.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.micro.MicroWebActivity;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomProgressDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's own screens, opened as a game opens them through PritatixSDK.getInstance().
 */
public class ScreensTest extends SdkTestBase {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * A null here means no answer yet, which several tests assert.
     */
    private final Object[] answer = new Object[1];
    private final Callable<Object> callable = new Callable<Object>() {
        @Override
        public void call(Object result) {
            answer[0] = result;
        }
    };

    @Test
    public void tipsAnswersOneOnConfirmAndZeroOnCancel() {
        initAgreed();
        // btnCount "2" adds a cancel button beside confirm; cancel answers the Integer 0, not a
        // string.
        PritatixSDK.getInstance().start("Tips", callable, "{\"title\":\"公告\",\"tips\":\"今晚维护\",\"btnCount\":\"2\"}");
        AlertDialog dialog = latestAlert();
        assertEquals("公告", shadowOf(dialog).getTitle().toString());
        assertEquals("今晚维护", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, answer[0]);
        assertFalse(dialog.isShowing());

        // A tip may come without a title.
        PritatixSDK.getInstance().start("tips", callable, "{\"tips\":\"今晚维护\",\"btnCount\":\"1\"}");
        dialog = latestAlert();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, answer[0]);
    }

    @Test
    public void cancelAccountAlertsOnSubChannelOpensPageOnOfficialAndSkips31() throws Exception {
        initAgreed();
        // Under the channel type from the test properties the screen only alerts, pointing to the
        // channel's account centre, and starts no page.
        PritatixSDK.getInstance().start("CancelAccount", callable);
        AlertDialog dialog = latestAlert();
        assertEquals("请前往渠道的账号中心注销账号", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Channel type 110001 opens the account-deletion page in a VIEW intent instead of
        // alerting.
        initWith("channelType", "110001");
        PritatixSDK.getInstance().start("CancelAccount", callable);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://member.sdkvendor.example/account_destroy", page.getDataString());

        // For 310001 nothing shows, starts or answers; the count of shown dialogs taken before the
        // call must match the count after idling.
        initWith("channelType", "310001");
        int shown = ShadowDialog.getShownDialogs().size();
        PritatixSDK.getInstance().start("CancelAccount", callable);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(answer[0]);
    }

    @Test
    public void permissionTipAsksUngrantedConfiguredGroupsAndAnswersAgreeDisagree() {
        initAgreed();
        // Storage is granted up front and the MICROPHONE preference stored as true, so neither
        // gets a screen below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesUtil.put(activity, "MICROPHONE", true);
        String[] asked = {PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        PritatixSDK.getInstance().start("ShowPermissionTip", callable, String.join(",", asked));
        idle();
        assertNull(answer[0]);
        // Camera is shown before phone although phone was asked first, so the screens do not
        // follow the asked order.
        assertEquals("温馨提示", text("tv_permission_title"));
        assertEquals("拍摄并上传图片，用于客服反馈", text("tv_permission_msg"));
        ImageView icon = (ImageView) findInDialogs("iv_permission_icon");
        assertEquals(ResUtil.getMipmapId(activity, "lt_per_camera"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Agreeing moves to the next screen without answering; the callable hears only once every
        // screen is done.
        assertTrue(clickInDialog("btn_positive"));
        assertNull(answer[0]);
        assertEquals("读取设备识别码，用于账号安全与防沉迷校验", text("tv_permission_msg"));
        assertTrue(clickInDialog("btn_negative"));
        Map<String, String[]> result = (Map<String, String[]>) answer[0];
        // AGREE lists first, in asked order, the three permissions that got no screen (contacts,
        // the granted storage, and audio with its MICROPHONE flag stored), then camera, agreed on
        // the first screen; phone, refused on the second, is alone in DISAGREE.
        assertEquals(Arrays.asList(asked[2], asked[3], asked[4], asked[1]), Arrays.asList(result.get("AGREE")));
        assertArrayEquals(new String[]{PHONE}, result.get("DISAGREE"));
        assertNull(findInDialogs("tv_permission_msg"));
    }

    @Test
    public void requestPermissionTipModesExplainThenAskOnlyUngrantedDeclaredOnes() {
        initAgreed();
        final int[] granted = {-1};
        PermissionUtil.PermissionGrant grant = new PermissionUtil.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                granted[0] = requestCode;
            }
        };
        // The code is a bit-OR of two permission codes; it comes back unchanged as the request
        // code and, once everything is granted, in onPermissionGranted.
        int code = PermissionUtil.CODE_READ_PHONE_STATE | PermissionUtil.CODE_CAMERA;
        // Mode 1 explains first in a remind dialog and requests nothing until its positive button
        // is pressed; camera is left out of both the message and the request, so only phone is
        // asked.
        PermissionUtil.requestPermission(activity, code, "", grant, 1);
        AlertDialog remind = latestAlert();
        String msg = shadowOf(remind).getMessage().toString();
        assertTrue(msg, msg.startsWith("为了正常游戏") && msg.contains("电话权限：读取设备识别码"));
        assertFalse(msg.contains("相机权限"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        press(remind, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);

        // Mode 2 shows a fixed-text alert, then requests storage; granted stays -1 because the
        // request is made but never answered in the test.
        PermissionUtil.requestPermission(activity, PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE, "", grant, 2);
        AlertDialog alert = latestAlert();
        assertEquals("温馨提示", shadowOf(alert).getTitle().toString());
        assertEquals("游戏需要以下权限才能正常运行，请允许授权。", shadowOf(alert).getMessage().toString());
        press(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(-1, granted[0]);

        // Once phone is granted, mode 1 shows nothing and calls onPermissionGranted at once with
        // the full code, camera bit included.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        PermissionUtil.requestPermission(activity, code, "", grant, 1);
        assertEquals(code, granted[0]);
    }

    @Test
    public void privacyShowsShippedTextBehindBackArrowAndLicensePrefersLocalFile() throws Exception {
        initAgreed();
        // Privacy shows the shipped text with a back arrow and no button panel; pressing the arrow
        // closes it.
        PritatixSDK.getInstance().start("Privacy", callable);
        String shown = awaitHtml();
        assertTrue(shown, shown.startsWith("隐私政策") && shown.contains("我们仅为提供登录、支付"));
        assertEquals(View.VISIBLE, findInDialogs("back_image").getVisibility());
        assertEquals(View.GONE, findInDialogs("button_panel").getVisibility());
        assertTrue(clickInDialog("back_image"));
        assertNull(findInDialogs("tv_html"));

        // A file at this path under the files dir takes the place of the shipped license text; its
        // name joins the game value sample and the channel type 220001 seen elsewhere in these
        // tests.
        File local = new File(activity.getFilesDir(), "protocols/pritatix/v1/license/channel/sample220001.txt");
        assertTrue(local.getParentFile().mkdirs());
        FileOutputStream out = new FileOutputStream(local);
        out.write("<p>本地证照信息</p>".getBytes("UTF-8"));
        out.close();
        PritatixSDK.getInstance().start("License", callable);
        // The HTML is rendered, so only the paragraph's text comes back; trim drops the whitespace
        // around it.
        assertEquals("本地证照信息", awaitHtml().trim());
        assertEquals(View.GONE, findInDialogs("button_panel").getVisibility());
        // Neither Privacy nor License gives the callable an answer.
        assertNull(answer[0]);
    }

    @Test
    public void microCommunityOpensEnterUrlAndAnswersRedDot() {
        initAgreed();
        // Action 1 starts the community page, whose url ends with game, userId and token as query
        // parameters.
        PritatixSDK.getInstance().start("MicroCommunity", callable,
                "{\"action\":\"1\",\"nickname\":\"小明\",\"token\":\"t-9\",\"userId\":\"u-9\"}");
        // The start may follow background work, so the test polls with peek, which leaves the
        // intent in place for the get below.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroWebActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.endsWith("game=sample&userId=u-9&token=t-9"));
        MicroWebActivity page = Robolectric.buildActivity(MicroWebActivity.class, intent).setup().get();
        // The page's WebView is the first child of the content frame, and it loads exactly the url
        // from the intent.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("MicroObject"));

        // Action 2 asks the server for the red-dot state and answers "1" as a string; the request
        // body starts with the channel number and game.
        PritatixSDK.getInstance().start("MicroCommunity", callable, "{\"action\":\"2\",\"token\":\"t-9\",\"userId\":\"u-9\"}");
        assertEquals("1", awaitAnswer());
        assertTrue(server.lastBody("/api/micro/micro_red/enter_position").startsWith("channelNo=220001&game=sample"));
        // answer is cleared so awaitAnswer waits for the new result instead of returning the old
        // "1"; the call without token and userId answers "0".
        answer[0] = null;
        PritatixSDK.getInstance().start("MicroCommunity", callable, "{\"action\":\"2\"}");
        assertEquals("0", awaitAnswer());
    }

    @Test
    public void reportAdEventLogReachesLogMonitorAndEmptyMapIsOnlyLogged() {
        initAgreed();
        // An empty JSON object is only logged under the SDK tag.
        PritatixSDK.getInstance().start("ReportAdEventLog", callable, "{}");
        boolean logged = false;
        // Any log item containing the message counts, so earlier lines under the same tag do not
        // matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(com.pritatix.sdk.util.ConstantUtil.TAG)) {
            logged |= item.msg.contains("游戏调用ReportAdEventLog接口错误: 参数不能为空");
        }
        assertTrue(logged);
        PritatixSDK.getInstance().start("ReportAdEventLog", callable, "{\"adId\":\"ad-7\",\"event\":\"click\"}");
        // The report reaches the server from background work, so the test polls until a body
        // arrives.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return server.lastBody("/ad_log/report") != null;
            }
        });
        // A non-empty map is sent form-encoded, adId then event, and the callable still has no
        // answer.
        assertEquals("adId=ad-7&event=click", server.lastBody("/ad_log/report"));
        assertNull(answer[0]);
    }

    @Test
    public void realNameAuthCloseAnswersStatusZero() throws Exception {
        initAgreed();
        PritatixSDK.getInstance().realNameAuth(callable);
        idle();
        ImageView logo = (ImageView) findInDialogs("title_img");
        assertEquals(ResUtil.getMipmapId(activity, "lt_ic_ltlogo"), shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("请输入真实姓名", ((EditText) findInDialogs("real_name_content")).getHint().toString());
        // Closing the real-name dialog with its close icon answers JSON status "0" with a cancel
        // message and removes the dialog.
        assertTrue(clickInDialog("lt_iv_dialog_close"));
        JSONObject result = new JSONObject((String) answer[0]);
        assertEquals("0", result.getString("status"));
        assertEquals("取消操作", result.getString("message"));
        assertNull(findInDialogs("btn_submit"));
    }

    @Test
    public void realNameAuthChecksInputBeforeQueryingAndReportsTheFixedServerFailure() throws Exception {
        initAgreed();
        PritatixSDK.getInstance().realNameAuth(callable);
        idle();
        // Submitting with no input fails on the name first, with a toast.
        assertTrue(clickInDialog("btn_submit"));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) findInDialogs("real_name_content")).setText("张三");
        ((EditText) findInDialogs("id_card_content")).setText("110105194912310021");
        assertTrue(clickInDialog("btn_submit"));
        // The SDK rejects this ID number with a toast before any query: no progress dialog shows
        // and no answer comes back.
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertNull(answer[0]);

        ((EditText) findInDialogs("id_card_content")).setText("11010519491231002X");
        // Changing only the last character to X makes the number pass the local check, so the
        // query starts and the progress dialog shows.
        assertTrue(clickInDialog("btn_submit"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        // The test server's fixed failure comes back as status "0" and closes both the form and
        // the progress dialog.
        JSONObject result = new JSONObject((String) awaitAnswer());
        assertEquals("0", result.getString("status"));
        assertNull(findInDialogs("btn_submit"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showWebViewOpensSdkActivityServingRoleFields() {
        initAgreed();
        PritatixSDK.getInstance().showWebView("{\"url\":\"http://localhost/role\",\"userId\":\"u1\",\"roleId\":\"r1\","
                + "\"roleName\":\"剑客\",\"zoneId\":\"z1\",\"zoneName\":\"一区\",\"notifyUrl\":\"http://localhost/notify\"}");
        // The page is started for result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, started.intent).setup().get();
        WebView web = (WebView) page.findViewById(ResUtil.getId(page, "webview"));
        assertEquals("http://localhost/role", shadowOf(web).getLastLoadedUrl());
        // The JSON's fields reach the page through the RoleInfoObject interface, userId coming
        // back from getSid.
        RoleInfoObject role = (RoleInfoObject) shadowOf(web).getJavascriptInterface("RoleInfoObject");
        assertEquals(Arrays.asList("u1", "r1", "剑客", "z1", "一区", "http://localhost/notify"), Arrays.asList(role.getSid(),
                role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName(), role.getNotifyUrl()));
        // closeWebView, called as the page's script would, finishes the activity.
        role.closeWebView();
        assertTrue(page.isFinishing());
    }

    @Test
    public void showWebViewToastsOnBlankAndMoleWithoutNotifyUrlUsesBrowser() throws Exception {
        initAgreed();
        // Blank text toasts and starts nothing.
        PritatixSDK.getInstance().showWebView(" ");
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // For game mole a url with no notifyUrl opens in an outside browser as a new task; adding
        // notifyUrl goes back to SdkActivity.
        initWith("game", "mole");
        PritatixSDK.getInstance().showWebView("{\"url\":\"http://localhost/mole\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/mole", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PritatixSDK.getInstance().showWebView("{\"url\":\"http://localhost/mole\",\"notifyUrl\":\"http://localhost/n\"}");
        assertEquals(SdkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fresh SDK whose properties hold this value, inited with the privacy agreed. */
    private void initWith(String key, String value) throws Exception {
        // freshSdk clears the properties and singletons, so the property must be set after it and
        // before init, or the value would be lost.
        freshSdk();
        setProperty(key, value);
        initAgreed();
    }

    private AlertDialog latestAlert() {
        // Idles first so a dialog posted by the call has shown, then fails if the latest alert is
        // already dismissed.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int which) {
        // Idles after the click so the button's answer and the dialog's dismissal have run before
        // the assertions.
        dialog.getButton(which).performClick();
        idle();
    }

    private String text(String idName) {
        return ((TextView) findInDialogs(idName)).getText().toString();
    }

    private String awaitHtml() {
        // The view is found once, then polled until it has text, since its content may be filled
        // after the dialog shows.
        final TextView html = (TextView) findInDialogs("tv_html");
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return html.getText().length() > 0;
            }
        });
        return html.getText().toString();
    }

    private Object awaitAnswer() {
        // Waits until answer[0] is non-null, so a caller must clear it before a second call or get
        // the old value back.
        return awaitSet(answer);
    }
}
