/*
 * Describes a task: who performs it, fleet, flight number, tail number, date, executing unit and
 * station, plus a numeric status, a message and a list of typed items. Each JCTypeItem names a
 * type and version and carries its own jcId and status, so one task can cover several items.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCSelfTask {
    private String operators;
    private String fleet;
    private String flightNo;
    private String tailNo;
    /**
     * Date is stored as a plain string; no format is checked here.
     */
    private String date;
    private String executionUnit;
    private String station;
    /**
     * Both this status and each item's status are ints that read 0 when never set.
     */
    private int status;
    private String message;
    private List<JCTypeItem> typeList;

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

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getTailNo() {
        return tailNo;
    }

    public void setTailNo(String tailNo) {
        this.tailNo = tailNo;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<JCTypeItem> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<JCTypeItem> typeList) {
        this.typeList = typeList;
    }

    /**
     * Static nested class, so list entries are built independently of a JCSelfTask.
     */
    public static class JCTypeItem {
        private String type;
        /**
         * Version is a string here, while JCTask stores version as an int.
         */
        private String version;
        private String jcId;
        private int status;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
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
}
