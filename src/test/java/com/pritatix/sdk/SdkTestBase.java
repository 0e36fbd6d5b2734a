package com.pritatix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import stub.server.StubSdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on the port the test assets name, and gives every test a fresh SDK
 * (its singletons and static state cleared) on a new Activity, as a game's first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String ACTIVATION_CODE = "PRITATIX-TEST";
    protected static StubSdkServer server;
    protected Activity activity;
    protected final Recorder game = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        Map config = new Gson().fromJson(new FileReader("src/test/assets/sdk_config.json"), Map.class);
        server = StubSdkServer.start(new URL(String.valueOf(config.get("loginUrl"))).getPort(), ACTIVATION_CODE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSdk() throws Exception {
        for (String name : new String[]{"_instance", "mPritatixService", "mChannelService", "mSdkEnv"}) {
            setStatic(PritatixSDK.class, name, null);
        }
        setStatic(PritatixSDK.class, "initFlag", false);
        setStatic(PritatixSDK.class, "initFromApplication", false);
        setStatic(PlugManager.class, "instance", null);
        setStatic(SdkConfigManager.class, "instance", null);
        setStatic(PropertiesUtil.class, "_instance", null);
        setStatic(PropertiesUtil.class, "properties", null);
        setStatic(ChannelSdkBase.class, "isPaying", false);
        setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Makes the Xiaomi stand-in answer pay as paid: test code alone does this. */
    protected static void setPaid(boolean paid) throws Exception {
        setStatic(MiCommplatform.class, "paid", paid);
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Loads the game's properties and sets one of them, as the game's own asset would. */
    protected void setProperty(String key, String value) throws Exception {
        PropertiesUtil.defaultProperties(activity);
        Field field = PropertiesUtil.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty(key, value);
    }

    /** Inits the SDK as on a later start (privacy already agreed) and waits for the init answer. */
    protected void initAgreed() {
        PritatixSDK.initPlugAndConfigOnApplication(activity);
        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
        final Boolean[] result = new Boolean[1];
        PritatixSDK.initSDK(activity, game, new Callable<Boolean>() {
            @Override
            public void call(Boolean ok) {
                result[0] = ok;
            }
        });
        assertTrue((Boolean) awaitSet(result));
    }

    /** Runs the main looper until holder[0] is set, and returns it. */
    protected static Object awaitSet(final Object[] holder) {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return holder[0] != null;
            }
        });
        return holder[0];
    }

    /** The view of that id name in the latest shown dialog still showing that holds it; null if none. */
    protected View findInDialogs(String idName) {
        int id = ResUtil.getId(activity, idName);
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the view of that id name in the shown dialog that holds it; false when none does. */
    protected boolean clickInDialog(String idName) {
        View view = findInDialogs(idName);
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads and the server work. */
    protected static void idleUntil(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    protected interface Condition {
        boolean met();
    }

    /** The game's callback: keeps the last result of each kind. */
    protected static class Recorder implements IPritaTixCallback {
        public volatile String login, pay, logout, quit;

        @Override
        public void loginCallBack(String result) {
            login = result;
        }

        @Override
        public void payCallBack(String result) {
            pay = result;
        }

        @Override
        public void loginOutCallBack(String result) {
            logout = result;
        }

        @Override
        public void quitCallBack(String result) {
            quit = result;
        }
    }
}
