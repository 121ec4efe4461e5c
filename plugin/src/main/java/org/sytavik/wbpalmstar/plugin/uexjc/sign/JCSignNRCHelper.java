/*
 * Signs a list of NRC items in one batch for one signer. There is one keyword rule per item, keyed
 * by the item's sign id, and one template per item holding its original text under the shared sign
 * number. After the dialog, getSignData copies each returned ciphertext into the item at the same
 * index. EUExUtil.init runs before makeSignNameStr, which looks up string resources through
 * EUExUtil.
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
import org.sytavik.wbpalmstar.plugin.uexjc.model.JCSignNRC;

public class JCSignNRCHelper {

    private Context mContext;
    public JCSignNRC data;
    /**
     * getSignData writes ciphertexts into these item objects and returns this list.
     */
    private List<JCSignNRC.JCSignNRCItem> mSignNRCItems;
    private SignatureAPI mApi;//电子签章组件
    /**
     * This is still null while init runs from the constructor, so a listener takes effect only
     * through setOnSignatureResultListener.
     */
    private OnSignatureResultListener mOnSignatureResultListener;

    public JCSignNRCHelper(Context context, JCSignNRC data) {
        this.mContext = context;
        this.data = data;
        init();
    }

    /**
     * When the item list is null, the API is created but nothing is added or committed. Rules and
     * templates are added in item order, so result i maps back to item i. A null original text
     * throws a RuntimeException, which is logged, and the API is then left without a commit.
     */
    private void init() {
        EUExUtil.init(mContext);
        String signUserId = data.getUserId();
        String signUserName = data.getUserName();
        String projectName = data.getProjectId();
        String signNo = data.getSignNo();
        mSignNRCItems = data.getData();
        if (mApi == null) {
            mApi = new SignatureAPI(mContext, null, projectName);
        }
        int nameLength = 0;
        if (signUserName != null) {
            nameLength = signUserName.length();
        }
        String nameStr = makeSignNameStr(signUserName);
        List<SignRule> rules = new ArrayList<SignRule>();
        try {
            if (mSignNRCItems == null) {
                return;
            }
            int signNRCItemsSize = mSignNRCItems.size();
            for (int i = 0; i < signNRCItemsSize; i++) {
                JCSignNRC.JCSignNRCItem item = mSignNRCItems.get(i);
                SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
                String signName = item.getSignId();
                rule.setKWRule(new SignRule.KWRule(signName, SignRule.KWRule.SigAlignMethod.overlap,
                        0, 1, 1));
                rules.add(rule);
            }

            // The cast holds because rules was made as an ArrayList.
            BatchSignatureObj mBatchSignatureObj = new BatchSignatureObj(20, (ArrayList<SignRule>) rules, nameStr, 1,
                    nameLength);
            mBatchSignatureObj.single_height = 65f;
            mBatchSignatureObj.single_width = 75f;
            mBatchSignatureObj.IsTSS = false;
            mBatchSignatureObj.Signer = new Signer(signUserName, signUserId);
            mApi.addBatchSignatureObj(mBatchSignatureObj);
            TemplateList templates = new TemplateList();
            // Every template carries the same sign number; only the text differs from item to
            // item.
            for (int i = 0; i < signNRCItemsSize; i++) {
                JCSignNRC.JCSignNRCItem item = mSignNRCItems.get(i);
                String originalText = item.getOriginalText();
                templates.addTemplate(new Template(10, originalText.getBytes(), signNo));
            }

            mApi.setTemplates(templates);
            mApi.setOnSignatureResultListener(mOnSignatureResultListener);
            // commit comes last, after the batch object and templates are in place.
            mApi.commit();
        } catch (BadFormatException e) {
            e.printStackTrace();
        } catch (WrongContextIdException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.w("Exception", e);
        } catch (DataFormErrorException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses context number 20, as init does for BatchSignatureObj. Failures are only logged.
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

    public JCSignNRC getData() {
        return data;
    }

    /**
     * If the datagram is null, not a list, or its size does not match the item count, the items
     * are returned unchanged. An empty list returns null. Example: 3 items with results [c0, null,
     * c2] give items 0 and 2 their ciphertext, while item 1 keeps its earlier value. Caught
     * exceptions also return the items as they are.
     */
    public List<JCSignNRC.JCSignNRCItem> getSignData() {
        try {
            Object obj = mApi.getUploadDataGram();
            if (obj == null) {
                return mSignNRCItems;
            }
            if (obj instanceof List<?>) {
                List<?> list = (List<?>) obj;
                int size = list.size();
                if (size < 1) {
                    return null;
                }
                int signNRCItemsCount=0;
                if(mSignNRCItems!=null){
                    signNRCItemsCount=mSignNRCItems.size();
                }
                if(signNRCItemsCount<=0 || signNRCItemsCount!=size){
                    return mSignNRCItems;
                }

                for (int i = 0; i < size; i++) {
                    Object singleSignResult = list.get(i);
                    if(singleSignResult==null){
                        continue;
                    }
                    if(singleSignResult instanceof String){
                        JCSignNRC.JCSignNRCItem signNRCItem = mSignNRCItems.get(i);
                        String signResult=(String) singleSignResult;
                        signNRCItem.setCiphertext(signResult);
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
        return mSignNRCItems;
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
     * Stores the listener and hands it straight to the API; a null listener is passed on too.
     */
    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        mOnSignatureResultListener = listener;
        mApi.setOnSignatureResultListener(mOnSignatureResultListener);
    }

}
