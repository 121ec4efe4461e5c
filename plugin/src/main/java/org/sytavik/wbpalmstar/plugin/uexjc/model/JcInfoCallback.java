/*
 * Holds a card number, card instance id and SAP id as three independent strings with direct
 * accessors and no checks.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JcInfoCallback {
    private String jcNo;
    private String jcInstanceId;
    private String sapid;

    public String getSapid() {
        return sapid;
    }

    public void setSapid(String sapid) {
        this.sapid = sapid;
    }

    public String getJcInstanceId() {
        return jcInstanceId;
    }

    public void setJcInstanceId(String jcInstanceId) {
        this.jcInstanceId = jcInstanceId;
    }

    public String getJcNo() {
        return jcNo;
    }

    public void setJcNo(String jcNo) {
        this.jcNo = jcNo;
    }
}
