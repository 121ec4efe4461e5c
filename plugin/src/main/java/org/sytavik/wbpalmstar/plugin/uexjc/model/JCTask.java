/*
 * Describes one task entry: performer, fleet, type, version, date, executing unit, station, tail
 * and flight numbers, a jcId and a status. Its fields match JCSelfTask with one JCTypeItem
 * flattened into a single object. Version and status are ints that read 0 until set, and all
 * strings read null.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCTask {
    private String operators;
    private String fleet;
    private String type;
    /**
     * An int here, while JCTypeItem keeps version as a string, so moving values between them needs
     * a conversion.
     */
    private int version;
    private String date;
    private String executionUnit;
    private String station;
    private String tailNo;
    private String flightNo;
    private String jcId;
    /**
     * Reads 0 when never set; no range is checked.
     */
    private int status;

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExecutionUnit() {
        return executionUnit;
    }

    public void setExecutionUnit(String executionUnit) {
        this.executionUnit = executionUnit;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getTailNo() {
        return tailNo;
    }

    public void setTailNo(String tailNo) {
        this.tailNo = tailNo;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getJcId() {
        return jcId;
    }

    public void setJcId(String jcId) {
        this.jcId = jcId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
