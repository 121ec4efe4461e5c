/*
 * Stand-in for the engine's utility class (the host program is not rebuilt).
 */
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {

    /** Whether external storage is mounted and writable. */
    public static boolean sdCardIsWork() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
