/*
 * Fetches an advertising configuration for this game, channel and package from a remote endpoint
 * and hands its data map to an AdconfigCallback. After each successful parse it caches the raw
 * JSON in shared preferences, so a failed request can reuse the last good reply. getConfigInfo
 * builds the signed query and issues the async GET, then afterOperate parses the NewBaseBean2
 * envelope and picks success or fail. makeAdReportLog rewrites the status of a caller's event map
 * into a report code and builds a log map, which doAdReportLog submits.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.NewBaseBean2;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.AdStatusEnum;

import java.util.Map;

public class AdConfigUtil {

    /**
     * Shared-preferences key under which the raw JSON of the last successfully parsed config
     * response is kept.
     */
    private static final String CONFIG_INFO = "config_info";
    private AdConfigUtil() {
        /**empty*/
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call, when the JVM
     * initializes this nested class.
     */
    private static class AdConfigUtilHolder {
        private static final AdConfigUtil instance = new AdConfigUtil();
    }

    public static AdConfigUtil getInstance() {
        return AdConfigUtilHolder.instance;
    }

    public interface  AdconfigCallback {
        /**
         * 成功
         */
        void success(Map<String, Object> adConfigData);

        /**
         * 失败
         */
        void fail();
    }

    /**
     * Returns without any request when callback is null, because the result would have nowhere to
     * go. context must be non-null, since it supplies the package name and the preferences cache.
     */
    public void getConfigInfo (final Context context, final AdconfigCallback callback) {
        if (callback == null) {
            BaseUtil.logErrorMsg(AdConfigUtil.class.getName(), "callable is null");
            return;
        }
        String gameCode = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String media = PropertiesUtil.getPropertiesValue("media");
        String packageName = context.getPackageName();

        // The sign is the MD5 of gameCode, channel and a fixed suffix joined in that order; media
        // and packageName are sent but not signed.
        String parameters = String.format("gameCode=%s&channel=%s&sign=%s&m=%s&packageName=%s",
                gameCode, channel, MD5Util.getMD5(gameCode + channel + "SIGN_SALT_PLACEHOLDER"), media, packageName);
        HttpUtils.asyncGet("https://webproxy.sdkvendor.example/logmonitor/api/advert!getNewConfig.action", parameters, new Callable<String>() {
            @Override
            public void call(String result) {
                String data = result;
                // On a blank response or a network error this falls back to the last config cached
                // after a success. If nothing is cached either, afterOperate receives the empty default.
                if (PreCheck.isAnyBlank(result) || result.contains("网络请求异常，请稍后重试")) {
                    data = (String) SharedPreferencesUtil.get(context, CONFIG_INFO, "");
                }

               afterOperate(context, data, callback);
            }
        });
    }

    /**
     * Each validation failure is turned into an exception, so a single catch reports fail; an
     * unparsable cached fallback ends there as well.
     */
    private void afterOperate(Context context , String jsonData, AdconfigCallback callback) {
        try{
            NewBaseBean2<Map> newBaseBean = JsonUtil.getInstance().fromJson(jsonData,
                    new TypeToken<NewBaseBean2<Map>>(){}.getType());
            // Three checks must pass: the envelope parsed, its status is exactly "success", and
            // its data is non-null. Anything else calls fail.
            if(newBaseBean == null){
                throw new Exception("获取服务器数据失败");
            }else if(!"success".equals(newBaseBean.getStatus())){
                throw new Exception("获取服务器数据失败: " + newBaseBean.getMessage());
            }

            Map data = newBaseBean.getData();
            if(data == null) {
                throw new Exception("获取服务器数据失败: data为空");
            }
            if (callback != null) {
                callback.success(data);
            }
            // The raw JSON is cached only after success returns, so an exception thrown by the
            // callback skips this write and also triggers fail. A reply that came from the cache
            // is written back unchanged.
            SharedPreferencesUtil.put(context,CONFIG_INFO, jsonData);
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logDebugMsg(AdConfigUtil.class.getName(), "获取穿山甲配置信息失败");
            if (callback != null) {
                callback.fail();
            }
        }
    }

    /**
     * 功能描述:广告变现日志日志上报
     */
    public Map<String, Object> makeAdReportLog (final Context context, Integer status, Map<String, Object> data) {
        try {
            // Null or empty data is only logged and yields null. The caller's map is changed in
            // place: its status entry is overwritten with the report code, e.g. CLICK becomes "7".
            if (data != null && data.size() > 0) {
                AdStatusEnum adStatusEnum = AdStatusEnum.getByStatus(status);
                // If getByStatus returns null, switching on it throws; the catch absorbs that and
                // the method returns null. The default branch leaves the caller's status entry as
                // it was.
                switch (adStatusEnum) {
                    case START:
                        //开始播放
                        data.put("status", "1");
                        break;
                    case LOAD:
                        // 广告加载开始
                        data.put("status", "8");
                        break;
                    case LOADSUCCESS:
                        // 广告加载成功
                        data.put("status", "9");
                        break;
                    case SHOW:
                        //插屏、banner广告显示完毕
                        data.put("status", "2");
                        break;
                    case CLICK:
                        //广告点击
                        data.put("status", "7");
                        break;
                    case CLOSE:
                        //广告被关闭
                        data.put("status", "5");
                        break;
                    case ERROR:
                        //广告播放失败，包括加载失败、显示失败
                        data.put("status", "6");
                        break;
                    case COMPLETE:
                        //激励视频播放完成
                        data.put("status", "3");
                        break;
                    case SDKREWARD:
                        //SDK激励回调
                        data.put("status", "10");
                        break;
                    case GAMEREWARD:
                        //游戏激励回调
                        data.put("status", "4");
                        break;
                    default:
                        break;
                }
                // The map, now carrying the report code, is serialized to JSON and passed on
                // together with the context.
                return ExceptionReportUtil.makeEventReportAdLog(context, new Gson().toJson(data));
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "广告变现日志上报--参数不能为空！！！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能描述:广告变现日志日志上报
     */
    public void doAdReportLog(Map<String, Object> logMsg) {
        // Null or empty input is logged, and nothing is sent.
        if (logMsg != null && logMsg.size() > 0) {
            ExceptionReportUtil.doReportAdLog(logMsg);
        } else {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "广告变现日志上报--参数不能为空！！！");
        }
    }



}
