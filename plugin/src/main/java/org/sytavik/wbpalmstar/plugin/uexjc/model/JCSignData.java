/*
 * Holds the input for one signing session: the signoffs with their check levels, the digest
 * content and card id that JCSign turns into templates, and flags that JCSign's canSign reads when
 * choosing which signatures to save.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCSignData {
    /**
     * Typed Object but holding Strings; callers compare with ckLevel.equals(...), which matches by
     * string content.
     */
    public static final Object USER_CK_LEVEL_WORKER_CHECKER = "C";
    public static final Object USER_CK_LEVEL_WORKER_INSPECTION = "B";
    String mUpdateString;
    List<Signoff> mSignoffs;
    String mDigestContent;
    private String mCardId;
    /**
     * isSupp and isHalf change which signoffs JCSign saves; isReset is read there but does not
     * affect the outcome.
     */
    private boolean mIsSupp;
    private boolean mIsReset;
    private boolean mIsHalf;

    public JCSignData() {
    }

    public void setUpdateString(String updateString) {
        mUpdateString = updateString;
    }

    public void setSignoffs(List<Signoff> signoffs) {
        mSignoffs = signoffs;
    }

    public List<Signoff> getSignOffs() {
        return mSignoffs;
    }

    /**
     * A null list counts as zero signoffs.
     */
    public int getSignoffsSize() {
        return mSignoffs != null ? mSignoffs.size() : 0;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public String getUpdateString() {
        return mUpdateString;
    }

    public void setDigestContent(String digestContent) {
        mDigestContent = digestContent;
    }

    public String getDigestContent() {
        return mDigestContent;
    }

    public boolean isSupp() {
        return mIsSupp;
    }

    public void setSupp(boolean supp) {
        this.mIsSupp = supp;
    }

    public boolean isReset() {
        return mIsReset;
    }

    public void setReset(boolean isReset) {
        mIsReset = isReset;
    }

    public boolean isHalf() {
        return mIsHalf;
    }

    public void setHalf(boolean isHalf) {
        mIsHalf = isHalf;
    }


    /**
     * One signoff step: setId stores the id that getSignoffId returns, and the check level is
     * compared against "B" and "C".
     */
    public static class Signoff {
        String mSignoffId;
        String mCkLevel;

        public Signoff() {

        }

        public void setId(String id) {
            mSignoffId = id;
        }

        public void setCkLevel(String ckLevel) {
            mCkLevel = ckLevel;
        }

        public String getCkLevel() {
            return mCkLevel;
        }

        public String getSignoffId() {
            return mSignoffId;
        }
    }


}
