/*
 * Holds a reset flag kept as a string and a JCParamCapsule. The UpdateString accessors read and
 * write that capsule, not a string.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import org.sytavik.wbpalmstar.plugin.uexjc.jc.JCParamCapsule;

public class JCUpdate {
    private String isReset;
    private JCParamCapsule jcParamCapsule;
    
    
    public String getIsReset() {
        return isReset;
    }
    public void setIsReset(String isReset) {
        this.isReset = isReset;
    }
    public JCParamCapsule getUpdateString() {
        return jcParamCapsule;
    }
    public void setUpdateString(JCParamCapsule updateString) {
        this.jcParamCapsule = updateString;
    }
    
    
}
