/*
 * Describes one sign-off by its id, its ck_level text and a canSign flag. The flag is false until
 * setCanSign is called, and its getter is named canSign.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

public class JCSignoff {
    private String id;
    private String ck_level;
    private boolean canSign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCk_level() {
        return ck_level;
    }

    public void setCk_level(String ck_level) {
        this.ck_level = ck_level;
    }

    public boolean canSign() {
        return canSign;
    }

    public void setCanSign(boolean canSign) {
        this.canSign = canSign;
    }
}
