/*
 * Reports total capacity in bytes, not free space, of the system partition and of external
 * storage. Each value is block size times block count from StatFs, and readSDcard returns -1 when
 * external storage is not mounted.
 */
package com.calsalia.ecloud.utils;

import android.os.Environment;
import android.os.StatFs;

public class ReadStorageUtil {

    public static long readFileSystem() {
        String systemPath = Environment.getRootDirectory().getPath();
        StatFs statFs = new StatFs(systemPath);
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // Both factors are long, so 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000
        // without int overflow.
        return blockSize * blockCount;
    }

    public static long readSDcard() {
        String sdCardStatu = Environment.getExternalStorageState();
        long allsize;
        if (Environment.MEDIA_MOUNTED.equals(sdCardStatu)) {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(sdCardPath);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            allsize = blockSize * blockCount;
        } else {
            allsize = -1;
        }
        return allsize;
    }
}
