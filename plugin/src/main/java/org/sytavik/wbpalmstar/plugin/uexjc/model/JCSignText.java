/*
 * Holds a single signed text with all its context in one object: project, user id and name,
 * signId, signNo, the original text and its ciphertext. It is the flat, one-entry form of the data
 * that JCSignNRC groups under shared user and project fields. Values are stored as given, and no
 * check links the ciphertext to the text.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCSignText {
    private String projectId;
    private String userId;
    private String userName;
    private String signId;
    private String signNo;
    private String originalText;
    private String ciphertext;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }
}
