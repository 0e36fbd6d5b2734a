/*
 * Builds the signed parameter map that describes the device for a log-monitor report, and posts a
 * report with a limited number of retries. getSDKParams gathers game, channel, OS and device
 * identifiers plus an extend JSON string. doReport posts a given params string as a form field
 * through HttpUtils.asyncPost. On success, or once retries run out, it records 2 under
 * activate_reported_type in shared preferences. The retry count is one static counter shared by
 * all doReport calls in the process.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogReportHttpUtils {

    /**
     * Retries left; it is decremented once for each non-success reply and is not reset afterwards.
     */
    private static int TIMES_PUSH = 3;
    private static ThreadPoolExecutor mExecutor;
    public static final String LOG_MONITOR_KEY = "#Pritatix#";

    /**
     * Returns a raw HashMap of report fields, or null if any lookup throws.
     */
    public static Map getSDKParams(Context context , String signKey,String game, String channelNo) {
        Map params = null;
        try {
            params = new HashMap();
            Date date = new Date();
            String dateStr = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
            // createDate carries the same timestamp string, to the second, that is hashed into
            // sign together with signKey and LOG_MONITOR_KEY.
            String sign = MD5Util.getMD5(signKey + LOG_MONITOR_KEY + dateStr);
            params.put("gameType",1);
            params.put("gameCode", game);
            params.put("sign", sign);
            params.put("createDate", dateStr);
            params.put("channel", channelNo);

            // 操作系统版本
            params.put("osVer", PhoneUtil.getOsVersion());

            // 终端信息
            params.put("terminInfo", PhoneUtil.getDeviceMODEL());
            // The game code picks the IMEI and MAC sources: "wd" has its own pair, games in
            // NEW_MAC_GAMES use getLogmonitorMac, and all others use getMac.
            if("wd".equals(game)){
                params.put("imei",PhoneUtil.getWdImei(context));
                params.put("mac",PhoneUtil.getLocalMacAddressFromWifiInfo(context));
            }else{
                params.put("imei",PhoneUtil.getImei(context));
                if(Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(game)){
                    params.put("mac",PhoneUtil.getLogmonitorMac());
                }else{
                    params.put("mac",PhoneUtil.getMac(context));
                }
            }
            params.put("sidfa",game);

            Map extendMap = new HashMap();
            // 已配置的监控插件及其配置值
            StringBuffer plug = new StringBuffer();
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs",",");
            if(plugs!=null) {
                for (String plugName : plugs) {
                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plugName)) {
                        // Only names also in MONITOR_PLUGS are added, each as name_value followed
                        // by a full-width comma that is cut off at the end below; for example,
                        // plugs a and b with values 1 and 2 give "a_1，b_2".
                        plug.append(plugName + "_" + PropertiesUtil.getPropertiesValue(plugName) + "，");
                    }
                }
                String plugStr = plug.toString();
                if (!TextUtils.isEmpty(plugStr)) {
                    extendMap.put("plug", plugStr.substring(0, plugStr.length() - 1));
                }
            }
            extendMap.put("oaid",SdkConfigManager.getInstanse().getOaid());
            // extend is sent as a JSON string inside the map, not as a nested map.
            params.put("extend", JsonUtil.getInstance().toJson(extendMap));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    public static void doReport(final Context context, final String url, final String params, final String game) {
        // Created on first use; with no core threads, an unbounded maximum and a SynchronousQueue,
        // each task gets an idle or a new thread, and idle threads end after 60 seconds.
        if(mExecutor==null)
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor param = " + params);
                // The params string goes into the body after "params=" as is, with no URL encoding
                // here; the worker thread only starts the AsyncTask, and the callback runs when
                // that task finishes.
                HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // A blank result ends the report with no retry and no preference write.
                        if (PreCheck.isAnyBlank(result)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report result is null ! ");
                        } else {
                            try {
                                // A reply that is not JSON or has no status, such as fetch's error
                                // message, throws here and is only printed, again with no retry.
                                JSONObject resultJson = new JSONObject(result);
                                String status = resultJson.getString("status");
                                if("success".equals(status)){
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                                    SharedPreferencesUtil.put(context,"activate_report_file","activate_reported_type", 2);
                                }else {
                                    // The post-decrement compares the old value: starting from 3,
                                    // failures at 3, 2 and 1 retry, and the next failure, at 0,
                                    // gives up, so at most three retries happen across all
                                    // reports.
                                    boolean retriesUsedUp = TIMES_PUSH-- < 1;
                                    if (retriesUsedUp) {
                                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + resultJson.getString("message"));
                                        // Giving up writes the same value 2 that success does.
                                        SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);
                                    }else {
                                        // The retry re-enters doReport and so goes through the
                                        // executor again.
                                        doReport(context,url,params,game);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }
}
