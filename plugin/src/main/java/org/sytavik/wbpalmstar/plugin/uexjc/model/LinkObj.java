/*
 * Holds the link result for one SAP id. It has a revision string, status and message strings, and
 * a list of LinkItem entries. Each entry names a card instance, its jcId and newJcId, a type and
 * an operator. All accessors read or write fields directly.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class LinkObj {

    /**
     * These are integer constants, while linkStatus is stored as a String; this class never
     * converts between the two.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = 0;

    private String sapId;
    private String zrevnr;

    private String linkStatus;
    private String linkMessage;

    /**
     * The list reference is kept exactly as given and is null until setJcIdList is called.
     */
    private List<LinkItem> jcIdList;

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public String getZrevnr() {
        return zrevnr;
    }

    public void setZrevnr(String zrevnr) {
        this.zrevnr = zrevnr;
    }

    public String getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(String linkStatus) {
        this.linkStatus = linkStatus;
    }

    public String getLinkMessage() {
        return linkMessage;
    }

    public void setLinkMessage(String linkMessage) {
        this.linkMessage = linkMessage;
    }

    public List<LinkItem> getJcIdList() {
        return jcIdList;
    }

    public void setJcIdList(List<LinkItem> jcIdList) {
        this.jcIdList = jcIdList;
    }

    /**
     * Declared static, so an item can be built on its own without an enclosing LinkObj instance.
     */
    public static class LinkItem {
        private String jcInstanceId;
        private String jcId;
        /**
         * Stored beside jcId, so one entry carries both ids for the same jcInstanceId.
         */
        private String newJcId;
        private String type;
        private String operator;

        public String getJcInstanceId() {
            return jcInstanceId;
        }

        public void setJcInstanceId(String jcInstanceId) {
            this.jcInstanceId = jcInstanceId;
        }

        public String getJcId() {
            return jcId;
        }

        public void setJcId(String jcId) {
            this.jcId = jcId;
        }

        public void setNewJcId(String newJcId) {
            this.newJcId = newJcId;
        }

        public String getNewJcId() {
            return newJcId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }
}
