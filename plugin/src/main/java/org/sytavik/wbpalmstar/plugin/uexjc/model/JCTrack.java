/*
 * Plain data model for a tracking record. It holds a header of woNo, jcInstanceId, userId, sapId
 * and first and last begin times, plus per-signoff entries that each carry a handover, a history
 * of users and a list of final records. getTrackAttr and the two getAttrs methods flatten the
 * scalar fields into string maps under fixed key names; nested objects and lists are never put in
 * these maps.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCTrack {
    private String woNo;
    private String userId;
    private String jcInstanceId;
    private String firstBeginTime;
    private String lastBeginTime;
    private List<JCTrackSignoff> jcTrackSignoffs;
    private String sapId;

    public String getFirstBeginTime() {
        return firstBeginTime;
    }

    public void setFirstBeginTime(String firstBeginTime) {
        this.firstBeginTime = firstBeginTime;
    }

    public String getLastBeginTime() {
        return lastBeginTime;
    }

    public void setLastBeginTime(String lastBeginTime) {
        this.lastBeginTime = lastBeginTime;
    }

    public String getWoNo() {
        return woNo;
    }

    public void setWoNo(String woNo) {
        this.woNo = woNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJcInstanceId() {
        return jcInstanceId;
    }

    public void setJcInstanceId(String jcInstanceId) {
        this.jcInstanceId = jcInstanceId;
    }

    public List<JCTrackSignoff> getJcTrackSignoffs() {
        return jcTrackSignoffs;
    }

    public void setJcTrackSignoffs(List<JCTrackSignoff> jcTrackSignoffs) {
        this.jcTrackSignoffs = jcTrackSignoffs;
    }

    public void setSapId(String sapId){
        this.sapId = sapId;
    }
    public String getSapId(){
        return this.sapId;
    }

    /**
     * Keys mostly repeat field names, but sapId goes under "sap_id"; HashMap keeps null values, so
     * an unset field still appears as a key with a null value.
     */
    public Map<String, String> getTrackAttr() {
        Map<String, String> map = new HashMap<>();
        map.put("woNo", woNo);
        map.put("jcInstanceId", jcInstanceId);
        map.put("userId", userId);
        map.put("sap_id",sapId);
        map.put("firstBeginTime",firstBeginTime);
        map.put("lastBeginTime",lastBeginTime);
        return map;
    }

    /**
     * One signoff's timing and check level, with handover, history and finals held as separate
     * objects.
     */
    public static class JCTrackSignoff {
        private String beginTime;
        private String endTime;
        private String uid;
        private String id;
        private String ckLevel;
        private JCHandover handover;
        private JCHistory history;
        private List<JCTrackFinal> finals;

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCkLevel() {
            return ckLevel;
        }

        public void setCkLevel(String ckLevel) {
            this.ckLevel = ckLevel;
        }

        public JCHandover getHandover() {
            return handover;
        }

        public void setHandover(JCHandover handover) {
            this.handover = handover;
        }

        public JCHistory getHistory() {
            return history;
        }

        public void setHistory(JCHistory history) {
            this.history = history;
        }

        public List<JCTrackFinal> getFinals() {
            return finals;
        }

        public void setFinals(List<JCTrackFinal> finals) {
            this.finals = finals;
        }

        /**
         * The check level goes under the key "CK-LEVEL"; handover, history and finals are left out
         * of the map.
         */
        public Map<String, String> getAttrs() {
            Map<String, String> map = new HashMap<>();
            map.put("CK-LEVEL", ckLevel);
            map.put("id", id);
            map.put("uid", uid);
            map.put("beginTime", beginTime);
            map.put("endTime", endTime);
            return map;
        }
    }

    /**
     * Holds the list of users recorded for a signoff, each with an id and a file.
     */
    public static class JCHistory {
        private List<JCTrackUser> users;

        public List<JCTrackUser> getUsers() {
            return users;
        }

        public void setUsers(List<JCTrackUser> users) {
            this.users = users;
        }
    }

    public static class JCTrackUser {
        private String id;
        private String file;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    /**
     * One final record pairing a user type with a file.
     */
    public static class JCTrackFinal {
        private String userType;
        private String file;

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        /**
         * Both fields are included even when null.
         */
        public Map<String, String> getAttrs() {
            Map<String, String> map = new HashMap<>();
            map.put("userType", userType);
            map.put("file", file);
            return map;
        }
    }
}
