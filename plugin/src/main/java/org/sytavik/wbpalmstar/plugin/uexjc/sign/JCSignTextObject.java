/*
 * Signs one text for one signer: a single keyword rule on the sign id and a single template of the
 * original text under the sign number. getSignData then reads the first returned entry into the
 * JCSignText as its ciphertext. The listener and commit calls sit outside the try in init, so they
 * still run when building the batch or template throws.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import android.content.Context;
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
import cn.org.bjca.anysign.android.R2.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R2.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.WrongContextIdException;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignText;

public class JCSignTextObject {

    private Context mContext;
    private JCSignText mJcSignText;
    private SignatureAPI mApi;//电子签章组件

    private OnSignatureResultListener mOnSignatureResultListener;

    public JCSignTextObject(Context context, JCSignText data) {
        this.mContext = context;
        this.mJcSignText = data;
        init();
    }

    /**
     * The listener field is still null during construction; only setOnSignatureResultListener
     * installs a real one.
     */
    private void init() {
        EUExUtil.init(mContext);
        if (mApi == null) {
            mApi = new SignatureAPI(mContext, null, mJcSignText.getProjectId());
        }
        String signUserName = mJcSignText.getUserName();
        int nameLength = 0;
        if (signUserName != null) {
            nameLength = signUserName.length();
        }
        String nameStr = makeSignNameStr(signUserName);
        List<SignRule> rules = new ArrayList<SignRule>();
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        String signName = mJcSignText.getSignId();
        rule.setKWRule(new SignRule.KWRule(signName, SignRule.KWRule.SigAlignMethod.overlap, 0, 1, 1));
        rules.add(rule);
        try {

            BatchSignatureObj mBatchSignatureObj = new BatchSignatureObj(20, (ArrayList<SignRule>) rules, nameStr, 1,
                    nameLength);
            mBatchSignatureObj.single_height = 65f;
            mBatchSignatureObj.single_width = 75f;
            mBatchSignatureObj.IsTSS = false;
            mBatchSignatureObj.Signer = new Signer(signUserName, mJcSignText.getUserId());
            mApi.addBatchSignatureObj(mBatchSignatureObj);
            String originalText = mJcSignText.getOriginalText();
            TemplateList templates = new TemplateList();
            // A null original text throws a RuntimeException here, which is logged, and the
            // template list is then never set.
            templates.addTemplate(new Template(10, originalText.getBytes(), mJcSignText.getSignNo()));
            mApi.setTemplates(templates);
        } catch (BadFormatException e) {
            e.printStackTrace();
        } catch (WrongContextIdException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.w("Exception", e);
        } catch (DataFormErrorException e) {
            e.printStackTrace();
        }
        // Runs whether or not the try block finished.
        mApi.setOnSignatureResultListener(mOnSignatureResultListener);
        mApi.commit();
    }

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
     * Returns null only when the datagram is an empty list; in every other case it returns
     * mJcSignText. The ciphertext is set only when the first entry is a String, and any later
     * entries are ignored.
     */
    public JCSignText getSignData() {
        try {
            Object obj = mApi.getUploadDataGram();
            if (obj != null) {
                if (obj instanceof List<?>) {
                    List<?> list = (List<?>) obj;
                    if (list.size() < 1) {
                        return null;
                    }
                    Object data = list.get(0);
                    if (data == null) {
                        return mJcSignText;
                    }
                    if (data instanceof String) {
                        mJcSignText.setCiphertext((String) data);
                    }

                }
            }
        } catch (SignatureNotGeneratedException e) {
            e.printStackTrace();
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        } catch (BadFormatException e) {
            e.printStackTrace();
        }
        return mJcSignText;
    }

    private String makeSignNameStr(String userName) {
        if (userName == null) {
            userName = "";
        }

        return makeSignNameStr(EUExUtil
                .getResStringID("plugin_uex_ljmc_please"), userName, EUExUtil
                .getResStringID("plugin_uex_ljmc_sign"));
    }

    public String makeSignNameStr(int preStringId, String user,
            int postStringId) {
        return mContext.getString(preStringId) + user
                + mContext.getString(postStringId);
    }

    /**
     * Stores the listener and passes it to the API, replacing the null installed in init.
     */
    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        mOnSignatureResultListener = listener;
        mApi.setOnSignatureResultListener(mOnSignatureResultListener);
    }

}
