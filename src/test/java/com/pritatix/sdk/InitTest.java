/*
 * Covers the first and later starts of init. On a first start initSDK holds back both its answer
 * and the init flag until the privacy dialog's agree button is pressed; it then answers true,
 * stores the agreement under policy_exist_type_23 and sets the FilesDir env. On a later start,
 * with that flag already stored by initAgreed, no dialog shows, and destroy clears the instance
 * and the flag.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestBase {

    @Test
    public void firstInitWaitsForPrivacyAgreementThenChannelAnswersTrue() {
        final Boolean[] result = new Boolean[1];
        PritatixSDK.initPlugAndConfigOnApplication(activity);
        PritatixSDK.initSDK(activity, game, new Callable<Boolean>() {
            @Override
            public void call(Boolean ok) {
                result[0] = ok;
            }
        });
        // Idling first shows that the null result and false flag mean init is waiting on the
        // dialog, not merely still running.
        idle();
        assertNull(result[0]);
        assertFalse(PritatixSDK.getInitFlag());

        assertTrue(clickInDialog("lt_btn_positive"));
        assertTrue((Boolean) awaitSet(result));
        assertTrue(PritatixSDK.getInitFlag());
        assertTrue((Boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_23", false));
        assertEquals(activity.getFilesDir().getAbsolutePath(), PritatixSDK.getEnv("FilesDir"));
    }

    @Test
    public void initAfterAgreementShowsNoDialogAndDestroyEndsTheService() {
        initAgreed();
        assertFalse(clickInDialog("lt_btn_positive"));
        assertTrue(PritatixSDK.getInitFlag());

        PritatixSDK.destroy();
        assertNull(PritatixSDK.getInstance());
        assertFalse(PritatixSDK.getInitFlag());
    }
}
