/*
 * Keeps the SDK configuration in one lazily created singleton. loadLocalSdkConfig parses the
 * config asset into mConfig, takes its urlApi map out, and stores an MD5 of the first APK
 * signature; the getters then read those maps with fixed fallbacks. The oaid is set from outside
 * and is sent in the privacy report, encrypted when the caller asks. Consent is tracked in two
 * places: a SharedPreferences boolean, and a PritatixData file that holds "1" once the agreement
 * has been reported. Both report methods post to the logmonitor base URL plus a fixed path and do
 * not wait for the reply.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.EncodeUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 本地配置，读取 assets/sdk_config.json：服务地址（loginUrl、payUrl、kernelUrl、logmonitorUrl）、
 * 接口路径 urlApi、各渠道配置 channelConfig。游戏可用同名 asset 覆盖。
 * 另管理 oaid、隐私权限说明（assets/privacy_permission.json）与隐私协议同意记录。
 */
public class SdkConfigManager {

    private static final String SDK_CONFIG_FILE = "sdk_config.json";
    private static final String PRIVACY_PERMISSION_FILE = "privacy_permission.json";
    private static final String PRIVACY_REPORT_API = "/api/privacy_policy!report.action";
    private static final String APP_INFO_REPORT_API = "/api/app_info!report.action";

    private static SdkConfigManager instance;

    /**
     * Stays empty until a load returns a non-null map, so the getters return "" or null rather
     * than failing.
     */
    private Map<String, Object> mConfig = new HashMap<>();
    private Map<String, Object> mUrlApi = new HashMap<>();
    private Map<String, PrivacyPermissionBean> mPrivacyPermissionMap;
    /**
     * Stays "" when loading has not run or the signature could not be read.
     */
    private String mApkSign = "";
    private String mOaid = "";
    private int mOaidCode;

    private SdkConfigManager() {
    }

    /**
     * synchronized makes sure concurrent first calls create only one instance.
     */
    public static synchronized SdkConfigManager getInstanse() {
        if (instance == null) {
            instance = new SdkConfigManager();
        }
        return instance;
    }

    public void loadLocalSdkConfig(Context context) {
        // A null parse result keeps the previous maps, so a later bad load does not wipe an
        // earlier good one.
        Map<String, Object> config = JsonUtil.fromJson(PermissionUtil.readJsonFile(SDK_CONFIG_FILE, context));
        if (config != null) {
            mConfig = config;
            // urlApi is taken only when it is a JSON object. Any other type leaves the previous
            // map, or the empty one, in place.
            if (config.get("urlApi") instanceof Map) {
                mUrlApi = (Map<String, Object>) config.get("urlApi");
            }
        }
        try {
            // Only the first signing certificate is hashed, from its hex character string.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                mApkSign = MD5Util.getMD5(signatures[0].toCharsString());
            }
        } catch (Exception e) {
            // Any failure, including a missing package, is only logged, and mApkSign keeps its old
            // value.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取签名失败：" + e.getMessage());
        }
    }

    private String getConfigValue(String key) {
        Object value = mConfig.get(key);
        // A missing key gives "", so for example getLoginUrl returns an empty URL instead of null.
        return value == null ? "" : String.valueOf(value);
    }

    public String getLoginUrl() {
        return getConfigValue("loginUrl");
    }

    public String getPayUrl() {
        return getConfigValue("payUrl");
    }

    public String getKernelUrl() {
        return getConfigValue("kernelUrl");
    }

    public String getLogmonitorUrl() {
        return getConfigValue("logmonitorUrl");
    }

    /**
     * 未配置时返回 null
     */
    public String getUrlApi(String key) {
        Object value = mUrlApi.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Adds or replaces a path at run time. It lasts until a later load finds a urlApi object and
     * replaces the whole map.
     */
    public void setUrlApi(String key, String value) {
        mUrlApi.put(key, value);
    }

    public Map<String, Object> getChannelConfig(String channel) {
        Object channelConfig = mConfig.get("channelConfig");
        if (channelConfig instanceof Map) {
            // Returns null when channelConfig is absent or is not an object, and when the channel
            // has no entry.
            return (Map<String, Object>) ((Map) channelConfig).get(channel);
        }
        return null;
    }

    public String getApkSign() {
        return mApkSign;
    }

    /**
     * Read from the properties through PropertiesUtil, not from the JSON config.
     */
    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    public void setMoaid(String oaid) {
        this.mOaid = oaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaidCode(int oaidCode) {
        this.mOaidCode = oaidCode;
    }

    /**
     * 权限组名（如 PHONE）到说明的映射，读取失败时为空
     */
    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context) {
        // Loaded once and cached, so later calls ignore their context argument.
        if (mPrivacyPermissionMap == null) {
            mPrivacyPermissionMap = JsonUtil.getInstance().fromJson(PermissionUtil.readJsonFile(PRIVACY_PERMISSION_FILE, context),
                    new TypeToken<Map<String, PrivacyPermissionBean>>() {
                    }.getType());
            if (mPrivacyPermissionMap == null) {
                // A failed read becomes an empty map, so the asset is not read again and callers
                // never get null.
                mPrivacyPermissionMap = new HashMap<>();
            }
        }
        return mPrivacyPermissionMap;
    }

    /**
     * Reads the named preference file with false as the default. addAgreePrivacyPolicy writes true
     * through SharedPreferencesUtil with the same file and key arguments.
     */
    public boolean isPrivacyPolicyExist(Activity activity, String fileName, String key) {
        return activity.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void addAgreePrivacyPolicy(Activity activity, String fileName, String key) {
        SharedPreferencesUtil.put(activity, fileName, key, true);
    }

    public boolean isPrivacyPolicyReport(String fileName) {
        try {
            // A read error, or any content other than exactly "1", counts as not reported.
            return "1".equals(FileUtil.loadPritatixData(fileName));
        } catch (Exception e) {
            return false;
        }
    }

    public void addAgreePrivacyPolicyRecord(String fileName) {
        try {
            // A write failure is logged and swallowed, so the caller cannot tell whether the
            // record was kept.
            FileUtil.savePritatixData("1", fileName);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存隐私协议上报记录失败：" + e.getMessage());
        }
    }

    /**
     * 上报用户对隐私协议的操作，无论上报结果如何都回调 callable（结果为服务端返回）
     */
    public void reportPrivacyPolicyPermission(UserBean loginUser, boolean needEncode, String agreeStatus,
                                              String policyType, final Callable callable) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        params.put("channelNo", getChannelNo());
        // The user id is sent under the name sid; it is "" before login.
        params.put("sid", loginUser == null ? "" : loginUser.getUserId());
        params.put("agreeStatus", agreeStatus);
        params.put("policyType", policyType);
        // needEncode chooses between sending the oaid as it is and sending it AES-encrypted
        // through EncodeUtil.
        params.put("oaid", needEncode ? EncodeUtil.aesEncrypt(mOaid, "AES_KEY_16_BYTES") : mOaid);
        // The wrapper passes on whatever HttpUtils returns and allows callable to be null.
        HttpUtils.asyncPost(getLogmonitorUrl() + PRIVACY_REPORT_API, params, new Callable<String>() {
            @Override
            public void call(String result) {
                if (callable != null) {
                    callable.call(result);
                }
            }
        });
    }

    public void reportAppInfo(Activity activity, UserBean loginUser) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        params.put("channelNo", getChannelNo());
        params.put("sid", loginUser == null ? "" : loginUser.getUserId());
        params.put("packageName", activity.getPackageName());
        params.put("versionName", ApkUtil.getVersionName(activity));
        params.put("apkSign", mApkSign);
        // No callback is passed, so the reply is ignored. apkSign is "" here if loading has not
        // run or the signature read failed.
        HttpUtils.asyncPost(getLogmonitorUrl() + APP_INFO_REPORT_API, params, null);
    }
}
