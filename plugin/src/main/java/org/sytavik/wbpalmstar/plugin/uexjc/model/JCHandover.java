/*
 * Holds a handover request: a user id, a path, and a list of items, each pairing a jcId with a
 * status string. The nested item class is static, so it can be built without an outer instance.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCHandover {
    private String userId;
    private String path;
    private List<JCHandoverItem> jcTask;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<JCHandoverItem> getJcTask() {
        return jcTask;
    }

    public void setJcTask(List<JCHandoverItem> jcTask) {
        this.jcTask = jcTask;
    }

    public static class JCHandoverItem {
        private String jcId;
        /**
         * Status is kept as a string here, unlike the int status in JCTask and JCInstance.
         */
        private String status;

        public String getJcId() {
            return jcId;
        }

        public void setJcId(String jcId) {
            this.jcId = jcId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
