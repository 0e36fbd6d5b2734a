/*
 * Appends a line to a log file under external storage, starting the file over once it grows past 5
 * MB.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * @ClassName FileLogUtil
 * * @Description 文件日志工具
 *
 */
public class FileLogUtil {
    public static void writeLog(String filePath, String log) {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdPath + File.separator + filePath);
        try {
            // Parent directories are created first. A file over 5,242,880 bytes is deleted and
            // recreated empty before the line is written.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            else if (file.length() > 1024 * 1024 * 5) {
                file.delete();
                file.createNewFile();
            }
            FileUtil.writeLine(file,log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
