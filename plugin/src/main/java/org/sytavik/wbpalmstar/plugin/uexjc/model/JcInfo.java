/*
 * Describes one card through five strings: an SAP id, card number, instance id and two source
 * strings. All are held behind plain accessors with no checks.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JcInfo {

    private String sapid;
    private String jcNo;
    private String jcInstanceId;// T卡实例id,用于查询签署、检验值、T卡pdf地址
    private String jcSrc;
    private String pdfSrc;

    public String getSapid() {
        return sapid;
    }

    public void setSapid(String sapid) {
        this.sapid = sapid;
    }

    public String getJcNo() {
        return jcNo;
    }

    public void setJcNo(String jcNo) {
        this.jcNo = jcNo;
    }

    public String getJcSrc() {
        return jcSrc;
    }

    public void setJcSrc(String jcSrc) {
        this.jcSrc = jcSrc;
    }

    public String getPdfSrc() {
        return pdfSrc;
    }

    public void setPdfSrc(String pdfSrc) {
        this.pdfSrc = pdfSrc;
    }

    /**
     * The parameter is named instanceId, but it writes jcInstanceId, the same field that
     * getJcInstanceId returns.
     */
    public void setJcInstanceId(String instanceId) {
        jcInstanceId = instanceId;
    }

    public String getJcInstanceId() {
        return jcInstanceId;
    }
}
