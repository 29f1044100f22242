package com.selrarel.android.library.tools;

import android.content.Context;
import android.os.Environment;

import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.webservices.SwSdk;

import java.io.File;

/**
 * Picks where a downloaded file can be written: SwConstants.STORAGE_EXTERNAL (SD card),
 * SwConstants.STORAGE_INTERNAL (app files dir) or SwConstants.STORAGE_NOT_ENOUGH_SPACE.
 */
public class SwStorage {

    /**
     * Space left free on the volume when a margin is asked for (same as the disk image cache).
     */
    private static final long MARGIN = 30 * 1024 * 1024;

    /**
     * Location for a file kept for good: SD card first, then internal storage.
     * @param pSize file size in bytes, -1 when unknown (then only the margin is checked)
     * @param pKeepMargin true to also leave MARGIN bytes free on the volume
     * @return SwConstants.STORAGE_EXTERNAL, STORAGE_INTERNAL or STORAGE_NOT_ENOUGH_SPACE
     */
    public static int checkStorage(long pSize, boolean pKeepMargin) {
        // External storage comes first for files kept for good.
        if (isSdCardAvailable() && hasSpace(getSdCardDir(), pSize, pKeepMargin)) {
            return SwConstants.STORAGE_EXTERNAL;
        }
        if (hasSpace(SwSdk.getContext().getFilesDir(), pSize, pKeepMargin)) {
            return SwConstants.STORAGE_INTERNAL;
        }
        return SwConstants.STORAGE_NOT_ENOUGH_SPACE;
    }

    /**
     * Location for a temporary file: internal storage first, then SD card.
     * @param pSize file size in bytes, -1 when unknown (then only the margin is checked)
     * @param pKeepMargin true to also leave MARGIN bytes free on the volume
     * @return SwConstants.STORAGE_INTERNAL, STORAGE_EXTERNAL or STORAGE_NOT_ENOUGH_SPACE
     */
    public static int canWriteInInternalStorage(long pSize, boolean pKeepMargin) {
        if (hasSpace(SwSdk.getContext().getFilesDir(), pSize, pKeepMargin)) {
            return SwConstants.STORAGE_INTERNAL;
        }
        if (isSdCardAvailable() && hasSpace(getSdCardDir(), pSize, pKeepMargin)) {
            return SwConstants.STORAGE_EXTERNAL;
        }
        return SwConstants.STORAGE_NOT_ENOUGH_SPACE;
    }

    /**
     * True when external storage is mounted and the SDK download folder can be used.
     */
    public static boolean isSdCardAvailable() {
        // getExternalFilesDir can return null even when the state is mounted, hence the second
        // check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && getSdCardDir() != null;
    }

    private static File getSdCardDir() {
        Context lContext = SwSdk.getContext();
        return lContext.getExternalFilesDir(SwConstants.DOWNLOAD_FOLDER_NAME);
    }

    private static boolean hasSpace(File pDir, long pSize, boolean pKeepMargin) {
        // A null directory counts as having no space.
        if (pDir == null) {
            return false;
        }
        // Negative sizes count as 0, so -1 checks only the margin. Example: pSize 10 MB with the
        // margin needs more than 40 MB free.
        long lNeeded = Math.max(pSize, 0) + (pKeepMargin ? MARGIN : 0);
        // Strictly greater, so a volume with exactly the needed bytes free is refused.
        return pDir.getFreeSpace() > lNeeded;
    }
}
