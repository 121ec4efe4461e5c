/*
 * Request payload holding an int style version and a list of string ids; the list is stored and
 * returned as the same reference.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCRequestEntity {
    private int styleVer;
    private List<String> sapID;
    public int getStyleVer() {
        return styleVer;
    }
    public void setStyleVer(int styleVer) {
        this.styleVer = styleVer;
    }
    public List<String> getSapID() {
        return sapID;
    }
    public void setSapID(List<String> sapID) {
        this.sapID = sapID;
    }

}
