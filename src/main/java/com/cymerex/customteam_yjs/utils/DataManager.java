/*
 * Measures and clears the app's cache: getTotalCacheSize adds up the internal cache directory and,
 * when external storage is mounted, the external one, recursing through getFolderSize, then
 * formats the byte count with getFormatSize. clearAllCache empties the same two directories
 * through deleteDir, leaving the directories themselves in place.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 描述：缓存大小与清除缓存（内部与外部 cache 目录）
 */
public class DataManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted, and below cleared, only while external storage reports
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            deleteDir(context.getExternalCacheDir());
    }

    /** Deletes everything inside dir, keeping dir itself. */
    private static void deleteDir(File dir) {
        // listFiles returns null for a non-directory or unreadable path, so that case and a null
        // dir both end the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            // Children are emptied first because File.delete fails on a non-empty directory;
            // failed deletes are ignored.
            if (f.isDirectory())
                deleteDir(f);
            f.delete();
        }
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        // Sums every regular file below the folder; the folders themselves add nothing.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                size += getFolderSize(f);
        }
        return size;
    }

    /** 字节 → 0K / 12.5KB / 3.2MB / 1.1GB */
    public static String getFormatSize(double size) {
        // Steps use 1024 and keep two decimals rounded half up; under 1024 bytes gives "0K", and
        // e.g. 1,572,864 bytes gives kilo 1536, mega 1.5, so "1.50MB".
        double kilo = size / 1024;
        if (kilo < 1)
            return "0K";
        double mega = kilo / 1024;
        if (mega < 1)
            return new BigDecimal(kilo).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        double giga = mega / 1024;
        if (giga < 1)
            return new BigDecimal(mega).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        return new BigDecimal(giga).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
