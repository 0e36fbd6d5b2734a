/*
 * Reads and writes UTF-8 text files under a pritatix folder at the root of external storage,
 * creating parent folders on save. Saving replaces the whole file, loading treats a missing file
 * as empty text, and a failed delete is only logged. writeLine appends to any given file, and
 * readAssetsTxt drains and closes a stream.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具，SDK数据保存在外部存储的pritatix目录下
 */
public class FileUtil {

    private static File getPritatixFile(String fileName) {
        // Example: "a.txt" resolves to the external storage root, then pritatix/a.txt.
        return new File(Environment.getExternalStorageDirectory(), "pritatix" + File.separator + fileName);
    }

    public static void savePritatixData(String data, String fileName) throws IOException {
        File file = getPritatixFile(fileName);
        File dir = file.getParentFile();
        // mkdirs returns false when it creates nothing, so existence is checked first to tell a
        // folder that is already there from a failure.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("创建目录失败：" + dir.getPath());
        }
        // Opening without append truncates the file, so the old content is fully replaced.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 文件不存在时返回空串
     */
    public static String loadPritatixData(String fileName) throws IOException {
        File file = getPritatixFile(fileName);
        if (!file.exists()) {
            return "";
        }
        // readAssetsTxt closes this stream after reading, so nothing else must close it.
        return readAssetsTxt(new FileInputStream(file));
    }

    public static void deletePritatixFile(String fileName) {
        File file = getPritatixFile(fileName);
        // A missing file counts as nothing to do; a failed delete is logged and never thrown.
        if (file.exists() && !file.delete()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除文件失败：" + file.getPath());
        }
    }

    /**
     * 读取流中的全部文本（UTF-8），读完关闭流
     */
    public static String readAssetsTxt(InputStream is) throws IOException {
        try {
            return StringUtil.is2Str(is);
        } finally {
            is.close();
        }
    }

    /**
     * 在文件末尾追加一行
     */
    public static void writeLine(File file, String line) throws IOException {
        // true opens in append mode; the file is created if absent, but its folder must already
        // exist or the constructor throws.
        OutputStream out = new FileOutputStream(file, true);
        try {
            // Always ends the line with \n, whatever the platform separator.
            out.write((line + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
