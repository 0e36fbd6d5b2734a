/*
 * Checks what the SDK reports about the device. giveDeviceValues seeds Robolectric's shadows and
 * the SDK config with one distinct value per reported field, and returns the map the SDK should
 * answer. The first test compares getDeviceInfo's JSON against that map, both plain and with the
 * argument "1", under which every field but is_xposed comes back AES-encrypted. The other tests
 * check that an installed package of a given name turns is_xposed to "1", and that
 * getPropertiesValue and getEnv answer from the game's properties once init has run.
 */
package com.pritatix.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoTest extends SdkTestBase {

    /** The device this test runs on: each field the SDK reports has its own value. */
    private Map<String, String> giveDeviceValues() throws Exception {
        // Each seeded value differs from the others, so a field read from the wrong source fails
        // the whole map comparison.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setSerial("SER0042");
        // The phone-state grant comes before the device id is set, because reading the id needs
        // it; expected holds that id under imei.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:50:46:11:22:33");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.7"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // oaid is taken from the SDK config rather than a system service, so it is set on the
        // config singleton that freshSdk cleared.
        SdkConfigManager.getInstanse().setMoaid("oaid-77");

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("is_xposed", "0");
        expected.put("androidId", "a1b2c3d4e5f60718");
        expected.put("serialno", "SER0042");
        expected.put("imei", "860000000000017");
        expected.put("mac", "a4:50:46:11:22:33");
        expected.put("oaid", "oaid-77");
        // osVer and terminInfo follow Build as Robolectric reports it, so the test reads the same
        // constants instead of fixing them.
        expected.put("osVer", Build.VERSION.RELEASE);
        expected.put("terminInfo", Build.MODEL);
        expected.put("ip", "192.0.2.7");
        return expected;
    }

    @Test
    public void deviceInfoPlainAndEncryptedWithOneKey() throws Exception {
        // initAgreed runs first so the SDK and its config exist before the values are seeded.
        initAgreed();
        Map<String, String> expected = giveDeviceValues();
        Gson gson = new Gson();
        // Gson parses into a raw Map and the comparison is against String values, so the SDK must
        // send every field as a JSON string; a number would parse as a Double and fail.
        Map<String, String> plain = gson.fromJson(PritatixSDK.getInstance().getDeviceInfo(), Map.class);
        assertEquals(expected, plain);

        Map<String, String> encrypted = gson.fromJson(PritatixSDK.getInstance().getDeviceInfo("1"), Map.class);
        assertEquals(expected.keySet(), encrypted.keySet());
        assertEquals("0", encrypted.get("is_xposed"));
        // The receiver reads all eight fields with the one key, whose first 16 bytes make the AES key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf cuts the key's UTF-8 bytes to 16, or pads them with zero bytes if shorter,
        // giving an AES-128 key; ECB needs no IV, so each field decrypts on its own.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("AES_KEY_PLACEHOLDER".getBytes("UTF-8"), 16), "AES"));
        for (String key : expected.keySet()) {
            if (!"is_xposed".equals(key)) {
                // Each encrypted value must differ from its plain one before it is decrypted back
                // to it, so a field left in the clear fails here.
                assertNotEquals(key, plain.get(key), encrypted.get(key));
                // One Cipher serves every field because doFinal returns it to its initialised
                // state after each call.
                String value = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.get(key))), "UTF-8");
                assertEquals(key, plain.get(key), value);
            }
        }
    }

    @Test
    public void xposedInstallerIsReported() throws Exception {
        initAgreed();
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        shadowOf(activity.getPackageManager()).installPackage(xposed);
        // The check is read from the encrypted form, where is_xposed is still sent unencrypted,
        // here as "1".
        Map<String, String> info = new Gson().fromJson(PritatixSDK.getInstance().getDeviceInfo("1"), Map.class);
        assertEquals("1", info.get("is_xposed"));
    }

    @Test
    public void propertiesAnswerTheirValueOrTheChannelTypeAndEnvFollowsInit() {
        // Before initAgreed the env holds nothing for HotfixVersion; after it the same key answers
        // "0".
        assertNull(PritatixSDK.getEnv("HotfixVersion"));
        initAgreed();
        // UTF-8 text in the properties file comes back as written.
        assertEquals("示例游戏", PritatixSDK.getInstance().getPropertiesValue("gameName"));
        assertEquals("sample", PritatixSDK.getInstance().getPropertiesValue("game"));
        // A blank or missing value answers the channel type.
        assertEquals("220001", PritatixSDK.getInstance().getPropertiesValue("plugs"));
        assertEquals("220001", PritatixSDK.getInstance().getPropertiesValue("noSuchKey"));
        assertEquals("0", PritatixSDK.getEnv("HotfixVersion"));
        // Unknown env keys answer null, unlike unknown properties, which fall back to the channel
        // type.
        assertNull(PritatixSDK.getEnv("noSuchKey"));
    }
}
