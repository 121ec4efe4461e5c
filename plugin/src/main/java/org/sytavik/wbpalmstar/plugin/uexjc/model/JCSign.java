/*
 * Wraps one signature API session for one user and one set of signoffs. The constructor builds
 * keyword signing rules for the signoffs the user's status allows, registers one batch signature
 * object, adds one template per signoff made from the digest content, and commits. Callers then
 * attach a result listener and open the input dialog with showSignDialog. After signing,
 * saveSignatureResult writes each permitted signoff's datagram entry to a file and returns a map
 * from signoff id to saved file name. close resets the API, and batch id 20 ties the batch object
 * created in init to the dialog that showSignDialog opens.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.org.bjca.anysign.android.R2.api.BatchSignatureObj;
import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.SignRule;
import cn.org.bjca.anysign.android.R2.api.SignRule.KWRule;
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
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignData.Signoff;
import org.sytavik.wbpalmstar.plugin.uexjc.xml.Utils;

public class JCSign {
    private static final String SIGNOFF = "signoff";
    private static final String SIGN_SEPARATOR = "_";
    private static final String SIGN_TAG = "sign";
    private static final String SIGN_TYPE = "lmjc";
    private JCSignData mSignDataObj;
    private JCSignUser mSignUserInfo;
    /**
     * Created only inside init, and only when both user and sign data are non-null; every public
     * method checks it for null, so a half-built instance quietly does nothing.
     */
    private SignatureAPI mApi;
    private Context mContext;

    /**
     * init runs here, so the API is configured and, when possible, committed before the caller can
     * attach a listener.
     */
    public JCSign(Context context, JCSignUser user, JCSignData signDataObj) {
        mContext = context;
        mSignUserInfo = user;
        mSignDataObj = signDataObj;
        init();
    }

    private void init() {
        // Without user or data no API exists; showSignDialog, close and the listener setter then
        // do nothing, and saveSignatureResult returns null.
        if (mSignUserInfo == null || mSignDataObj == null) {
            return;
        }
        if (mApi == null) {
            mApi = new SignatureAPI(mContext, null, mSignUserInfo.getProjectName());
        }
        List<Signoff> signoffs = mSignDataObj.getSignOffs();
        List<SignRule> rules = getRulesBySignoffs(mSignUserInfo, signoffs);
        try {
            // With no signoff this user may sign, the API stays created but gets no batch object,
            // no templates and no commit.
            if (rules.isEmpty()) {
                return;
            }
            String userName = mSignUserInfo.getUserName();
            // A null user name gives length 0 here and an empty name inside the prompt text built
            // by makeSignNameStr.
            int nameLength = userName != null ? userName.length() : 0;
            String nameStr = makeSignNameStr(userName);
            // Batch id 20 must match the id passed to showInputDialog in showSignDialog; the cast
            // holds because getRulesBySignoffs builds an ArrayList.
            BatchSignatureObj mBatchSignatureObj = new BatchSignatureObj(20, (java.util.ArrayList<SignRule>) rules,
                    nameStr, 1, nameLength);
            mBatchSignatureObj.Signer = new Signer(userName, mSignUserInfo.getUserId());
            mApi.addBatchSignatureObj(mBatchSignatureObj);
            String digestContent = mSignDataObj.getDigestContent();
            // Templates and commit happen only when digest content and signoffs both exist;
            // otherwise the batch object is added but commit is never called.
            if (digestContent != null && signoffs != null && signoffs.size() > 0) {
                TemplateList templates = new TemplateList();
                int size = signoffs.size();
                // Adds one template per signoff, each from the same digest bytes and card id, so
                // three signoffs give three identical templates. saveSignatureResult later accepts
                // a datagram list only when its size equals the signoff count.
                for (int i = 0; i < size; i++) {
                    // getBytes uses the platform default charset.
                    byte[] dataBytes = digestContent.getBytes();
                    if (dataBytes == null) {
                        continue;
                    }
                    Template template = new Template(10, dataBytes, mSignDataObj.getCardId());
                    templates.addTemplate(template);
                }
                mApi.setTemplates(templates);
                mApi.commit();
            }
        } catch (Exception e) {
            // Any failure is only logged; the object keeps whatever API state was reached before
            // the exception.
            e.printStackTrace();
        }
    }


    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        if (listener != null && mApi != null) {
            mApi.setOnSignatureResultListener(listener);
        }
    }

    public void showSignDialog() {
        try {
            if (mApi != null) {
                // Shows the input for batch 20, the id registered in init.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (mApi != null) {
            mApi.reset();
        }
    }

    /**
     * A null name becomes empty, giving the "please" resource text directly followed by the "sign"
     * resource text.
     */
    private String makeSignNameStr(String name) {
        if (name == null) {
            name = "";
        }
        return makeSignNameStr(EUExUtil.getResStringID("plugin_uex_ljmc_please"), name,
                EUExUtil.getResStringID("plugin_uex_ljmc_sign"));
    }

    /**
     * Returns null for a null or empty signoff list or a null user; otherwise it returns a list,
     * possibly empty, in signoff order. Status MECH allows every signoff, INSP only check level
     * "B", VERF only "C", and any other status none.
     */
    private List<SignRule> getRulesBySignoffs(JCSignUser obj, List<Signoff> signoffs) {
        List<SignRule> list = null;
        if (signoffs == null || signoffs.isEmpty() || obj == null) {
            return list;
        }
        list = new ArrayList<>();
        int size = signoffs.size();
        for (int i = 0; i < size; i++) {
            boolean canSign = false;
            Signoff signoff = signoffs.get(i);
            if (obj.getUserStatus().equals(JCUser.USER_STATUS_MECH)) {
                // 工人
                canSign = true;
            } else if (obj.getUserStatus().equals(JCUser.USER_STATUS_INSP)){
                // 检验
                if (signoff.getCkLevel().equals(JCSignData.USER_CK_LEVEL_WORKER_INSPECTION)) {
                    canSign = true;
                }
            } else if (obj.getUserStatus().equals(JCUser.USER_STATUS_VERF)){
                // 审核
                if (signoff.getCkLevel().equals(JCSignData.USER_CK_LEVEL_WORKER_CHECKER)) {
                    canSign = true;
                }
            }
            if (canSign) {
                // Each allowed signoff gets a keyword rule whose keyword is its sign name, so
                // signoff id "7" gives keyword "lmjc_signsignoff_7", with overlap alignment and 0
                // as the last argument.
                SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
                String signName = makeSignName(signoff.getSignoffId());
                KWRule kw = new KWRule(signName, SignRule.KWRule.SigAlignMethod.overlap, 0);
                rule.setKWRule(kw);
                list.add(rule);
            }
        }
        return list;
    }

    /**
     * Builds the keyword text from the fixed constants and the given id; a null or empty id gives
     * null.
     */
    public static String makeSignName(String stepId) {
        return makeSignName(SIGN_TYPE, SIGN_TAG, SIGNOFF, stepId);
    }

    /**
     * Returns null if any part is empty. Otherwise it joins type, separator, tag plus step,
     * separator and id, so ("lmjc", "sign", "signoff", "7") gives "lmjc_signsignoff_7".
     */
    private static String makeSignName(String type, String signTag, String step, String stepId) {
        String signName = null;
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(signTag) && !TextUtils.isEmpty(step)
                && !TextUtils.isEmpty(stepId)) {
            StringBuffer buf = new StringBuffer();
            buf.append(type).append(SIGN_SEPARATOR);
            buf.append(signTag).append(step).append(SIGN_SEPARATOR);
            buf.append(stepId);
            signName = buf.toString();
        }
        return signName;
    }

    /**
     * Needs mContext; each int is a string resource id looked up through the context.
     */
    public String makeSignNameStr(int resPlease, String userName, int resSign) {
        return mContext.getString(resPlease) + userName + mContext.getString(resSign);
    }


    /**
     * Returns null when the API is missing, no datagram exists, the datagram is not a List, the
     * list is empty, its size differs from the signoff count, or one of the three caught
     * exceptions occurs. Otherwise list entries are matched to signoffs by index, and each String
     * entry whose signoff passes canSign is written to dir and mapped from signoff id to file
     * name.
     */
    public Map<String, String> saveSignatureResult(String dir, int dataType, Bitmap bmp) {
        if (mApi != null) {
            try {
                Object signResult = mApi.getUploadDataGram();
                if (signResult == null) {
                    return null;
                }
                if (signResult instanceof List<?>) {
                    List<?> list = (List<?>) signResult;
                    int size = list.size();
                    List<Signoff> signoffs = mSignDataObj.getSignOffs();
                    int signoffsSize = 0;
                    if (signoffs != null) {
                        signoffsSize = signoffs.size();
                    }
                    if (size <= 0 || size != signoffsSize) {
                        return null;
                    }
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        Signoff signoff = signoffs.get(i);
                        // Uses canSign, which also weighs the half and supp flags, so the signoffs
                        // saved here can differ from those given rules in init.
                        boolean canSign = canSign(mSignUserInfo.getUserStatus(), signoff.getCkLevel(),
                                mSignDataObj.isSupp(), mSignDataObj.isHalf(), mSignDataObj.isReset());
                        if (!canSign) {
                            continue;
                        }
                        String saveName = getSignSaveName(mSignUserInfo, signoff);
                        // The file name carries the current time in milliseconds, so a second save
                        // of the same signoff produces a new file rather than the same name.
                        String savePath = dir + File.separator + saveName;
                        Object item = list.get(i);
                        if (item instanceof String) {
                            String signData = (String) item;
                            // Non-String entries are skipped and leave no map key; String entries
                            // are written as default-charset bytes.
                            Utils.writeFileByPath(savePath, signData.getBytes());
                            map.put(signoff.getSignoffId(), saveName);
                        }
                    }
                    return map;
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
     * A null status or empty check level gives false. With isHalf and isSupp, only VERF at level
     * "C" passes. With isHalf alone, MECH passes at any level and INSP at "B", while VERF never
     * passes. Without isHalf it matches getRulesBySignoffs. isReset does not affect the result.
     */
    private boolean canSign(String userstatus, String ckLevel, boolean isSupp,
                            boolean isHalf, boolean isReset) {
        boolean result = false;
        if (userstatus == null || TextUtils.isEmpty(ckLevel)) {
            return false;
        }
        if (isHalf) {
            if (isSupp) {
                if (ckLevel.equals(JCSignData.USER_CK_LEVEL_WORKER_CHECKER)
                        && userstatus.equals(JCUser.USER_STATUS_VERF)) {
                    result = true;
                }
            } else {
                if (userstatus.equals(JCUser.USER_STATUS_MECH)) {
                    // 工人
                    result = true;
                } else if (userstatus.equals(JCUser.USER_STATUS_INSP)) {
                    if (ckLevel.equals(JCSignData.USER_CK_LEVEL_WORKER_INSPECTION)) {
                        result = true;
                    }
                }
            }
        } else {
            if (userstatus.equals(JCUser.USER_STATUS_MECH)) {
                // 工人
                result = true;
            } else if (userstatus.equals(JCUser.USER_STATUS_INSP)) {
                // 检验
                if (ckLevel.equals(JCSignData.USER_CK_LEVEL_WORKER_INSPECTION)) {
                    result = true;
                }
            } else if (userstatus.equals(JCUser.USER_STATUS_VERF)) {
                // 审核
                if (ckLevel.equals(JCSignData.USER_CK_LEVEL_WORKER_CHECKER)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Joins signoff id, check level, user id and current milliseconds with "-" and appends
     * ".en.tmp", so ("7", "B", "u1", 12345) gives "7-B-u1-12345.en.tmp"; a null signoff gives
     * null.
     */
    private String getSignSaveName(JCSignUser obj, Signoff signoff) {
        String saveName = null;
        if (signoff == null) {
            return saveName;
        }
        String signoffId = signoff.getSignoffId();
        String ckLevel = signoff.getCkLevel();
        String userId = obj.getUserId();
        String time = String.valueOf(System.currentTimeMillis());
        saveName = signoffId + "-" + ckLevel + "-" + userId + "-" + time + ".en.tmp";
        return saveName;
    }

    public JCSignData getSignData() {
        return mSignDataObj;
    }

    public JCSignUser getJCSignUser() {
        return mSignUserInfo;
    }

}
