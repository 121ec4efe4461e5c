/*
 * Holds one attribute as a name and value pair, used in the attribute lists of JCItem and
 * JCElement.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

/**
 * 一个属性：名称与值
 */
public class JCAttr {
    /**
     * The no-argument constructor leaves both fields null.
     */
    public JCAttr() {
    }

    public JCAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    private String name;
    private String value;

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
}
