/*
 * Carries the input for creating job cards: shared header values such as operator, flight, tail
 * and work package numbers, station, unit, date and fleet, plus a list of JCCreateItem entries,
 * one per card. Field names match the keys of the JSON sample above, apart from operators and the
 * item fields beyond type, sapId and jcId. Each item also carries its own outcome through status
 * and messageText, so one entity can report success or failure card by card. Every value, the date
 * included, is kept as an unparsed string.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

// {"operator":"tester",
//    "flightNo":"00111",
//    "tailNo":"2222",
//    "workPackageNo":"33333",
//    "station":"场站",
//    "exeUnit":"执行单位",
//    "date":"2015-01-01",
//    "isNonRoutine":"否",
//    "fleet":"机型",
//    "typeSapIdJcId":[{
//        "type":"CESJC1",
//        "sapId":"831db1a91c724e9eab8ca6259320eae3",
//        "jcId":"33111"
//    }]
//}
public class JCCreateEntity {
    private String operator;
    private String flightNo;
    private String tailNo;
    private String workPackageNo;
    private String operators;
    private String station;
    private String exeUnit;
    private String date;
    private String isNonRoutine;
    private String fleet;
    /**
     * Stored as given rather than copied, and null until set.
     */
    private List<JCCreateItem> typeSapIdJcId;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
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

    public String getWorkPackageNo() {
        return workPackageNo;
    }

    public void setWorkPackageNo(String workPackageNo) {
        this.workPackageNo = workPackageNo;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getExeUnit() {
        return exeUnit;
    }

    public void setExeUnit(String exeUnit) {
        this.exeUnit = exeUnit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsNonRoutine() {
        return isNonRoutine;
    }

    public void setIsNonRoutine(String isNonRoutine) {
        this.isNonRoutine = isNonRoutine;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    public List<JCCreateItem> getTypeSapIdJcId() {
        return typeSapIdJcId;
    }

    public void setTypeSapIdJcId(List<JCCreateItem> typeSapIdJcId) {
        this.typeSapIdJcId = typeSapIdJcId;
    }

    /**
     * One card to create, identified by type, sapId and jcId, with its result recorded on the same
     * object afterwards.
     */
    public static class JCCreateItem{
        private String type;
        private String sapId;
        private String jcId;
        private String messageText;

        //进度状态
        private int status;
        /**
         * The status field starts at 0, the same as STATUS_FAILED, so an item whose status was
         * never set reads as failed.
         */
        public static final int STATUS_OK = 1;
        public static final int STATUS_FAILED = 0;

        public String getZgzlx() {
            return zgzlx;
        }

        public void setZgzlx(String zgzlx) {
            this.zgzlx = zgzlx;
        }

        private String zgzlx;

        public String getMessageText() {
            return messageText;
        }

        public void setMessageText(String messageText) {
            this.messageText = messageText;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSapId() {
            return sapId;
        }

        public void setSapId(String sapId) {
            this.sapId = sapId;
        }

        public String getJcId() {
            return jcId;
        }

        public void setJcId(String jcId) {
            this.jcId = jcId;
        }

        /**
         * Has the same effect as setStatus.
         */
        public void status(int status){
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
