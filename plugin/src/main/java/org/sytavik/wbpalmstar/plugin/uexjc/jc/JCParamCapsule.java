/*
 * Wraps the list of JCItem update operations; the list is null until setItems is called.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import java.util.List;

public class JCParamCapsule {
    private List<JCItem> items;

    public List<JCItem> getItems() {
        return items;
    }

    public void setItems(List<JCItem> items) {
        this.items = items;
    }
}
