/* Part of the signature-pad SDK stand-in (an outside SDK that is not served): one signing batch. */
package cn.org.bjca.anysign.android.R2.api;

import java.util.ArrayList;

public class BatchSignatureObj {
    public float single_height;
    public float single_width;
    public boolean IsTSS;
    public Signer Signer;

    final int transactionType;
    final ArrayList<SignRule> rules;
    final String signerInfo;

    public BatchSignatureObj(int transactionType, ArrayList<SignRule> rules, String signerInfo,
            int signPositionRepeat, int allSignerCount) {
        this.transactionType = transactionType;
        this.rules = rules;
        this.signerInfo = signerInfo;
    }
}
