/*
 * Holds the five strings that identify a card template: customer code, card number, fleet, card
 * type and inner version. Each is read and written directly through plain accessors with no
 * validation.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JcCardTemplate {

    private String customerCode;
    private String jcNo;
    private String fleet;
    private String jcType;
    /**
     * The inner version is kept as a string; nothing here parses or compares it.
     */
    private String jcInnerVer;

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getJcNo() {
        return jcNo;
    }

    public void setJcNo(String jcNo) {
        this.jcNo = jcNo;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    public String getJcType() {
        return jcType;
    }

    public void setJcType(String jcType) {
        this.jcType = jcType;
    }

    public String getJcInnerVer() {
        return jcInnerVer;
    }

    public void setJcInnerVer(String jcInnerVer) {
        this.jcInnerVer = jcInnerVer;
    }
}
