/*
 * Converts JSON text from the web side into the plugin's model objects: download path lists, reset
 * data, sign-in users, sign data and checklist cards. It also builds the reset callback JSON. Each
 * parse method returns null for empty input or malformed JSON, printing the stack trace, and reads
 * fields with opt getters, so missing fields become empty strings or false instead of errors.
 * parseCard also derives folder, template and file paths for each card from its dash-separated
 * name.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.xml;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCard;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCGlobal;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCResetCallIbackData;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCResetData;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignData;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignData.Signoff;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignUser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCUser;

public class JsonParser {
	public static final String JK_USER_ID = "userId";
	public static final String JK_USER_NAME = "userName";
	public static final String JK_PROJECT_NAME = "projectName";
	private static final String JK_USER_STATUS = "userStatus";
	private static final String JK_DATA = "data";
	private static final String JK_IS_SUPP = "isSupp";
	private static final String JK_IS_RESET = "isReset";
	private static final String JK_IS_HALF = "isHalf";
	private static final String JK_UPDATE_STRING = "updateString";
	private static final String JK_DIGEST_CONTENT = "digest_content";
	private static final String JK_SIGNOFFS = "signoffs";
	private static final String JK_SIGN_IDS = "signOffIds";
	private static final String JK_ID = "id";
	private static final String JK_CK_LEVEL = "ck_level";
	private static final String JK_SIGN_ID = "signOffId";
	private static final String JK_KEYS = "keys";
	private static final String JK_RESET_TIME = "reset_time";
	private static final String JK_SIGNOFF_UID = "signoff_UID";
	private static final String JK_LAST_MECH_ID = "last_mech_id";
	private static final String JK_MECH_NAME = "last_mech_name";
	private static final String JK_GRAND_CK_LEVEL = "grandCkLevel";
	private static final String JK_RESET_MECH_ID = "reset_mech_id";
	private static final String JK_RESET_MECH_NAME = "reset_mech_name";

	/**
	 * 解析下载列表
	 * 
	 * @param json
	 * @return 解析出的文件路径
	 */
	public static List<String> parseDownloadJson(String json) {
		// Empty input, invalid JSON and an empty array all give null, so a non-null result has at
		// least one entry.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			int length = jsonArray.length();
			if (length > 0) {
				List<String> filePaths = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					String path = jsonArray.optString(i);
					filePaths.add(path);
				}
				return filePaths;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JCResetData parseJCResetData(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray keys = jsonObject.optJSONArray(JK_KEYS);
			JCResetData resetData = new JCResetData();
			// When keys is missing or empty, setKeys is never called.
			if (null != keys && keys.length() > 0) {
				List<String> keyList = new ArrayList<String>();
				for (int i = 0; i < keys.length(); i++) {
					keyList.add(keys.optString(i));
				}
				resetData.setKeys(keyList);
			}
			// optString gives "" for an absent field, so these four setters never receive null.
			// Note that last_mech_name is read through JK_MECH_NAME.
			resetData.setSignoffUid(jsonObject.optString(JK_SIGNOFF_UID));
			resetData.setLastMechId(jsonObject.optString(JK_LAST_MECH_ID));
			resetData.setLastMechName(jsonObject.optString(JK_MECH_NAME));
			resetData.setCkLevel(jsonObject.optString(JK_CK_LEVEL));
			return resetData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String makeResetCallData(JCResetCallIbackData ibackData) {
		String resetData = null;
		if (null != ibackData) {
			JSONObject json = new JSONObject();
			try {
				// On Android, putting a null value removes the key, so any getter that returns
				// null leaves its field out of the output.
				json.put(JK_RESET_TIME, ibackData.getResetTime());
				json.put(JK_SIGNOFF_UID, ibackData.getSignoffUid());
				json.put(JK_LAST_MECH_ID, ibackData.getLastMechId());
				json.put(JK_MECH_NAME, ibackData.getLastMechName());
				json.put(JK_RESET_MECH_ID, ibackData.getResetMechId());
				json.put(JK_RESET_MECH_NAME, ibackData.getResetMechName());
				// A null result means either the input was null or a put threw.
				resetData = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resetData;
	}

	/**
	 * 解析登录数据
	 * 
	 * @param json
	 * @return 解析出的用户信息
	 */
	public static JCSignUser parseJCSignUser(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JCSignUser user = new JCSignUser();
			user.setUserName(jsonObject.optString(JK_USER_NAME));
			user.setUserId(jsonObject.optString(JK_USER_ID));
			// Unlike parseUser, this also reads userStatus and projectName, each "" when absent.
			user.setUserStatus(jsonObject.optString(JK_USER_STATUS));
			user.setProjectName(jsonObject.optString(JK_PROJECT_NAME));
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析签字数据
	 * 
	 * @param json
	 * @return 签字信息
	 */
	public static JCSignData parseSignData(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JCSignData signData = new JCSignData();
			signData.setUpdateString(jsonObject.optString(JK_UPDATE_STRING));
			signData.setDigestContent(jsonObject.optString(JK_DIGEST_CONTENT));
			// optBoolean gives false when the flag is absent.
			signData.setSupp(jsonObject.optBoolean(JK_IS_SUPP));
			signData.setReset(jsonObject.optBoolean(JK_IS_RESET));
			signData.setHalf(jsonObject.optBoolean(JK_IS_HALF));
			JSONArray signoffs = jsonObject.optJSONArray(JK_SIGNOFFS);
			// A missing or empty signoffs array leaves setSignoffs uncalled. Each element is read
			// as an object, and only id and ck_level are taken from it.
			if (null != signoffs && signoffs.length() > 0) {
				List<Signoff> list = new ArrayList<JCSignData.Signoff>();
				int length = signoffs.length();
				for (int i = 0; i < length; i++) {
					JSONObject signObject = signoffs.optJSONObject(i);
					Signoff signoff = new Signoff();
					String id = signObject.optString(JK_ID);
					signoff.setId(id);
					String ckLevel = signObject.optString(JK_CK_LEVEL);
					signoff.setCkLevel(ckLevel);
					list.add(signoff);
				}
				signData.setSignoffs(list);
			}
			return signData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析登录信息
	 * 
	 * @param json
	 * @return 登录用户信息
	 */
	public static JCUser parseUser(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JCUser user = new JCUser();
			user.setUserId(jsonObject.optString(JK_USER_ID));
			user.setUserName(jsonObject.optString(JK_USER_NAME));
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析无纸检查单文件名
	 * 
	 * @param json
	 * @return 返回无纸化检查单列表
	 */
	public static List<JCCard> parseCard(String json) {
		// There is no empty-input check here, and invalid JSON returns null. Names without a dash,
		// or with fewer than nine dash-separated parts, are skipped, so the list can be empty.
		try {
			JSONArray jsonArray = new JSONArray(json);
			List<JCCard> cards = new ArrayList<JCCard>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String name = jsonArray.optString(i);
				if (name.contains("-")) {
					// For example, "O-M-N-R-D-T-L-S-U" splits into nine parts, assigned in order
					// from operator to exUnit.
					String[] info = name.split("-");
					if (info != null && info.length >= 9) {
						JCCard card = new JCCard();
						card.setOperator(info[0]);
						card.setAirplaneModel(info[1]);
						card.setFlightNo(info[2]);
						card.setAirRegNo(info[3]);
						card.setDate(info[4]);
						card.setFlightType(info[5]);
						card.setLanguage(info[6]);
						card.setStation(info[7]);
						card.setExUnit(info[8]);

						// Only operator SHA or one of JCCard's YNA and CEA constants sets
						// operators to "CES". Otherwise setOperators is not called here, and the
						// template name and directory use whatever operators JCCard already holds.
						if (card.getOperator() != null
								&& (card.getOperator().equals("SHA")
								|| card.getOperator().equals(JCCard.OPERATOR_YNA)
								|| card.getOperator().equals(JCCard.OPERATOR_CEA))) {
							card.setOperators("CES");
						}
						card.setTemplateName(card.getOperators() + "-"
								+ card.getAirplaneModel() + "-"
								+ card.getFlightType());

						card.setTemplateDir(JCGlobal.LMJC_TEMPLATE
								+ File.separator + card.getOperators() + "-"
								+ card.getAirplaneModel());
						
						// Joins every part except the last three with dashes. For nine parts, j
						// runs from 0 to 5, and a dash follows each j below 5, giving
						// "O-M-N-R-D-T" for the example above. The language, station and exUnit
						// parts are left out.
						StringBuffer buffer = new StringBuffer();
						for (int j = 0; j < info.length - 3; j++) {
							buffer.append(info[j]);
							if (j < info.length - 4) {
								buffer.append("-");
							}
						}
						card.setCardFolder(buffer.toString());
						// The card's working directory is LMJC_WS_DIR/cardFolder, and its
						// checklist file is jc.xml inside it.
						card.setDir(JCGlobal.LMJC_WS_DIR + File.separator
								+ card.getCardFolder());
						card.setPath(card.getDir() + File.separator
								+ "jc.xml");
						// The prefix uses the raw operator, not the mapped operators value.
						card.setPrefix(card.getOperator(),
								card.getAirplaneModel(), card.getFlightType());
						cards.add(card);
					}
				}
			}
			return cards;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
