/*
 * Carries a list of signoff items and three pack strings, filled through setters named after
 * snake-case fields and read back through getters. Nothing is checked or copied, so
 * getJcSignoffItems returns the very list passed to setItems.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import java.util.List;

public class JCSignoffCapsule {

    private List<JCSignoffItem> mJcSignoffItems;
    private String              mPackA;
    private String              mPackB;
    private String              mPackC;

    public void setOrginal_txt(String orginal_txt) {
    }

    public void setPack_A(String pack_A) {
        mPackA = pack_A;
    }

    public void setPack_B(String b) {
        mPackB = b;
    }

    public void setPack_C(String c) {
        mPackC = c;
    }

    public void setItems(List<JCSignoffItem> itemList) {
        mJcSignoffItems = itemList;
    }

    public List<JCSignoffItem> getJcSignoffItems() {
        return mJcSignoffItems;
    }

    public String getPackA() {
        return mPackA;
    }

    public String getPackB() {
        return mPackB;
    }

    public String getPackC() {
        return mPackC;
    }
}
