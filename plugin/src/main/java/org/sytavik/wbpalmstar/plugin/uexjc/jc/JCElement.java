/*
 * Describes a child element to add during an update: its name, text content, uid and attribute
 * list. All fields start null and are set through setters.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import java.util.List;

/**
 * 更新时添加的子元素
 */
public class JCElement {
    private String name;
    private String text;
    private String uid;
    /**
     * Null until setAtts is called, so readers must handle a missing list.
     */
    private List<JCAttr> atts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<JCAttr> getAtts() {
        return atts;
    }

    public void setAtts(List<JCAttr> atts) {
        this.atts = atts;
    }
}
