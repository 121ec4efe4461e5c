/*
 * Carries three id and name pairs, under the prefixes mech, insp and verify. Each pair is set and
 * read through plain getters and setters with no checks, so any of the six may be null. toString
 * lists all six fields in declaration order.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

public class JCSignResult {
    private String mechId;
    private String mechName;
    private String inspId;
    private String inspName;
    private String verifyId;
    private String verifyName;

    public String getMechId() {
        return mechId;
    }

    public void setMechId(String mechId) {
        this.mechId = mechId;
    }

    public String getMechName() {
        return mechName;
    }

    public void setMechName(String mechName) {
        this.mechName = mechName;
    }

    public String getInspId() {
        return inspId;
    }

    public void setInspId(String inspId) {
        this.inspId = inspId;
    }

    public String getInspName() {
        return inspName;
    }

    public void setInspName(String inspName) {
        this.inspName = inspName;
    }

    public String getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getVerifyName() {
        return verifyName;
    }

    public void setVerifyName(String verifyName) {
        this.verifyName = verifyName;
    }

    @Override
    public String toString() {
        // String concatenation turns an unset field into the text null rather than throwing, so a
        // half-filled result can still be printed.
        return "JCSignResult [mechId=" + mechId + ", mechName=" + mechName + ", inspId=" + inspId
                + ", inspName=" + inspName + ", verifyId=" + verifyId + ", verifyName=" + verifyName + "]";
    }
}
