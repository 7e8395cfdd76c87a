/*
 * Answers storage questions before downloads: whether external storage is mounted, and the free
 * and total bytes of external storage and of the system root directory. Each size is StatFs block
 * count times block size, and a StatFs failure reports 0. checkAvailableStorage compares free
 * external space with a 10 MiB floor.
 */
package com.solnevio.gamecenter.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * Resolved once when the class loads, with a trailing slash.
     */
    private static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long LOW_STORAGE_THRESHOLD = 10 * 1024 * 1024;

    /**
     * True only for MEDIA_MOUNTED; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
     * gives false.
     */
    public static boolean isSdCardWrittenable() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static long getAvailableSdcardStorage() {
        long size = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(root);
            // The cast to long comes before the multiply so that, for example, 3,000,000 blocks ×
            // 4096 bytes = 12,288,000,000 does not overflow int.
            size = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
        } catch (RuntimeException ex) {
            size = 0;
        }

        return size;
    }

    public static long getTotalSdcardStorage() {
        long size = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs stat = new StatFs(root);
            size = ((long) stat.getBlockCount()) * stat.getBlockSize();
        } catch (RuntimeException ex) {
            size = 0;
        }
        return size;
    }

    public static long getAvailablePhoneStorage() {
        long size = 0;
        // Phone storage measures Environment.getRootDirectory(), the system partition.
        String root = Environment.getRootDirectory().toString();
        try {
            StatFs stat = new StatFs(root);
            size = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
        } catch (RuntimeException ex) {
            size = 0;
        }

        return size;
    }

    public static long getTotalPhoneStorage() {
        long size = 0;
        String root = Environment.getRootDirectory().toString();
        try {
            StatFs stat = new StatFs(root);
            size = ((long) stat.getBlockCount()) * stat.getBlockSize();
        } catch (RuntimeException ex) {
            size = 0;
        }
        return size;
    }

    /**
     * Because a StatFs failure yields 0, an unreadable card counts as low storage; 8 MiB free also
     * returns false.
     */
    public static boolean checkAvailableStorage() {
        if (getAvailableSdcardStorage() < LOW_STORAGE_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isSdCardWrittenable.
     */
    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

}
