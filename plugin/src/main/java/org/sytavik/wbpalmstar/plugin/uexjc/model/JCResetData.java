/*
 * Reset payload of a string list plus five strings. Each setter keeps the value it is given, and
 * each getter returns it unchanged, null until set. The list is shared with the caller, not
 * copied, so later changes made through either reference are seen by both.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCResetData {
    private List<String> mKeys;
    private String mUpdateString;
    private String mSignoffUid;
    private String mLastMechId;
    private String mLastMechName;

    private String mCkLevel;

    /**
     * Stores the caller's list reference itself, so later edits to that list show up through
     * getKeys, and a null list is accepted.
     */
    public void setKeys(List<String> keys) {
        this.mKeys = keys;
    }

    public void setUpdateString(String updateString) {
        this.mUpdateString = updateString;
    }

    public void setSignoffUid(String signoffUid) {
        this.mSignoffUid = signoffUid;
    }

    public void setLastMechId(String lastMechId) {
        this.mLastMechId = lastMechId;
    }


    public void setLastMechName(String lastMechName) {
        this.mLastMechName = lastMechName;
    }

    public void setCkLevel(String ckLevel) {
        this.mCkLevel = ckLevel;
    }

    public List<String> getKeys() {
        return mKeys;
    }

    public String getUpdateString() {
        return mUpdateString;
    }

    public String getSignoffUid() {
        return mSignoffUid;
    }

    public String getLastMechId() {
        return mLastMechId;
    }

    public String getLastMechName() {
        return mLastMechName;
    }

    public String getCkLevel() {
        return mCkLevel;
    }
}
