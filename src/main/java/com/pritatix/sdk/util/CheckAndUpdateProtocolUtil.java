/*
 * Keeps locally cached HTML protocol pages in the app's files directory in step with a static
 * server. checkLocalFiles fetches one page that is missing. checkVersion reads a per-game switch
 * JSON on a background thread; when this build's versionCode is listed, it re-downloads the
 * agreement, tip and license pages and records newer privacy and license numbers. Both rely on
 * downloadHtml, which downloads a path-to-URL map in sequence on its own thread and reports one
 * boolean. dirCopy and fileCopy are standalone static copy helpers.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CheckAndUpdateProtocolUtil {

    /**
     * Log tag; it is public and non-final, so code outside this class can reassign it.
     */
    public static String TAG = "CheckAndUpdateProtocolUtil";
    //用户协议版本号
    public final static String LICENSE_CODE_KEY = "license_code_key";
    //隐私政策版本号
    public final static String PRIVACY_CODE_KEY = "privacy_code_key";

    /**
     * Game code and channel are read from properties once, when the singleton is built, so later
     * property changes are not seen.
     */
    private String mGame;
    private String mChannelNo;

    private CheckAndUpdateProtocolUtil() {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    private static class CheckAndUpdateProtocolUtilHolder {
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }
    public static CheckAndUpdateProtocolUtil getInstance() {
        return CheckAndUpdateProtocolUtilHolder.INSTANCE;
    }

    /**
     * Downloads the page only when the local copy is missing; an existing file, even an outdated
     * one, is left alone. relativeFilePath must begin with a separator, because it is appended
     * directly to both the files directory and the host.
     */
    public void checkLocalFiles(Context activity, final String relativeFilePath) {
        try {
            WeakReference<Context> contextRef = new WeakReference<>(activity);
            Context context = contextRef.get();
            if (context == null) {
                throw new NullPointerException("Activity is shutdown!");
            }

            // The local path mirrors the remote one: filesDir + relativeFilePath locally and host
            // + relativeFilePath remotely.
            File file = new File(context.getFilesDir().getAbsolutePath() + relativeFilePath);
            if (!file.exists()) {
                Map<String, String> map = new HashMap<>();
                map.put(file.getAbsolutePath(), "https://static.sdkvendor.example" + relativeFilePath);
                if(map.size() > 0) {
                    downloadHtml(context, map, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if (success) {
                                BaseUtil.logDebugMsg(TAG, "本地协议文件完成缓存操作");
                            }
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns at once, because the request and any downloads run on a new thread. Only a weak
     * reference to the context is kept; if it has been collected by the time the response arrives,
     * the NullPointerException is caught and nothing is done.
     */
    public void checkVersion(final Context activity) {
        Log.e("matl", "=>>>>>>>>>>>>>>>>>>>>>>>开始检查更新>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        final WeakReference<Context> contextRef = new WeakReference<>(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://static.sdkvendor.example" +
                        new UrlChangeHtmlContentUtil(mGame).getSwitchPath();
                //获取版本号信息
                String data = HttpUtils.get(url, "");
                // A blank body or the network-error text ends the check without any action.
                if (!PreCheck.isAnyBlank(data) && !data.contains("网络请求异常，请稍后重试")) {
                    try {
                        Context context = contextRef.get();
                        if (context == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }

                        // The response is read as a JSON object keyed by game code, each entry
                        // holding string fields; a missing or empty entry for mGame ends the
                        // check.
                        Map<String, Map<String, String>> map = new Gson().fromJson(data, Map.class);
                        Map<String, String> config = map.get(mGame);
                        if(config != null && config.size() > 0) {
                            String versionStr = config.get("aGameVersion");
                            String privacy = config.get("privacy");
                            String license = config.get("license");
                            String isHasTip = config.get("hasTips");
                            String isHasLicense = config.get("hasLicense");
                            // hasTips or hasLicense equal to "1" selects game-specific files.
                            // Anything else, or no entry, selects the shared common ones.
                            String tipPath = "1".equals(isHasTip) ? mGame :"common" ;
                            String licensePath = "1".equals(isHasLicense) ? mGame :"common" ;
                            // All three of aGameVersion, privacy and license must be present; if
                            // any one is blank, nothing is downloaded or recorded.
                            if(PreCheck.isAnyBlank(versionStr) || PreCheck.isAnyBlank(privacy) || PreCheck.isAnyBlank(license)) {
                                BaseUtil.logDebugMsg(TAG, "协议版本无需更新");
                                return;
                            }
                            int versionCode;
                            PackageManager packageManager = context.getPackageManager();
                            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            versionCode = packInfo.versionCode;
                            // aGameVersion is matched as a list that needs a comma on both sides
                            // of each entry. With ",12,13," and versionCode 12 the text ",12," is
                            // found, but "12,13" alone would not match 12. Builds that are not
                            // listed skip the update.
                            if(versionStr.contains("," + versionCode + ",")) {
                                final Map<String, String>  downloads = new HashMap<>();
                                final Set<String> refreshKeys = new HashSet<>();
                                //协议
                                String relativeFilePath = new UrlChangeHtmlContentUtil(context, mGame, mChannelNo, 1).getHtmlPath(mGame);
                                // All three pages are queued whenever the build is listed, whether
                                // or not the version numbers rose; the numbers only decide which
                                // stored keys get updated.
                                downloads.put(new File(context.getFilesDir().getAbsolutePath() +  relativeFilePath).getAbsolutePath(),
                                        "https://static.sdkvendor.example" +  relativeFilePath);
                                //tip
                                String tipStr = new UrlChangeHtmlContentUtil(context, mGame, mChannelNo, 4).getHtmlPath(tipPath);
                                downloads.put(new File(context.getFilesDir().getAbsolutePath() + tipStr).getAbsolutePath(),
                                        "https://static.sdkvendor.example" +  tipStr);
                                //主体
                                String licenseStr = new UrlChangeHtmlContentUtil(context, mGame, mChannelNo, 3).getHtmlPath(licensePath);
                                downloads.put(new File(context.getFilesDir().getAbsolutePath() + licenseStr).getAbsolutePath(),
                                        "https://static.sdkvendor.example" +  licenseStr);

                                // Stored numbers default to "1", so on a first run privacy "2"
                                // marks privacy for refresh and "1" does not. A non-numeric value
                                // throws NumberFormatException, which the catch below absorbs,
                                // ending the check.
                                String savePrivacy = (String)
                                        SharedPreferencesUtil.get(context, PRIVACY_CODE_KEY, "1");
                                if (Integer.valueOf(privacy).intValue() > Integer.valueOf(savePrivacy).intValue()) {
                                    refreshKeys.add("privacy");
                                }
                                String saveLicense = (String)
                                        SharedPreferencesUtil.get(context, LICENSE_CODE_KEY, "1");
                                if (Integer.valueOf(license).intValue() > Integer.valueOf(saveLicense).intValue()) {
                                    refreshKeys.add("license");
                                }

                                if(downloads.size() > 0) {
                                    // The new numbers are stored only after every download
                                    // succeeds, so a failed download keeps the old numbers and the
                                    // next check tries again.
                                    downloadHtml(context, downloads, new Callable<Boolean>() {
                                        @Override
                                        public void call(Boolean success) {
                                            if (success) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成~");
                                                if (refreshKeys.contains("privacy")) {
                                                    SharedPreferencesUtil.put(context, PRIVACY_CODE_KEY, privacy);
                                                    // Resets these stored flags to false alongside the
                                                    // new number, so code reading them sees false again
                                                    // after a privacy refresh.
                                                    SharedPreferencesUtil.put(context, "policy_exist_type_23", false);
                                                }
                                                if (refreshKeys.contains("license")) {
                                                    SharedPreferencesUtil.put(context, LICENSE_CODE_KEY, license);
                                                    SharedPreferencesUtil.put(context,
                                                            "protocol_exist_file",
                                                            "protocol_exist_type",
                                                            false);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * 功能描述:批量下载本地H5文件
     */
    private void downloadHtml(final Context activity,
                              final Map<String, String> map,
                              final Callable<Boolean> callable) {
        // A null or empty map returns without calling callable, so in that case the caller gets no
        // callback at all.
        if(map == null || map.size() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files are fetched one after another in the map's unspecified order. The first
                // failure stops the loop and reports false, leaving files already downloaded in
                // place; true is reported only when every entry succeeded.
                boolean isDone = false;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        //检查文件父路径是否存在
                        File parentFilePath = new File(entry.getKey()).getParentFile();
                        // Creates any missing parent directories so the download has a place to
                        // write the file.
                        if (!parentFilePath.exists()) {
                            new File(entry.getKey()).getParentFile().mkdirs();
                        }

                        // A null return from httpGetFile counts as a failed download.
                        if(HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5000) == null) {
                            throw new Exception("下载失败");
                        }
                        BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载成功");
                        isDone = true;
                    } catch (Exception e) {
                        isDone = false;
                        e.printStackTrace();
                        BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载失败");
                        break;
                    }
                }
                // The callback runs on this worker thread, not on the main thread.
                if(callable != null) {
                    callable.call(isDone);
                }
            }
        }).start();
    }

    /**
     * 功能描述:目录复制
     */
    public static void dirCopy(String srcPath, String destPath) throws IOException {
        // Recursively copies every file and subdirectory of srcPath into destPath, creating
        // destPath first when it is missing; files with the same name at the destination are
        // overwritten.
        File srcDir = new File(srcPath);
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            new File(destPath).mkdirs();
        }
        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                fileCopy(file.getPath(), destPath + File.separator + file.getName());
            } else {
                dirCopy(file.getPath(), destPath + File.separator + file.getName());
            }
        }
    }


    /**
     * 功能描述:文件复制
     */
    public static void fileCopy(String srcPath, String destPath) throws IOException {
        // Copies in chunks of up to 1024 bytes; FileOutputStream truncates an existing destination
        // file before writing.
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        InputStream is = new BufferedInputStream(new FileInputStream(srcFile));
        OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
        byte[] b = new byte[1024];
        int i;
        // read returns -1 at end of file, and i can be below 1024 on the last chunk, so only i
        // bytes are written each time.
        while ((i = is.read(b)) != -1) {
            os.write(b, 0, i);
        }
        os.flush();
        os.close();
        is.close();
    }
}
