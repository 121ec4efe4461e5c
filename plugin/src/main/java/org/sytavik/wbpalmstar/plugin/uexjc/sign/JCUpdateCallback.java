/*
 * Pairs a status with an isReset flag, both kept as strings. The constructor sets both at once,
 * and the setters can change either afterwards.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

public class JCUpdateCallback {
    public JCUpdateCallback(String status, String isReset) {
        this.status = status;
        this.isReset = isReset;
    }

    private String status;
    private String isReset;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsReset() {
        return isReset;
    }

    public void setIsReset(String isReset) {
        this.isReset = isReset;
    }
}
