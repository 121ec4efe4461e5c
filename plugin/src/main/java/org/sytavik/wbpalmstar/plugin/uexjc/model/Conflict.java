/*
 * Plain data holder for one merge conflict: the user the record passes from and the user it passes
 * to, the job card and SAP identifiers, a path, an integer merge status with its message, and the
 * list of signature items in dispute. No setter checks or copies its argument, so setSignList
 * keeps the caller's own list and later changes to that list show through getSignList. toString
 * joins every field into one line for logging.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

// Merge conflict record of a job card, with its conflicting signatures.
public class Conflict {
    private String sapId;
    private String  fromUser;
    private String  toUser;
    private String  jcId;
    private String  path;
    /**
     * Defaults to 0 until setMergeStatus is called; nothing in this class gives meaning to any
     * particular value.
     */
    private int     mergeStatus;
    private String  mergeMessage;
    /**
     * Stays null until setSignList is called, and toString then prints signList=null.
     */
    private List<ConflictItem> signList;

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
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

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMergeStatus() {
        return mergeStatus;
    }

    public void setMergeStatus(int mergeStatus) {
        this.mergeStatus = mergeStatus;
    }

    public String getMergeMessage() {
        return mergeMessage;
    }

    public void setMergeMessage(String mergeMessage) {
        this.mergeMessage = mergeMessage;
    }

    public List<ConflictItem> getSignList() {
        return signList;
    }

    public void setSignList(List<ConflictItem> signList) {
        this.signList = signList;
    }

    /**
     * One signature in dispute, pairing its id with the selected user; it has no toString
     * override, so inside Conflict.toString each item prints as Object's default class name and
     * hash code.
     */
    public static class ConflictItem{
        private String signId;
        private String selectUser;

        public String getSignId() {
            return signId;
        }

        public void setSignId(String signId) {
            this.signId = signId;
        }

        public String getSelectUser() {
            return selectUser;
        }

        public void setSelectUser(String selectUser) {
            this.selectUser = selectUser;
        }
    }

    @Override
    public String toString() {
        // Unset strings appear as the word null inside the quotes, e.g. sapId='null', because
        // string concatenation turns null into that text.
        return "Conflict{" +
                "sapId='" + sapId + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", jcId='" + jcId + '\'' +
                ", path='" + path + '\'' +
                ", mergeStatus=" + mergeStatus +
                ", mergeMessage='" + mergeMessage + '\'' +
                ", signList=" + signList +
                '}';
    }
}
