/*
 * Tests the reporting helpers: AdConfigUtil's ad-config fetch with its cached fallback, building
 * and sending ad logs, LogReportHttpUtils' signed log-report parameters, FileLogUtil's size-capped
 * log file, and HttpUtils' encoding of map parameters. Asynchronous answers land in the one-slot
 * answer array, which waitForAnswer passes to SdkTestBase's awaitSet. Network results are read
 * from SdkTestBase's local server, whose lastBody gives the last body it saw on a path.
 */
package com.pritatix.sdk.util;

import android.os.Build;
import android.os.Environment;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkTestBase;
import com.pritatix.sdk.callback.Callable;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReportsTest extends SdkTestBase {

    /**
     * Shared by the callbacks and the waiting code: recorder resets it to null before each call,
     * and a callback stores either the config map or the string fail.
     */
    private final Object[] answer = new Object[1];

    private AdConfigUtil.AdconfigCallback recorder() {
        answer[0] = null;
        return new AdConfigUtil.AdconfigCallback() {
            @Override
            public void success(Map<String, Object> adConfigData) {
                answer[0] = adConfigData;
            }

            @Override
            public void fail() {
                answer[0] = "fail";
            }
        };
    }

    private void waitForAnswer() {
        awaitSet(answer);
    }

    @Test
    public void adConfigFallsBackToTheCachedConfigWhenItsHostFails() {
        initAgreed();
        // The fixed ad-config host can't be reached here: with nothing cached the ad plug gets fail.
        AdConfigUtil.getInstance().getConfigInfo(activity, recorder());
        waitForAnswer();
        assertEquals("fail", answer[0]);

        // A config cached by an earlier success answers instead.
        SharedPreferencesUtil.put(activity, "config_info", "{\"status\":\"success\",\"data\":{\"codeId\":\"945001\"}}");
        AdConfigUtil.getInstance().getConfigInfo(activity, recorder());
        waitForAnswer();
        // Only the data object of the cached JSON is passed to success, so its map toString shows
        // codeId alone, without the status field.
        assertEquals("{codeId=945001}", String.valueOf(answer[0]));
    }

    @Test
    public void adLogIsBuiltFromTheGameDataAndReachesTheLogMonitor() throws Exception {
        initAgreed();
        // The oaid set here has to show up inside the extend JSON of the built log.
        SdkConfigManager.getInstanse().setMoaid("oaid-5");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("adId", "slot1");
        data.put("error", "加载 失败");
        Map<String, Object> log = AdConfigUtil.getInstance().makeAdReportLog(activity, 4, data);
        // Game status 4 is reported as 7, as the table in the next test also shows.
        assertEquals("7", log.get("status"));
        assertEquals("slot1", log.get("adId"));
        assertEquals("sample", log.get("gameCode"));
        assertEquals("pritatix", log.get("advertCode"));
        // error is moved from the top level into extend, URL-encoded as UTF-8 with the space
        // turned into a plus.
        assertFalse(log.containsKey("error"));
        Map extend = new Gson().fromJson((String) log.get("extend"), Map.class);
        assertEquals("oaid-5", extend.get("oaid"));
        assertEquals(Build.VERSION.RELEASE, extend.get("os_ver"));
        assertEquals(Build.MODEL, extend.get("termin_info"));
        assertEquals("%E5%8A%A0%E8%BD%BD+%E5%A4%B1%E8%B4%A5", extend.get("error"));

        // Sending is not finished when doAdReportLog returns, so the test idles until the server
        // has recorded a body.
        AdConfigUtil.getInstance().doAdReportLog(log);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return server.lastBody("/ad_log/report") != null;
            }
        });
        String body = server.lastBody("/ad_log/report");
        // Passing body as the message shows what was actually sent when a field is missing.
        assertTrue(body, body.contains("status=7") && body.contains("adId=slot1") && body.contains("gameCode=sample"));
    }

    @Test
    public void adStatusCodesMapToReportCodesAndEmptyDataGivesNoLog() {
        PropertiesUtil.defaultProperties(activity);
        // game status -> reported status; an unknown status counts as an error, 7 keeps the game's own
        int[][] table = {{9, 1}, {8, 8}, {1, 9}, {3, 2}, {4, 7}, {5, 5}, {6, 6}, {2, 3}, {11, 10}, {10, 4}, {99, 6}};
        for (int[] row : table) {
            Map<String, Object> data = new HashMap<String, Object>();
            // A status already in data is replaced by the mapped code, except for 7, which is
            // checked below.
            data.put("status", "x");
            Map<String, Object> log = AdConfigUtil.getInstance().makeAdReportLog(activity, row[0], data);
            assertEquals("status " + row[0], String.valueOf(row[1]), log.get("status"));
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("status", "x");
        assertEquals("x", AdConfigUtil.getInstance().makeAdReportLog(activity, 7, data).get("status"));
        // Empty or null data gives no log at all rather than a map with only the added fields.
        assertNull(AdConfigUtil.getInstance().makeAdReportLog(activity, 4, new HashMap<String, Object>()));
        assertNull(AdConfigUtil.getInstance().makeAdReportLog(activity, 4, null));
    }

    @Test
    public void logReportParamsListTheMonitorPlugsAndSignTheirDate() throws Exception {
        // Spaces around names are trimmed; Sobot, a Tool plug with no value set, is absent from
        // extend.plug, whose entries are name_value joined by a full-width comma.
        setProperty("plugs", "LtAdjust, Sobot ,ShushuLog");
        setProperty("LtAdjust", "adj-token");
        setProperty("ShushuLog", "ss-app");
        SdkConfigManager.getInstanse().setMoaid("oaid-8");

        Map params = LogReportHttpUtils.getSDKParams(activity, "acc1", "sample", "220001");
        Map extend = new Gson().fromJson((String) params.get("extend"), Map.class);
        assertEquals("LtAdjust_adj-token，ShushuLog_ss-app", extend.get("plug"));
        assertEquals("oaid-8", extend.get("oaid"));
        // sign is the lower-case hex MD5 of account#Pritatix#createDate; %032x keeps leading zeros
        // that BigInteger would drop, so the result is always 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("acc1#Pritatix#" + params.get("createDate")).getBytes("UTF-8"))));
        assertEquals(md5, params.get("sign"));
        assertEquals("sample", params.get("gameCode"));
        assertEquals("220001", params.get("channel"));
    }

    @Test
    public void fileLogAppendsInItsFolderAndStartsAnewPastFiveMegabytes() throws Exception {
        // A relative log path is resolved under external storage, and each call appends one line
        // ending in a newline.
        File log = new File(Environment.getExternalStorageDirectory(), "gameSdk/payLog.txt");
        FileLogUtil.writeLog("gameSdk/payLog.txt", "充值推送失败 1");
        FileLogUtil.writeLog("gameSdk/payLog.txt", "充值推送失败 2");
        assertEquals("充值推送失败 1\n充值推送失败 2\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));

        RandomAccessFile big = new RandomAccessFile(log, "rw");
        // One byte over 5 MB (5242881 bytes) makes the next write start the file anew instead of
        // appending.
        big.setLength(5 * 1024 * 1024 + 1);
        big.close();
        FileLogUtil.writeLog("gameSdk/payLog.txt", "充值推送失败 3");
        assertEquals("充值推送失败 3\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void mapRequestsSendTheirValuesUrlEncoded() {
        String url = "http://localhost:" + server.getPort() + "/echo";
        Map<String, Object> map = Collections.<String, Object>singletonMap("name", "a b&c=d");
        HttpUtils.get(url, map);
        // The space becomes a plus and & and = are escaped as %26 and %3D, so the value cannot
        // split into extra parameters.
        assertEquals("name=a+b%26c%3Dd", server.lastBody("/echo"));
        HttpUtils.asyncGet(url, Collections.<String, Object>singletonMap("q", "中"), new Callable<String>() {
            @Override
            public void call(String result) {
                answer[0] = result;
            }
        });
        waitForAnswer();
        // The async variant encodes the same way; the character becomes its three UTF-8 bytes E4
        // B8 AD.
        assertEquals("q=%E4%B8%AD", server.lastBody("/echo"));
    }
}
