/*
 * Extends the reset payload with three more strings: a name, an id and a time. Each is set and
 * read without checks and stays null until set.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCResetCallIbackData extends JCResetData{

    private String mResetMechName;
    private String mResetMechId;
    private String mResetTime;


    public void setResetMechId(String resetMechId) {
        this.mResetMechId = resetMechId;
    }

    public void setResetMechName(String resetMechName) {
        this.mResetMechName = resetMechName;
    }

    public void setResetTime(String resetTime) {
        this.mResetTime = resetTime;
    }
    public String getResetMechName() {
        return mResetMechName;
    }

    public String getResetMechId() {
        return mResetMechId;
    }

    public String getResetTime() {
        return mResetTime;
    }
}
