/*
 * Holds one signoff entry's user id, user name, key and pack, each stored as given through
 * snake-case setters; no getters are declared.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

public class JCSignoffItem {

    private Object mUserId;
    private String mUserName;
    private String mKey;
    private String mPack;
    private Object userId;

    public void setUser_id(String user_id) {
        mUserId = user_id;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setPack(String pack) {
        mPack = pack;
    }

    public void setUser_name(String name) {
        mUserName = name;
    }
}
