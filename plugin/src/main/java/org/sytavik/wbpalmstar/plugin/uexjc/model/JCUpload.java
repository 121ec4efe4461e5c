/*
 * Carries a user id and a list of JCId entries, each pairing a jcId with a path and a sapId; it
 * holds no logic beyond its accessors.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCUpload {
    private String userId;
    private List<JCId> jcIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<JCId> getJcIds() {
        return jcIds;
    }

    public void setJcIds(List<JCId> jcIds) {
        this.jcIds = jcIds;
    }

    /**
     * One entry per item in the list, holding its id, path and sapId.
     */
    public static class JCId {
        private String jcId;
        private String jcPath;
        private String sapId;

        public String getJcId() {
            return jcId;
        }

        public void setJcId(String jcId) {
            this.jcId = jcId;
        }

        public String getJcPath() {
            return jcPath;
        }

        public void setJcPath(String jcPath) {
            this.jcPath = jcPath;
        }

        public void setSapId(String sapId){
            this.sapId = sapId;
        }
        public String getSapId(){
            return this.sapId;
        }
    }
}
