/*
 * Runs one signing session over the signoffs of a JCValue for one JCSignUser, using a SignatureAPI
 * set up in the constructor. init builds one keyword rule for each signoff the user may sign and a
 * batch signature object for that user. It then adds one template per signoff, each carrying the
 * task's instance id under the card id, and commits. The caller attaches a result listener, opens
 * the input dialog, then calls saveSignatureResult, which writes each signed signoff's ciphertext
 * to its own file, and finally close. Rule keywords come from makeSignName and file names from
 * getSignSaveName; both depend on the user's status and the signoff's check level.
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
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignUser;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValue;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCValueSignOff;
import org.sytavik.wbpalmstar.plugin.uexjc.utils.LogUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

public class JCSignApiNew {

	private final static String TAG = "JCSignApi";

	private Context mContext;

	private JCValue jcValue;

	private JCSignUser jcSignUser;

	
	private SignatureAPI mApi; // 电子签章组件

	/**
	 * mCardId is set before init runs because init uses it as the id of every template.
	 */
	public JCSignApiNew(Context context, JCValue val, JCSignUser user, String cardId) {
		LogUtil.printLog(TAG, "JCSignApiNew", "JCSignApiNew 11");
		jcValue = val;
		jcSignUser = user;
		mContext = context;
		mCardId = cardId;
		init();
	}

	/**
	 * A null listener, or an API that was never created, is ignored, and any earlier listener
	 * stays in place.
	 */
	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		if (listener == null) {
			return;
		}
		if (mApi == null) {
			return;
		}
		mApi.setOnSignatureResultListener(listener);
	}

	/**
	 * Passes 20, the same number init gives as the first argument of BatchSignatureObj, so keep
	 * the two in step. Every failure is only logged, and the caller is not told that the dialog
	 * did not open.
	 */
	public void showSignDialog() {
		try {
			if (mApi != null) {
				mApi.showInputDialog(20);
			}
		} catch (ConfigNotFoundException e1) {
		e1.printStackTrace();
		} catch (BadFormatException e1) {
		e1.printStackTrace();
		} catch (ApiNotInitializedException e1) {
		e1.printStackTrace();
		} catch (WrongContextIdException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			Log.w("Exception", e);
		}
	}

	/**
	 * 保存签章结果
	 * 
	 * @param signDir
	 *            保存签章的路径
	 * @param type
	 *            签章的图片类型
	 * @param bitmap
	 *            签章图片
	 */
	public Map<String, String> saveSignatureResult(String signDir, int type, Bitmap bitmap) {
		// Returns null when there is no API, when the datagram is null or not a list, when its
		// size is 0 or differs from the signoff count, or when a caught exception occurs.
		// Otherwise it returns a map from signoff id to file name for each signable signoff whose
		// entry is a String. It returns an empty map if any such entry is empty.
		if (mApi != null) {
			Map<String, String> idAndFile = null;
			try {
				Object obj = mApi.getUploadDataGram();
				if (obj == null) {
					return idAndFile;
				}
				// Records the files written in this call so that they can all be deleted if a
				// later entry turns out to be empty.
				List<String> listPath = new ArrayList<String>();
				if(obj instanceof List<?>){
					List<?> list = (List<?>) obj;
					int size = list.size();
					List<JCValueSignOff> signoffs = jcValue.getSignOffs();
					int signoffsSize=0;
					if(signoffs!=null){
						signoffsSize=signoffs.size();
					}
					// There is one entry per signoff, as there is one template per signoff; the
					// entries of signoffs the user may not sign are skipped.
					if(size>0 && size==signoffsSize){
						idAndFile = new HashMap<String,String>();
						for(int j=0;j<size;j++){
							// Entry j belongs to signoff j because init adds the templates in
							// signoff order.
							JCValueSignOff signoff = signoffs.get(j);
							if(!signoff.canSign()){
								continue;
							}
							
							String saveName = getSignSaveName(signoff);
							// Example: signDir "/s" and save name "S1-B-u7-1234.en" give
							// "/s/S1-B-u7-1234.en".
							String savePath = signDir+File.separator+saveName;
							Object fileDataGram = list.get(j);
							if(fileDataGram instanceof String){
								String ciperText = (String) fileDataGram;
								// An empty ciphertext rolls back the whole save: files already
								// written are deleted and the map is cleared, so the caller never
								// gets a partial result.
								if(TextUtils.isEmpty(ciperText)){
									int tempInt = listPath.size();
									for (int i = 0; i < tempInt; i++) {
										new File(listPath.get(i)).delete();
									}
									idAndFile.clear();
									return idAndFile;
								}
								Log.i("test", "savePath==="+savePath);
								// getBytes uses the platform default charset.
								Utils.writeFileByPath(savePath, ciperText.getBytes());
								listPath.add(savePath);
								// The map holds only the file name, not the full path, so the
								// caller must join it with signDir again.
								idAndFile.put(signoff.getId(), saveName);
							}
						}
					}
					return idAndFile;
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

	public void close() {
		if (mApi != null) {
			mApi.reset();
		}
	}
	
	/**
	 * The order is fixed: create the API, add the batch object, set the templates, then commit. If
	 * no rule can be made, nothing is added or committed, and any exception is logged and dropped.
	 */
	private void init() {

		LogUtil.printLog(TAG, "JCSignApiNew", "init");
		if (mApi == null) {
			// The user's project name is passed to SignatureAPI as its project id.
			String projectId = jcSignUser.getProjectName();
			mApi = new SignatureAPI(mContext, null, projectId);
		}
		
		List<JCValueSignOff> signoffs = jcValue.getSignOffs();
		List<SignRule> rules = getRulesBySignoffs();
		try {
			if (!rules.isEmpty()) {
				// 显示所有的签章区域
				String userName = jcSignUser.getUserName();
				// The length of the user name goes to BatchSignatureObj next to the prompt text;
				// it is 0 when the name is null.
				int nameLength = 0;
				if (userName != null) {
					nameLength = userName.length();
				}
				String nameStr = makeSignNameStr(userName);
				LogUtil.printLog(TAG, "JCSignApiNew", "nameStr = " + nameStr);
				// The cast holds because getRulesBySignoffs builds an ArrayList.
				BatchSignatureObj mBatchSignatureObj = new BatchSignatureObj(
						20, (ArrayList<SignRule>) rules, nameStr, 1, nameLength);
				// Every signature area gets the same fixed size, 75 wide and 65 high.
				mBatchSignatureObj.single_height = 65f;
				mBatchSignatureObj.single_width = 75f;
				mBatchSignatureObj.IsTSS = false;
				mBatchSignatureObj.Signer = new Signer(userName, jcSignUser.getUserId());
				mApi.addBatchSignatureObj(mBatchSignatureObj);

				// 设置模板
				String digestContent = jcValue.getExecTask().getJcInstanceId();
				// A template is added for every signoff, including those the user cannot sign, so
				// the template count equals the signoff count. saveSignatureResult needs this when
				// it matches entries to signoffs.
				if (digestContent != null && signoffs != null && signoffs.size() > 0) {
					TemplateList templates = new TemplateList();
					int size = signoffs.size();
					for (int i = 0; i < size; i++) {
						byte[] digestContentBytes = digestContent.getBytes();
						if (digestContentBytes != null) {
							LogUtil.printLog(TAG, "init",
									"signTempId = " + mCardId);
							templates.addTemplate(new Template(
									10, digestContentBytes, mCardId));
						}
					}
					mApi.setTemplates(templates);
					mApi.commit();
				}
			}
		} catch (Exception e) {
			Log.w("Exception", e);
		}

	}
	
	/**
	 * Returns null when the value has no signoffs. Otherwise it returns one keyword rule, in
	 * signoff order, for each signoff whose canSign is true, and the signature overlaps the
	 * keyword it matches.
	 */
	private List<SignRule> getRulesBySignoffs() {
		List<SignRule> list = null;
		List<JCValueSignOff> signoffs = jcValue.getSignOffs();
		if (signoffs != null && !signoffs.isEmpty()) {
			list = new ArrayList<SignRule>();
			int size = signoffs.size();
			for (int i = 0; i < size; i++) {
				JCValueSignOff signoff = signoffs.get(i);
				if(signoff.canSign()){
					SignRule rule = SignRule
							.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
					// A signoff whose level and user status have no pairing gets "" as its
					// keyword, and its rule is still added.
					String signName = makeSignName(signoff);
					LogUtil.printLog(TAG, "getRulesBySignoffs", "signName = "+signName);
						rule.setKWRule(new SignRule.KWRule(signName,
								SignRule.KWRule.SigAlignMethod.overlap, 0));
						list.add(rule);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns null if the signoff or user is null; the check level and user status must not be
	 * null. Example with id "S1": status "MECH" gives "S1_A" at any level, level "B" with "INSP"
	 * gives "S1_B", and level "C" with "VERF" gives "S1_C". Any other pairing, such as level "A"
	 * with "INSP", gives "".
	 */
	public String makeSignName(JCValueSignOff signoff) {
		String signName = null;
		if (signoff == null || jcSignUser == null) {
			return signName;
		}
		String checkLevel = signoff.getCkLevel();
		String signId = signoff.getId();
		String userStatus = jcSignUser.getUserStatus();
		signName = "";
		if(checkLevel.equals("A")){
			if(userStatus.equals("MECH")){//操作人员
				signName = signId+"_A";
			}
		}else if(checkLevel.equals("B")){
			if(userStatus.equals("MECH")){//操作人员
				signName = signId+"_A";
			}else if(userStatus.equals("INSP")){//检验人员
				signName = signId+"_B";
			}
		}else if(checkLevel.equals("C")){
			if(userStatus.equals("MECH")){//操作人员
				signName = signId+"_A";
			}else if(userStatus.equals("VERF")){//校验人
				signName = signId+"_C";
			}
		}
		return signName;
	}
	/**
	 * A null name becomes "", so the prompt is then just the two resource strings joined. The
	 * resources are looked up by name through EUExUtil.
	 */
	private String makeSignNameStr(String userName) {
		if (userName == null) {
			userName = "";
		}

		return makeSignNameStr(EUExUtil
				.getResStringID("plugin_uex_ljmc_please"), userName, EUExUtil
				.getResStringID("plugin_uex_ljmc_sign"));
	}
	/**
	 * Builds the prompt from the first string resource, then the user text, then the second
	 * resource.
	 */
	public String makeSignNameStr(int preStringId, String user,
			int postStringId) {
		return mContext.getString(preStringId) + user
				+ mContext.getString(postStringId);
	}
	 
	/**
	 * Builds signId-letter-userId-millis.en, where the letter is A, B or C for status MECH, INSP
	 * or VERF, and the check level otherwise. Example: id "S1", status "INSP", user "u7" and time
	 * 1234 give "S1-B-u7-1234.en". The millisecond time keeps apart the names of saves made at
	 * different moments.
	 */
	private String getSignSaveName(JCValueSignOff signoff) {
		String signName = null;
		String userStatus = "";
		if(jcSignUser!=null){
			userStatus = jcSignUser.getUserStatus();
		}
		if (signoff == null|| signoff==null) {
			return signName;
		}
		String signId = signoff.getId();
		String checkLevel = signoff.getCkLevel();
		String userId = jcSignUser.getUserId();
		String time = String.valueOf(System.currentTimeMillis());
		String lastSign = checkLevel;
		if (userStatus.equals("MECH")) {// 操作人员
			lastSign = "A";
		} else if (userStatus.equals("INSP")) {// 检验人员
			lastSign = "B";
		} else if (userStatus.equals("VERF")) {// 校验人
			lastSign = "C";
		}
		String lastName = signId + "-" + lastSign + "-" + userId + "-" + time + ".en";
		return lastName;
	}
	public JCValue getJCSign() {
		return jcValue;
	}
	public JCSignUser getJCSignUser() {
		return jcSignUser;
	}
	
    /**
     * The card id from the constructor, used as the id of every template in init.
     */
    private String mCardId;
    public String getCardId(){
    	return mCardId;
    }
}
