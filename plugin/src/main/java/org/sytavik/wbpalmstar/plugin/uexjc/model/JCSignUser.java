/*
 * Adds to the base user a project name, which JCSign passes to the signature API, and a status
 * string compared against JCUser's MECH, INSP and VERF constants.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCSignUser extends JCUser {
    private String mProjectName;
    private String mUserStatus;

    public void setProjectName(String projectName) {
        mProjectName = projectName;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public void setUserStatus(String status) {
        mUserStatus = status;
    }

    public String getUserStatus() {
        return mUserStatus;
    }

}
