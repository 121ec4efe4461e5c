/*
 * Drives the signature library for one JCSign. The constructor creates a SignatureAPI, registers a
 * keyword rule for each signable point and a template for each point built from the digest, then
 * commits. Callers then attach a result listener and open the input dialog. After signing, they
 * call saveSignatureResult, which writes each returned signature string to a file; close resets
 * the library. Rules, file names and save order all follow the signable points of the JCSign list,
 * so its canSign flags must be set before construction.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.anysign.android.R2.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.SignRule;
import cn.org.bjca.anysign.android.R2.api.SignatureAPI;
import cn.org.bjca.anysign.android.R2.api.Signer;
import cn.org.bjca.anysign.android.R2.api.Template;
import cn.org.bjca.anysign.android.R2.api.TemplateList;
import cn.org.bjca.anysign.android.R2.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R2.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R2.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.WrongContextIdException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

public class JCSignApi {
	private static final String TAG = "JCSignApi";

	/**
	 * Created once in init; each method that uses it does nothing when it is null.
	 */
	private SignatureAPI mApi;
	private JCSign jcSign;
	/**
	 * Template id given to every Template built in init.
	 */
	private String mCardId;
	private Context mContext;
	
	/**
	 * init runs here, so jcSign must already hold its signoffs, user and project name. A null
	 * jcSign fails at construction.
	 */
	public JCSignApi(Context context, JCSign jcSign, String signTempId) {
		this.jcSign = jcSign;
		this.mContext = context;
		this.mCardId = signTempId;
		init();
	}
	
	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		if (listener != null && mApi != null) {
			mApi.setOnSignatureResultListener(listener);
		}
	}

	public void showSignDialog() {
		try {
			if (mApi != null) {
				// 20 is the same number given as the first BatchSignatureObj argument in init.
				// Library exceptions are only printed, so a failure shows no dialog and the caller
				// is not told.
				mApi.showInputDialog(20);
			}
		} catch (ConfigNotFoundException e) {
			
			e.printStackTrace();
		} catch (BadFormatException e) {
			e.printStackTrace();
		} catch (ApiNotInitializedException e) {
			e.printStackTrace();
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			Log.w("Exception", ex);
		}
	}

	/**
	 * Calls reset on the library object; mApi stays assigned and is not rebuilt.
	 */
	public void close() {
		if (mApi != null) {
			mApi.reset();
		}
	}

	/**
	 * Returns a map from signoff ID to saved file name. It returns an empty map if any signable
	 * point came back empty. It returns null when the API is missing, the datagram is absent or is
	 * not a list, the sizes do not match, or one of the caught exceptions occurs.
	 */
	public Map<String, String> saveSignatureResult(final String filePath, int sgtFormat, Bitmap templateImage) {
		if (mApi != null) {
			Object dataGram;
			try {
				dataGram = mApi.getUploadDataGram();
				if (dataGram == null) {
					return null;
				}
				List<String> listPath = new ArrayList<String>();
				if (dataGram instanceof List) {
					List<String> list = (List<String>) dataGram;
					int size = list.size();
					List<JCSignoff> signoffs = jcSign.getSignoffs();
					int signoffsSize = 0;
					if (signoffs != null) {
						signoffsSize = signoffs.size();
					}
					// Continues only when the library returned exactly one entry per signoff
					// point, counting points that cannot sign.
					if (size > 0 && size == signoffsSize) {
						Map<String, String> idAndFile = new HashMap<String, String>();
						// i walks every point, while j advances only on signable ones and indexes
						// the datagram. Example: for points A (not signable), B, C, point B reads
						// entry 0 and point C reads entry 1.
						for (int i = 0, j = -1; i < size; i++) {
							JCSignoff signoff = signoffs.get(i);
							
							if (signoff.canSign()) {
								j++;
								String saveName = getSignSaveName(signoff);
								String savePath = filePath + File.separator + saveName;
								Object obj = list.get(j);
								// Non-string entries are skipped and do not count as a failure.
								if (obj instanceof String) {
									String str = (String) obj;
									// An empty entry aborts the whole save: files written earlier
									// in this call are deleted and an empty map is returned, so
									// the caller never gets a partial set.
									if (TextUtils.isEmpty(str)) {
										// 保存失败，删除已经保存的
										int length = listPath.size();
										for (int k = 0; k < length; k++) {
											new File(listPath.get(k)).delete();
										}
										idAndFile.clear();
										return idAndFile;
									} else {
										Log.i("test", "savePath===" + savePath);
										// Passes the string's default-charset bytes to
										// Utils.writeFileByPath under the name from
										// getSignSaveName.
										Utils.writeFileByPath(savePath, str.getBytes());
										listPath.add(savePath);
										idAndFile.put(signoff.getId(), saveName);
									}
								}
							}
						}
						return idAndFile;
					}
				}
			} catch (SignatureNotGeneratedException e) {
				e.printStackTrace();
			} catch (ConfigNotFoundException e) {
				e.printStackTrace();
			} catch (BadFormatException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds one batch object holding the rules for signable points, the prompt text and a Signer
	 * made from the user's name and ID. It then adds one template per point from the digest and
	 * commits. Nothing is registered when no point can sign. A null digest adds the batch object
	 * but skips the templates and the commit. Any exception is only logged.
	 */
	private void init() {
		if (mApi == null) {
			mApi = new SignatureAPI(mContext, null, jcSign.getProjectName());
		}
		List<JCSignoff> signoffs = jcSign.getSignoffs();
		List<SignRule> listRules = getRulesBySignoffs();
		BatchSignatureObj mBatchSignatureObj;
		try {
			if (listRules != null && !listRules.isEmpty()) {

				String userName = jcSign.getUserName();
				// allSignerCount comes from the length of the user name; a three-character name
				// gives 3, and a null name gives 0.
				int signerlen = (userName != null) ? userName.length() : 0;
				String signNamesStr = makeSignNameStr(userName);
				mBatchSignatureObj = new BatchSignatureObj(
						20 /* transactionType */,
						(ArrayList<SignRule>) listRules /* rules */, 
						signNamesStr,/* signerInfo */ 
						1 /* signPositionRepeat */, 
						signerlen /* allSignerCount */);
				// Each signature image is 75 wide and 65 high, as set in JCConstants.
				mBatchSignatureObj.single_height = JCConstants.SIGN_IMAGE_HEIGHT;
				mBatchSignatureObj.single_width = JCConstants.SIGN_IMAGE_WIDTH;
				mBatchSignatureObj.IsTSS = false;
				mBatchSignatureObj.Signer = new Signer(userName, jcSign.getUserId());
				mApi.addBatchSignatureObj(mBatchSignatureObj);
				String content = jcSign.getDigest_content();
				if (content != null && signoffs != null && signoffs.size() > 0) {
					TemplateList templateList = new TemplateList();
					// One template for every point, signable or not, each built from the same
					// digest bytes and card id.
					for (int i = 0, size = signoffs.size(); i < size; i++) {
						byte[] contentBytes = content.getBytes();
						if (contentBytes != null) {
							LogUtil.printLog(TAG, "init", "signTempId = " + mCardId);
							templateList.addTemplate(new Template(10, contentBytes, mCardId));
						}
					}
					mApi.setTemplates(templateList);
					mApi.commit();
				}
			}
		} catch (Exception ex) {
			Log.w("Exception", ex);
		}
	}

	/**
	 * Returns null when there are no points, an empty list when none can sign, and otherwise one
	 * keyword rule per signable point in list order. The keyword comes from makeSignName, and the
	 * signature is placed overlapping it.
	 */
	private List<SignRule> getRulesBySignoffs() {
		List<SignRule> rules = null;
		List<JCSignoff> signoffs = jcSign.getSignoffs();
		if (signoffs != null && !signoffs.isEmpty()) {
			rules = new ArrayList<SignRule>();
			for (int i = 0, length = signoffs.size(); i < length; i++) {
				JCSignoff signoff = signoffs.get(i);
				if (signoff.canSign()) {
					SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
					String signName = makeSignName(signoff);
					LogUtil.printLog(TAG, "getRulesBySignoffs", "signName = " + signName);
					rule.setKWRule(new SignRule.KWRule(signName,
							SignRule.KWRule.SigAlignMethod.overlap, 0));
					rules.add(rule);
				}
			}
		}
		return rules;

	}

	/**
	 * 获取签字name
	 * 
	 * @param signoff
	 * @return
	 */
	public String makeSignName(JCSignoff signoff) {
		// Returns null for a null point or jcSign. Otherwise it returns the point ID plus a role
		// suffix: _A for a MECH user at any level, _B for an INSP user at level B, _C for a VERF
		// user at level C. Any other pair gives an empty string. Example: point 12 at level C
		// gives 12_C for a VERF user and an empty string for an INSP user.
		String name = null;
		if (signoff != null && jcSign != null) {
			String ckLevel = signoff.getCk_level();
			String signoffId = signoff.getId();
			String userType = jcSign.getUserStatus();
			name = "";
			if (ckLevel.equals(JCSign.CK_LEVEL_A)) {
				if (userType.equals(JCSign.USER_STATUS_MECH)) {
					name = signoffId + "_A";
				}
			} else if (ckLevel.equals(JCSign.CK_LEVEL_B)) {
				if (userType.equals(JCSign.USER_STATUS_MECH)) {
					name = signoffId + "_A";
				} else if (userType.equals(JCSign.USER_STATUS_INSP)) {
					name = signoffId + "_B";
				}
			} else if (ckLevel.equals(JCSign.CK_LEVEL_C)) {
				if (userType.equals(JCSign.USER_STATUS_MECH)) {
					name = signoffId + "_A";
				} else if (userType.equals(JCSign.USER_STATUS_VERF)) {
					name = signoffId + "_C";
				}
			}
		}
		return name;
	}

	/**
	 * 获取要签名字符串
	 * 
	 * @param userName
	 *            法律责任人
	 * @return
	 */
	private String makeSignNameStr(String userName) {
		// A null name becomes empty, so the prompt is always the plugin_uex_ljmc_please string,
		// the name, and the plugin_uex_ljmc_sign string.
		if (userName == null) {
			userName = "";
		}
		return makeSignNameStr(EUExUtil.getResStringID("plugin_uex_ljmc_please"), userName,
				EUExUtil.getResStringID("plugin_uex_ljmc_sign"));
	}

	/**
	 * 根据资源id获取需要签字的字符串
	 * 
	 * @param firstStrId
	 *            开始字符串id
	 * @param userName
	 *            法律责任人
	 * @param endStrId
	 *            结束字符串id
	 * @return
	 */
	public String makeSignNameStr(int firstStrId, String userName, int endStrId) {
		// Resolves both resource ids with the context given to the constructor.
		return mContext.getString(firstStrId) + userName + mContext.getString(endStrId);
	}

	/**
	 * 获取签字保存name
	 * @param signoff
	 * @return
	 */
	private String getSignSaveName(JCSignoff signoff) {
		// Builds pointID-level-userID-millis.en. The level comes from the user's role (MECH A,
		// INSP B, VERF C) and falls back to the point's own level for any other status. Example:
		// point 12 for INSP user u1 at time 1000 gives 12-B-u1-1000.en.
		String userType = "";
		if (jcSign != null) {
			userType = jcSign.getUserStatus();
		}
		String name = null;
		if (signoff != null) {
			String signoffId = signoff.getId();
			String ckLevel = signoff.getCk_level();
			String userId = jcSign.getUserId();
			String time = String.valueOf(System.currentTimeMillis());
			String ckLevelBak = ckLevel;
			if (userType.equals(JCSign.USER_STATUS_MECH)) {
				ckLevelBak = JCSign.CK_LEVEL_A;
			} else if (userType.equals(JCSign.USER_STATUS_INSP)) {
				ckLevelBak = JCSign.CK_LEVEL_B;
			} else if (userType.equals(JCSign.USER_STATUS_VERF)) {
				ckLevelBak = JCSign.CK_LEVEL_C;
			}
			name = signoffId + "-" + ckLevelBak + "-" + userId + "-" + time + ".en";
		}
		return name;
	}

	public JCSign getJCSign() {
		return jcSign;
	}
	
	public String getCardId() {
		return mCardId;
	}
}
