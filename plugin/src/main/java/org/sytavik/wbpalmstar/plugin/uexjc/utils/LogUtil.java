/*
 * Wraps android.util.Log for the plugin, so callers log without building tags or prefixes. The
 * three-argument printLog formats "funName()" or "funName():infor" and passes it to the
 * two-argument form, which writes at debug level. DbugI and DebugInfo log directly with fixed
 * prefixes.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	private static final String TAG = "uexMJC";
	/**
	 * Only printLog checks this flag; DbugI and DebugInfo log regardless of it.
	 */
	private static final boolean D = true;

	/**
	 * Logs only when both tag and message are non-empty.
	 */
	public static void printLog(String tag, String message) {
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
			if (D) {
				Log.d(tag, message);
			}
		}
	}

	public static void printLog(String tag, String funName, String infor){
		 if(TextUtils.isEmpty(infor)){
			 printLog(tag,funName+"()");
		 }else{
			 printLog(tag,funName+"():"+infor);
		 }
	}

	/**
	 * An empty tag is replaced by "uexMJC".
	 */
	public static void DbugI(String tag, String context) {
		if (TextUtils.isEmpty(tag)) {
			tag = TAG;
		}
		Log.i(tag, "===========uexMJCT========>>>>>>" + context);

	}

	public static void DebugInfo(String context) {
		Log.d(TAG, "DebugInfo===>" + context);
	}

	
}
