/*
 * Stores and reads two string settings in a private SharedPreferences file opened through the
 * Context given at construction: the active paperless checklist path and the current checklist
 * number. Each save method puts one value into a map, passes it with a fresh editor to putData,
 * and then commits. putData writes only String, Integer and Boolean values and returns null when
 * no entry qualifies. Reads return an empty string when nothing has been saved.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class JCCardShareder {
	private static final String JC_SHARED_NAME = "uex_mjc";
	private static final String JC_KEY_JC_CARD_PATH = "jc_card_path";
	private static final String JC_KEY_JC_NO = "jcNo";
	private Context mContext;
	
	/**
	 * Each call opens the same named private file, so every instance reads and writes the same
	 * stored values.
	 */
	private SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(JC_SHARED_NAME, Context.MODE_PRIVATE); 
	}
	
	private SharedPreferences.Editor getEditor(SharedPreferences sharedPreferences) {
		return sharedPreferences.edit();
	}
	
	public JCCardShareder(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 获取真正使用中的无纸化检查单路径
	 * @return
	 */
	public String getJCCardPath() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		// Returns "" rather than null when no path has been saved.
		String path = sharedPreferences.getString(JC_KEY_JC_CARD_PATH, "");
		return path;
	}
	
	/**
	 * 保存当前使用的无纸化检查单保存
	 * @param path 无纸化检查单路径
	 */
	public void saveJCCardPath(String path) {
		// Without this, putData would skip a null value and return null, and the commit below has
		// no null check.
		if(path==null){
			path = "";
		}
		SharedPreferences sharedPreferences = getSharedPreferences();
		SharedPreferences.Editor editor = getEditor(sharedPreferences);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(JC_KEY_JC_CARD_PATH, path);
		editor = putData(editor, values);
		// commit writes synchronously, and its boolean success result is ignored here.
		editor.commit();
	}
	
	/**
	 * Entries with an empty key or a null value are skipped. Any other entry sets isData, even a
	 * type not written below, such as a Long. The editor is returned only if isData was set, so
	 * null means nothing usable was passed, including a null editor or map.
	 */
	private SharedPreferences.Editor putData(SharedPreferences.Editor ed, Map<String, Object> datas) {
		if (ed == null || datas == null) {
			return null;
		}
		boolean isData = false;
		Set<Entry<String, Object>> entrys = datas.entrySet();
		for (Entry<String, Object> entry : entrys) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (TextUtils.isEmpty(key) || null == value) {
				continue;
			}
			if (value instanceof String) {
				ed.putString(key, (String) value);
			} else if (value instanceof Integer) {
				ed.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				ed.putBoolean(key, (Boolean) value);
			}
			if (!isData) {
				isData = true;
			}
		}
		if (isData) {
			return ed;
		}
		return null;
	}
	
	/**
	 * 获取当前检查单编号
	 * @return
	 */
	public String getJcNo() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		String jcNo = sharedPreferences.getString(JC_KEY_JC_NO, "");
		return jcNo;
	}
	
	/**
	 * Unlike saveJCCardPath, null is not replaced, so a null jcNo leaves the previously stored
	 * number in place instead of clearing it.
	 */
	public void saveJcNo(String jcNo) {
		SharedPreferences sharedPreferences = getSharedPreferences();
		SharedPreferences.Editor editor = getEditor(sharedPreferences);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(JC_KEY_JC_NO, jcNo);
		editor = putData(editor, values);
		// putData returns null when nothing was stored (e.g. null jcNo)
		if (editor != null) {
			editor.commit();
		}
	}
}
