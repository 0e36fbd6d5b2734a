/*
 * Sends diagnostic and event logs to remote HTTP endpoints on a shared background thread pool.
 * report and saveLog POST a single string, cut to 1900 characters, to fixed URLs. eventLog turns a
 * JSON event (activate, register, create role, login or charge) into a field map, adding device
 * fields from getSDKParams, and hands it to doReport. makeEventReportAdLog builds an ad-log map
 * that doReportAdLog then posts. Every sender creates the executor lazily on first use and then
 * reuses it, and both retrying senders draw on the static TIMES_PUSH budget, which eventLog resets
 * to 3.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @ClassName ExceptionReportUtil
 * * @Description 上报类工具
 *
 */
public class ExceptionReportUtil {
    public static final String LOG_MONITOR_LOGIN = "/api/mg_log!addMgLoginLog.action";
    public static final String LOG_MONITOR_REGISTER = "/api/mg_log!addMgRegisterLog.action";
    public static final String LOG_MONITOR_CREATEROLE = "/api/mg_log!addMgCreateRoleLog.action";
    public static final String LOG_MONITOR_CHARGE = "/api/mg_log!addMgChargeLog.action";
    public static final String LOG_MONITOR_KEY = "LOG_MONITOR_SIGN_SALT";
    public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";
    public static final String LOG_MONITOR_ADLOG = "/ad_log/report";

    public static final String REPORT_URL = "https://www.sdkvendor.example/terrace/game_service!saveLog.action";
    public static final String EXCEPTION_REPORT_URL = "https://www.sdkvendor.example/terrace/game_service!logGameDocking.action";
    /**
     * Retry budget shared by doReport and doReportAdLog. Only eventLog resets it, so ad-log
     * retries start from whatever count the last event report left.
     */
    private static int TIMES_PUSH = 3;

    /**
     * With no core threads, an unbounded maximum and a SynchronousQueue, each submitted task goes
     * to an idle thread or a new one, and idle threads exit after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor;

    /**
     * 游戏输出日志
     *
     * @param params
     */
    // json数据上报
    public static synchronized void report(final String params) {
        // Lazy creation; the check and the assignment run under the class lock that this
        // synchronized method holds.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = params;
                    // Strings longer than 1900 characters keep only their first 1900. A null
                    // params passes this check and makes URLEncoder.encode throw, which ends in
                    // the catch below.
                    if (result != null && result.length() > 1900) {
                        result = result.substring(0, 1900);
                    }
                    // Form-encoding the text as one params field keeps characters such as & or =
                    // inside it from splitting the body into extra fields; for example "a b" is
                    // sent as params=a+b.
                    String paramsEncode = String.format("params=%s", URLEncoder.encode(result, "utf-8"));

                    URL url = new URL(EXCEPTION_REPORT_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts of 10 seconds each bound how long a worker thread
                    // can block on this upload.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");

                    conn.getOutputStream().write(paramsEncode.getBytes("utf-8"));
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();

                    // Any status other than 200 is only logged; this path has no retry.
                    if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                        Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                }
            }
        });

    }

    /**
     * 游戏输出日志
     *
     * @param params
     */
    // json数据上报
    public static synchronized void saveLog(final String params) {
        // Same lazy executor creation as in report, under the same class lock.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = params;
                    if (result != null && result.length() > 1900) {
                        result = result.substring(0, 1900);
                    }

                    // Unlike report, the text goes out as the raw body, with no params= wrapper
                    // and no URL encoding. A null params reaches getBytes and fails into the
                    // catch.
                    URL url = new URL(REPORT_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");

                    conn.getOutputStream().write(result.getBytes("utf-8"));
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();

                    if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                        Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                }
            }
        });

    }

    /**
     * Reads versionName for this app's own package from the package manager, or returns null if
     * the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Parses params as a JSON object into a map and adds device and app fields for an
     * ad-monetization log. It returns null for blank input, for input that parses to a null or
     * empty map, and for any exception, so callers must check the result before passing it to
     * doReportAdLog.
     */
    public static synchronized Map<String, Object> makeEventReportAdLog(Context context, String params) {
        if (PreCheck.isAnyBlank(params)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "广告变现日志上报--参数不能为空！！！");
            return null;
        }

        try {
            String gameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

            Gson gson = new Gson();

            // Gson turns a JSON object into a map whose numbers are Doubles. A JSON array or
            // malformed text throws and is caught below.
            Map<String, Object> map = gson.fromJson(params, Map.class);
            if (map != null && map.size() > 0) {
                String imeiVal = null;
                String macVal = null;
                // The game code read from properties picks the device-ID sources: "wd" uses the
                // Wi-Fi MAC and a separate IMEI reader, games in NEW_MAC_GAMES use another MAC
                // reader, and all other games use the default readers.
                if("wd".equals(gameName)){
                    macVal = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
                    imeiVal = PhoneUtil.getWdImei(context);
                }else{
                    imeiVal = PhoneUtil.getImei(context);
                    if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameName)) {// 指定游戏用新的mac获取方式
                        macVal = PhoneUtil.getLogmonitorMac();
                    } else {
                        macVal = PhoneUtil.getMac(context);

                    }
                }
                // These puts overwrite any keys of the same name that the caller supplied in
                // params.
                map.put("gameCode", gameName);
                map.put("imei", imeiVal);
                map.put("mac", macVal);
                map.put("clientVer", getAppVersionName(context));
                map.put("advertCode", PropertiesUtil.getPropertiesValue("media"));

                // Extra fields go into a nested map, which is sent as a single JSON string under
                // extend.
                Map<String, Object> extendMap = new HashMap<String, Object>();
                extendMap.put("oaid", SdkConfigManager.getInstanse().getOaid());

                String osVer = PhoneUtil.getOsVersion();
                String terminInfo = PhoneUtil.getDeviceMODEL();

                extendMap.put("os_ver", osVer);
                extendMap.put("termin_info", terminInfo);

                // The cast expects error, when present, to be a JSON string; a number or object
                // there throws, and the whole method then returns null. A blank or absent error
                // leaves extendMap without it.
                String error = (String) map.get("error");
                if(!PreCheck.isAnyBlank(error)){
                    try{
                        // The error text is URL-encoded, then removed from the top level, so it is
                        // sent only inside extend.
                        error = URLEncoder.encode(error, "UTF-8");
                        extendMap.put("error", error);
                    }catch (Exception e){
                        extendMap.put("error","error编码异常：" + e.getMessage());
                    }
                    map.remove("error");
                }

                map.put("extend", gson.toJson(extendMap));

                return map;
            }
            // Reached only when parsing gave a null or empty map.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "广告变现日志上报--参数转化失败！！！");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // json数据上报
    public static synchronized void doReportAdLog(final Map<String, Object> params) {
        // Lazy executor creation, shared with the other senders.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL is read from SdkConfigManager when the task runs, and the
                    // ad-log path is appended to it.
                    String reportUrl = SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ADLOG;
                    // The map goes to HttpUtils.post unchanged. The reply is read as JSON with a
                    // status field and, on failure, a message field.
                    String response = HttpUtils.post(reportUrl, params);

                    // A blank response is neither counted nor retried; only a reply whose status
                    // is not "success" uses up the budget. A reply that lacks status throws and is
                    // caught.
                    if (!PreCheck.isAnyBlank(response)) {
                        JSONObject responseJson = new JSONObject(response);
                        if ("success".equals(responseJson.getString("status"))) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                        } else {
                            // The post-decrement compares the old value. Starting from 3, failures
                            // retry while the old value is 3, 2 and 1, so a failing endpoint gets
                            // four attempts in total; the fourth failure finds 0, logs the message
                            // and stops.
                            if (TIMES_PUSH-- < 1) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + responseJson.getString("message"));
                                return;
                            }
                            // The retry is a new task on the executor, not a call run inline on
                            // this thread, and it takes the class lock because doReportAdLog is
                            // synchronized.
                            ExceptionReportUtil.doReportAdLog(params);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * keyCode selects the event type, from 1 to 5. Any other number leaves path empty, so the post
     * goes to the bare monitor URL with only the role, server and extend fields. A non-numeric
     * keyCode or invalid params JSON throws and is caught, and nothing is sent.
     */
    public static synchronized void eventLog(Activity context, boolean isEncode, String keyCode, String params, String game, String media) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor 游戏param = " + params);
        // Resetting the shared budget gives each new event three retries.
        TIMES_PUSH = 3;
        String path = "";
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        try {
            JSONObject logInfo = new JSONObject(params);
            int key = Integer.parseInt(keyCode);
            switch (key) {
                case 1: {
                    path = LOG_MONITOR_ACTIVATE;
                    // Activation passes the game code as the account name, so the sign is computed
                    // from it.
                    paramsMap = getSDKParams(context, isEncode, game, game, media);
                    break;
                }
                case 2: {
                    path = LOG_MONITOR_REGISTER;
                    String accountName = logInfo.optString("accountName");
                    paramsMap = getSDKParams(context, isEncode, accountName, game, media);
                    // getSDKParams returns a new map on each call, and each case adds its own
                    // fields from logInfo. The opt getters give "" or 0 for missing keys, so an
                    // absent field is sent as an empty value instead of failing.
                    paramsMap.put("accountName", accountName);
                    paramsMap.put("accountId", logInfo.optString("accountId"));
                    break;
                }
                case 3: {
                    path = LOG_MONITOR_CREATEROLE;
                    String accountName = logInfo.optString("accountName");
                    paramsMap = getSDKParams(context, isEncode, accountName, game, media);
                    paramsMap.put("accountName", accountName);
                    break;
                }
                case 4: {
                    path = LOG_MONITOR_LOGIN;
                    String accountName = logInfo.optString("accountName");
                    paramsMap = getSDKParams(context, isEncode, accountName, game, media);
                    paramsMap.put("accountName", accountName);
                    paramsMap.put("loginMode", logInfo.optInt("loginMode"));
                    paramsMap.put("loginType", logInfo.optInt("loginType"));
                    paramsMap.put("newAccount", logInfo.optInt("newAccount"));
                    paramsMap.put("creditAccount", logInfo.optInt("creditAccount"));
                    paramsMap.put("timeUsed", logInfo.optString("timeUsed"));
                    paramsMap.put("diamondAmount", logInfo.optInt("diamondAmount"));
                    paramsMap.put("goldAmount", logInfo.optInt("goldAmount"));
                    paramsMap.put("physicalValue", logInfo.optInt("physicalValue"));
                    paramsMap.put("vipLevel", logInfo.optInt("vipLevel"));
                    paramsMap.put("lastLoginDate", logInfo.optString("lastLoginDate"));
                    break;
                }
                case 5: {
                    path = LOG_MONITOR_CHARGE;
                    String accountName = logInfo.optString("accountName");
                    paramsMap = getSDKParams(context, isEncode, accountName, game, media);
                    paramsMap.put("accountName", accountName);
                    paramsMap.put("type", logInfo.optInt("type"));
                    paramsMap.put("moneyType", logInfo.optInt("moneyType"));
                    paramsMap.put("action", logInfo.optString("action"));
                    paramsMap.put("moneyChange", logInfo.optInt("moneyChange"));
                    paramsMap.put("moneyLeft", logInfo.optInt("moneyLeft"));
                    paramsMap.put("orderId", logInfo.optString("orderId"));
                    paramsMap.put("payChannel", logInfo.optString("payChannel"));
                    paramsMap.put("price", logInfo.optString("price"));
                    break;
                }
            }
            // Role and server fields go with create role, login, charge and any unmatched key;
            // create role (3) leaves out roleLevel.
            if (key != 1 && key != 2) {
                paramsMap.put("roleName", logInfo.optString("roleName"));
                paramsMap.put("roleId", logInfo.optString("roleId"));
                if (key != 3) {
                    paramsMap.put("roleLevel", logInfo.optInt("roleLevel"));
                }
                paramsMap.put("serverName", logInfo.optString("serverName"));
                paramsMap.put("serverId", logInfo.optString("serverId"));
            }
            paramsMap.put("extend", logInfo.optString("extend"));
            // 特殊扩展参数，统一传oaid，androidId
            Map<String, Object> extendMap = new Gson().fromJson(logInfo.optString("extend"), Map.class);
            // Gson returns null for an empty extend string, so a new map is used in that case.
            // Extend text that is not a JSON object throws and aborts the report.
            if (extendMap == null) {
                extendMap = new HashMap<String, Object>();
            }
            String oaid = SdkConfigManager.getInstanse().getOaid();
            String androidId = PhoneUtil.getAndroidId(context);
            // With isEncode, the OAID and Android ID are AES-encrypted through EncodeUtil, and an
            // encode flag of "1" marks the extend map; without it they are sent as read.
            if (isEncode) {
                oaid = EncodeUtil.aesEncrypt(oaid, "AES_KEY_16_BYTES");
                androidId = EncodeUtil.aesEncrypt(androidId, "AES_KEY_16_BYTES");
                extendMap.put("oaid", oaid);
                extendMap.put("androidId", androidId);
                extendMap.put("encode", "1");
            } else {
                extendMap.put("oaid", oaid);
                extendMap.put("androidId", androidId);
            }
            paramsMap.put("extend", JsonUtil.getInstance().toJson(extendMap));
            // The whole map is serialized to JSON, and doReport sends it as the params form field.
            String curParam = new Gson().toJson(paramsMap);
            String reportUrl = SdkConfigManager.getInstanse().getLogmonitorUrl() + path;
            doReport(context, reportUrl, curParam, game, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // json数据上报
    private static void doReport(final Activity activity, final String url, final String params, final String game, final int key) {
        // Lazy executor creation, shared with the other senders.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The JSON is appended without URL encoding, and 5000 is passed to HttpUtil as its
                // timeout. A null response makes the JSONObject constructor throw, which lands in
                // the catch with no retry.
                String response = HttpUtil.httpPost(url, "params=" + params, 5000);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if ("success".equals(responseJson.getString("status"))) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                    } else {
                        // Same budget rule as in doReportAdLog: with the budget at 3, a failing
                        // endpoint gets four attempts in total before the server message is
                        // logged.
                        if (TIMES_PUSH-- < 1) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + responseJson.getString("message"));
                            return;
                        }
                        // The retry resends the same URL and body, so it carries the original
                        // createDate and sign.
                        ExceptionReportUtil.doReport(activity, url, params, game, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * Builds the base fields that every event type shares: a timestamp, a sign, channel and
     * version data, and device identifiers.
     */
    private static Map getSDKParams(Activity context, boolean isEncode, String accountName, String game, String media) {
        Map<String, Object> params = new HashMap<String, Object>();
        String curTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        // The sign is the MD5 of the account name, LOG_MONITOR_KEY and the formatted time joined
        // together, and createDate carries that same time string.
        String sign = MD5Util.getMD5(accountName + LOG_MONITOR_KEY + curTime);
        params.put("gameType", 1);
        params.put("gameCode", game);
        params.put("sign", sign);
        params.put("createDate", curTime);
        params.put("channel", media);
        params.put("clientVer", ApkUtil.getVersionName(context));
        String mediaVal = PropertiesUtil.getPropertiesValue("media");
        // media falls back to the CHANNEL_TYPE property when the media property is null or empty.
        params.put("media", mediaVal == null || "".equals(mediaVal) ? PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE) : mediaVal);

        String osVer = PhoneUtil.getOsVersion();
        String terminInfo = PhoneUtil.getDeviceMODEL();

        String imeiVal = null;
        String macVal = null;
        // Same device-ID selection as in makeEventReportAdLog, but keyed by the game argument
        // instead of the properties file.
        if("wd".equals(game)){
            macVal = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
            imeiVal = PhoneUtil.getWdImei(context);
        }else{
            imeiVal = PhoneUtil.getImei(context);
            if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(game)) { // 指定游戏用新的mac获取方式
                macVal = PhoneUtil.getLogmonitorMac();
            } else {
                macVal = PhoneUtil.getMac(context);

            }
        }
        // With isEncode, all four device fields are AES-encrypted before they are stored; the map
        // keys are the same either way.
        if (isEncode) {
            osVer = EncodeUtil.aesEncrypt(osVer, "AES_KEY_16_BYTES");
            terminInfo = EncodeUtil.aesEncrypt(terminInfo, "AES_KEY_16_BYTES");
            imeiVal = EncodeUtil.aesEncrypt(imeiVal, "AES_KEY_16_BYTES");
            macVal = EncodeUtil.aesEncrypt(macVal, "AES_KEY_16_BYTES");
            params.put("osVer", osVer);
            params.put("terminInfo", terminInfo);
            params.put("imei", imeiVal);
            params.put("mac", macVal);
        } else {
            params.put("osVer", osVer);
            params.put("terminInfo", terminInfo);
            params.put("imei", imeiVal);
            params.put("mac", macVal);
        }
        return params;

    }

    /**
     * 上报文游支付失败日志
     *
     * @param text
     */
    public static synchronized void reportTextPayFailLog(Activity activity, String text, String isNativeError) {
        // A payment failure is reported under a fixed game code. The imei and mac keys carry
        // isNativeError and text rather than device IDs, and the IMEI goes under imeiValue.
        Map<String, Object> params = new HashMap<String, Object>();
        String curTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        String sign = MD5Util.getMD5("EvolandSDK" + LOG_MONITOR_KEY + curTime);
        params.put("gameType", 1);
        params.put("gameCode", "EvolandSDK");
        params.put("sign", sign);
        params.put("createDate", curTime);
        params.put("channel", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        params.put("imeiValue", PhoneUtil.getImei(activity));
        params.put("imei", isNativeError);
        params.put("mac", text);
        params.put("error", "sdk充值失败");
        String curParam = new Gson().toJson(params);
        String reportUrl = SdkConfigManager.getInstanse()
                .getLogmonitorUrl() + "/api/sdk_log!addScreenLog.action";
        // Key 0 matches no event type and is only passed along on retries. The retry budget here
        // is whatever the last eventLog call left.
        doReport(activity, reportUrl, curParam, "EvolandSDK", 0);
    }

}
