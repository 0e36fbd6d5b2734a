/*
 * Tests plug loading, the game's lifecycle calls and global listener reaching plugs, and
 * permission results. Plugs are named in the plugs property; a name without a class is skipped
 * while the rest still load. Each check reads the call strings that PlugRecord keeps through
 * calls() and callsOf(). Permission tests request through PermissionUtil, feed the result to
 * PritatixSDK.onRequestPermissionsResult, and inspect Robolectric shadows of the activity, its
 * package manager and shown dialogs.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.util.PermissionUtil;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loading the plugs, the game's lifecycle and listener reaching them, and permission results. */
public class PlugLifecycleTest extends PlugTestBase {

    /**
     * The phone-state permission and its request code are used as a pair so a result matches its
     * request.
     */
    private static final String PHONE = PermissionUtil.PERMISSION_READ_PHONE_STATE;
    private static final int CODE = PermissionUtil.CODE_READ_PHONE_STATE;

    @Test
    public void aPlugWhoseClassIsMissingIsSkipped() throws Exception {
        // "Missing" has no plug class, yet init must still finish and LtAdjust must load.
        initWithPlugs("Missing,LtAdjust");
        assertTrue(PritatixSDK.getInitFlag());
        assertFalse(PlugManager.getInstance().isPlugSupport("Missing"));
        Answer answer = new Answer();
        PritatixSDK.getInstance().start("Missing", answer);
        // A name with no plug answers "10" to the callable.
        assertEquals("10", answer.value);
        // A blank namespace reaches the monitor plugs; LtAdjust is the only one loaded, so one
        // call is recorded.
        PritatixSDK.getInstance().eventReport("", "k", "v");
        assertEquals(asList("LtAdjust.event k=v"), calls());
    }

    @Test
    public void listenerAndLifecycleReachEveryPlug() throws Exception {
        initWithPlugs(ALL_PLUGS);
        PritatixSDK.setGlobalNotificationListener(new Answer());
        IChannelService sdk = PritatixSDK.getInstance();
        sdk.onStart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onNewIntent(new Intent("push"));
        sdk.onActivityResult(7, Activity.RESULT_OK, null);
        sdk.onDestroy();
        // ",Missing" is stripped because that name records nothing; every other plug must show all
        // eight entries in this order, the listener first since it was set before the lifecycle
        // calls.
        for (String name : ALL_PLUGS.replace(",Missing", "").split(",")) {
            assertEquals(name, asList("listener", "onStart", "onResume", "onPause", "onStop", "onNewIntent push",
                    "onActivityResult 7", "onDestroy"), callsOf(name));
        }
    }

    @Test
    public void grantedPermissionResultCallsTheGrant() throws Exception {
        initAgreed();
        final int[] granted = {0};
        PermissionUtil.requestPermission(activity, CODE, "需要电话权限", new PermissionUtil.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                granted[0] = requestCode;
            }
        });
        // The request has gone to the activity before any result is fed back.
        assertEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PritatixSDK.getInstance().onRequestPermissionsResult(CODE, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant is handed the request code, here CODE.
        assertEquals(CODE, granted[0]);
    }

    @Test
    public void deniedPermissionResultShowsTheRationaleElseTheSettingsReminder() throws Exception {
        initAgreed();
        // No grant is passed; the denied path does not call one.
        PermissionUtil.requestPermission(activity, CODE, "需要电话权限", null);
        // With the rationale allowed, a denial shows a dialog holding the request's own text.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        PritatixSDK.getInstance().onRequestPermissionsResult(CODE, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogShows("需要电话权限"));

        // With the rationale turned off, the same denial shows a longer reminder that begins with
        // that text.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        PritatixSDK.getInstance().onRequestPermissionsResult(CODE, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogShows("需要电话权限，请在设置中为示例游戏开启权限。"));
    }
}
