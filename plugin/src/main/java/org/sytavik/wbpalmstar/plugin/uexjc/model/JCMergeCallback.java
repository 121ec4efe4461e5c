/*
 * Carries the result of a merge for one jcId: a status string, a list of conflicts, the from and
 * to users, a zip path, a path and a sapId. It is a plain holder with getters and setters and no
 * checks, and every field is null until set.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCMergeCallback {
    private String jcId;
    private String mergeStatus;
    /**
     * Null rather than empty until setConflictList is called.
     */
    private List<String> conflictList;
    private String fromUser;
    private String toUser;
    private String zipPath;
    private String path;
    private String sapId;

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public String getMergeStatus() {
        return mergeStatus;
    }

    public void setMergeStatus(String mergeStatus) {
        this.mergeStatus = mergeStatus;
    }

    public List<String> getConflictList() {
        return conflictList;
    }

    public void setConflictList(List<String> conflictList) {
        this.conflictList = conflictList;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }
}
