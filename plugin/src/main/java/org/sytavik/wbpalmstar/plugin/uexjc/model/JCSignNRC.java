/*
 * Holds one signing request for a user and project: user id and name, project id, a sign number,
 * and a list of entries. Each JCSignNRCItem pairs a signId with an original text and a ciphertext.
 * The class stores them as given and does no signing itself.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCSignNRC {
    private String userId;
    private String userName;
    private String projectId;
    private String signNo;
    /**
     * Null until setData is called.
     */
    private List<JCSignNRCItem> data;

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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public List<JCSignNRCItem> getData() {
        return data;
    }

    public void setData(List<JCSignNRCItem> data) {
        this.data = data;
    }

    public static class JCSignNRCItem {
        /**
         * The per-entry fields mirror the single-entry JCSignText, minus the user and project
         * fields that are shared at this level.
         */
        private String signId;
        private String originalText;
        private String ciphertext;

        public String getSignId() {
            return signId;
        }

        public void setSignId(String signId) {
            this.signId = signId;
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
}
