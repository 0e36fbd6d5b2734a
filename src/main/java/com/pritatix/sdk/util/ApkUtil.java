/*
 * Static helpers that read the app's own package and check for another installed package, each
 * catching failures and returning a fixed fallback instead of throwing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 安装包相关工具
 */
public class ApkUtil {

    /**
     * 当前安装包文件的大小（字节），读取失败时为0
     */
    public static long getApkSize(Context context) {
        try {
            // File.length returns 0 for a missing file, so that case and a thrown error both yield
            // 0.
            return new File(context.getPackageCodePath()).length();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 当前应用的版本名，读取失败时为空串
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when unset; mapping it to "" matches the failure result.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
