/*
 * Stand-in for the engine's resource helper (the host program is not rebuilt): looks resources up
 * by name in the host application's package.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The id of the string resource of that name, 0 when there is none. */
    public static int getResStringID(String name) {
        return sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
    }
}
