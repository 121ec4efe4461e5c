/*
 * Identifies a template by id and inner version. Equality and hashing use only jcID, so two
 * instances that differ only in innerVer count as equal.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JcTemplate {
    private String jcID;
    private String innerVer;

    public String getJcID() {
        return jcID;
    }

    public void setJcID(String jcID) {
        this.jcID = jcID;
    }

    public String getInnerVer() {
        return innerVer;
    }

    public void setInnerVer(String innerVer) {
        this.innerVer = innerVer;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument or one of another type gives false; otherwise only the ids are compared.
        if (o != null && o instanceof JcTemplate) {
            JcTemplate t = (JcTemplate) o;
            return this.jcID.equals(t.getJcID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return jcID != null ? jcID.hashCode() : 0;
    }
}
