/*
 * Holds a status number together with a jcId and a sapId. status reads 0 until set, and the
 * strings read null.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCInstance {
    private int status;
    private String jcId;
    private String sapId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }
}
