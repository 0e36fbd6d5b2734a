package com.pritatix.sdk;

import android.app.DialogFragment;
import android.view.View;

import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** Helpers for the channel jobs: waiting for the game's callbacks and working the SDK's dialogs. */
public abstract class ChannelTestBase extends SdkTestBase {

    protected static final String PAY_JSON = "{\"money\":\"600\",\"orderId\":\"G100\",\"productId\":\"p1\","
            + "\"roleId\":\"r1\",\"roleName\":\"勇者\",\"zoneId\":\"3\",\"notifyUri\":\"http://localhost/notify\"}";

    /** Waits for the game's callback of that kind (login, pay, logout, quit) and parses it. */
    protected JSONObject await(final String kind) throws Exception {
        final Field field = Recorder.class.getField(kind);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                try {
                    return field.get(game) != null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return new JSONObject(String.valueOf(field.get(game)));
    }

    /** Presses the license dialog's agree button once it shows; the login answer must wait for it. */
    protected JSONObject agreeLicense() throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return game.login != null || clickInDialog("btn_positive");
            }
        });
        return await("login");
    }

    /** Whether a shown dialog holds the view of that id name. */
    protected boolean dialogShows(String idName) {
        return findInDialogs(idName) != null;
    }

    protected JSONObject loginAgreeing() throws Exception {
        PritatixSDK.getInstance().login(game);
        return agreeLicense();
    }

    protected static ChannelSdkBase xiaomi() {
        return ((ChannelService) PritatixSDK.getInstance()).getChannel("Xiaomi");
    }

    /** Points one of the SDK's base URLs (loginUrl, payUrl, kernelUrl...) elsewhere, as a game's settings would. */
    @SuppressWarnings("unchecked")
    protected static void setBaseUrl(String key, String url) throws Exception {
        Field field = SdkConfigManager.class.getDeclaredField("mConfig");
        field.setAccessible(true);
        ((Map<String, Object>) field.get(SdkConfigManager.getInstanse())).put(key, url);
    }

    protected String baseUrl() {
        return "http://localhost:" + server.getPort();
    }

    /** The root view of a DialogFragment the SDK added under that tag, once it shows. */
    protected View fragmentView(final String tag) {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
                return dialog != null && dialog.getView() != null;
            }
        });
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " not shown", dialog != null && dialog.getView() != null);
        return dialog.getView();
    }

    protected View find(View root, String idName) {
        return root.findViewById(ResUtil.getId(activity, idName));
    }

    /** Clicks a view guarded by BaseUtil.isFastClick as a player would, a second after the last. */
    protected void click(View view) throws Exception {
        setStatic(BaseUtil.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }
}
