/* Part of the signature-pad SDK stand-in (an outside SDK that is not served): where a signature goes. */
package cn.org.bjca.anysign.android.R2.api;

public class SignRule {

    public enum SignRuleType { TYPE_KEY_WORD }

    final SignRuleType type;
    KWRule kwRule;

    private SignRule(SignRuleType type) {
        this.type = type;
    }

    public static SignRule getInstance(SignRuleType type) {
        return new SignRule(type);
    }

    public void setKWRule(KWRule rule) {
        kwRule = rule;
    }

    /** A signature placed at a keyword of the signed text. */
    public static class KWRule {

        public enum SigAlignMethod { overlap }

        final String keyword;
        final SigAlignMethod alignMethod;
        final int offset;

        public KWRule(String keyword, SigAlignMethod alignMethod, int offset) {
            this(keyword, alignMethod, offset, 1, 1);
        }

        public KWRule(String keyword, SigAlignMethod alignMethod, int offset, int page, int count) {
            this.keyword = keyword;
            this.alignMethod = alignMethod;
            this.offset = offset;
        }
    }
}
