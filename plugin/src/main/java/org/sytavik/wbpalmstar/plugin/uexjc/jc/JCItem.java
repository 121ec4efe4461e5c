/*
 * Carries one update operation: target id, parent id, name, value and an action string, plus
 * optional attribute and child element lists. The class only stores the values; how the action is
 * applied is decided by the code that reads it.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import java.util.List;

/**
 * 一条卡片更新操作，按 UID 作用于 jc.xml
 */
public class JCItem {
    private String id;
    private String parentId;
    private String name;
    private String value;
    private String action;
    /**
     * Both lists stay null unless a setter is called.
     */
    private List<JCAttr> atts;
    private List<JCElement> elems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<JCAttr> getAtts() {
        return atts;
    }

    public void setAtts(List<JCAttr> atts) {
        this.atts = atts;
    }

    public List<JCElement> getElems() {
        return elems;
    }

    public void setElems(List<JCElement> elems) {
        this.elems = elems;
    }
}
