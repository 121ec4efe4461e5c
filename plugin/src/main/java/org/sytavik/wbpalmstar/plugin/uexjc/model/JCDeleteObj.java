/*
 * Holds the outcome of deleting one card, identified by sapId and jcId, together with a status.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCDeleteObj {
    /**
     * status is held as a String, so comparing it with this int constant needs a conversion, such
     * as matching the text "1".
     */
    public static final int STATUS_DELETE_OK = 1;
    private String sapId;
    private String jcId;
    private String status;

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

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
