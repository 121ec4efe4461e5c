/*
 * Base user record of id, name and password, with the three status strings that JCSign compares
 * user statuses against.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCUser {
    /**
     * JCValue compares against the literals "MECH", "INSP" and "VERF" directly, so changing these
     * values here would not change its behaviour.
     */
    public static final String USER_STATUS_MECH = "MECH";
    public static final String USER_STATUS_INSP = "INSP";
    public static final String USER_STATUS_VERF = "VERF";
    private String mUserId;
    private String mUserName;
    private String mPassword;


    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pwd) {
        this.mPassword = pwd;
    }

}
