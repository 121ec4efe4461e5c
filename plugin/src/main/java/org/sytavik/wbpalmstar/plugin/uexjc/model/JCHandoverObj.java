/*
 * Plain data holders for a handover record: a path, a user id and a map of task entries keyed by
 * string. Each JCTaskItem carries ids, a status, two paths, an int flag and one JCTaskChild.
 * JCTaskChild is a flat set of string fields, each with a getter and a setter that do nothing but
 * read or write it. There is no validation, copying or shared state anywhere in the file: each
 * object holds exactly what its setters were last given, and unset fields stay null (or 0 for the
 * int).
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.Map;

/**
 * Nothing here reads its own fields, so the only rule the class keeps is that each getter returns
 * what its setter last stored.
 */
public class JCHandoverObj {
    private String path;
    private String userId;
    /**
     * Keys are whatever strings the caller chose when building the map; this class neither checks
     * them nor relates them to the jcId of the items they map to.
     */
    private Map<String,JCTaskItem> jcTask;
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Returns the stored map itself, so entries a caller adds or removes through it change this
     * object. It returns null until setJcTask is called.
     */
    public Map<String, JCTaskItem> getJcTask() {
        return jcTask;
    }
    /**
     * Keeps the caller's reference rather than a copy, so later edits to that map are seen here;
     * passing null is accepted.
     */
    public void setJcTask(Map<String, JCTaskItem> jcTask) {
        this.jcTask = jcTask;
    }
    /**
     * Nested static class, so an instance can be created without any JCHandoverObj and is not tied
     * to one.
     */
    public static class JCTaskItem{

        private String jcId;
        private String sapId;
        private String status;
        private String path;
        /**
         * Public and also reachable through getIsExist and setIsExist, so writes by either route
         * change the same value. It starts at 0 when never set.
         */
        public int isExist;
        /**
         * Holds a single JCTaskChild, not an array or list, and is null until setTaskArr is
         * called.
         */
        private JCTaskChild taskArr;

        public String getJcId() {
            return jcId;
        }
        public void setJcId(String jcId) {
            this.jcId = jcId;
        }
        public String getSapId() {
            return sapId;
        }
        public void setSapId(String sapId) {
            this.sapId = sapId;
        }
        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public JCTaskChild getTaskArr() {
            return taskArr;
        }
        public void setTaskArr(JCTaskChild taskArr) {
            this.taskArr = taskArr;
        }
        /**
         * Plain int accessor with no range check, so any value, negative ones included, is stored
         * and returned unchanged.
         */
        public int getIsExist() {
            return isExist;
        }
        public void setIsExist(int isExist) {
            this.isExist = isExist;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getPath() {
            return path;
        }
        /**
         * Returns zipPath, which is declared at the end of the class; where a field is declared
         * has no effect on when it is usable.
         */
        public String getZipPath() {
            return zipPath;
        }
        public void setZipPath(String zipPath) {
            this.zipPath = zipPath;
        }
        /**
         * Kept separately from path, so setting one never changes the other.
         */
        private String zipPath;
    }

    /**
     * Every field is a String, so values such as numbers or flags arrive as text, and no accessor
     * parses, trims or checks them.
     */
    public static class JCTaskChild{
        private String ZJSXZ;
        private String ZJSNO;
        private String ZJSSTA;
        private String REVBD;
        private String REVBZ;
        private String REVED;
        private String REVEZ;
        private String MATNR;
        private String SERNR;
        private String ZEOFZH;
        private String ZSFBZNO;
        private String ZSFFLX;
        private String MDART;
        private String MDARTS;
        private String MDSUB;
        private String MDSUBS;
        private String SNAME;
        private String QMTXT;
        private String ZMSKILL;
        private String ZWXJBM;
        private String ZPMHOUR;
        private String ZSZIND;
        private String ZATA;
        private String ZITEMNO;
        private String ZJCNO;
        private String ZZLNO;
        private String ZITMVR;
        private String ZJGQW;
        private String ZCGQW;
        private String ZOBJECT;
        private String ZREVTY;
        private String ZREVTYS;
        private String ZREVST;
        private String ZREVSTS;
        private String ZJCID;
        private String ZCJCNO;
        private String ZTSYXFL;
        private String ZREPIND;
        private String ZREVNR;
        private String MDNUM;
        private String Z_KD_PID;
        private String ZJVIPBFL;
        private String ZCVIPBFL;
        private String ZLXFLX;
        private String ZMSGRP;
        private String ZSTORT;
        private String ZQFMUID;
        private String ZLDMUID;
        private String ZGZLX;
        private String ZGZLXS;

        public String getZLXFLX() {
            return ZLXFLX;
        }
        /**
         * The parameter differs from the field only in the case of its first letter, so the
         * unqualified assignment writes the field. Renaming the parameter to exactly the field's
         * name would turn the line into a self-assignment that leaves the field null; the same
         * applies to every setter below.
         */
        public void setZLXFLX(String zLXFLX) {
            ZLXFLX = zLXFLX;
        }
        public String getZMSGRP() {
            return ZMSGRP;
        }
        public void setZMSGRP(String zMSGRP) {
            ZMSGRP = zMSGRP;
        }
        public String getZSTORT() {
            return ZSTORT;
        }
        public void setZSTORT(String zSTORT) {
            ZSTORT = zSTORT;
        }
        public String getZQFMUID() {
            return ZQFMUID;
        }
        public void setZQFMUID(String zQFMUID) {
            ZQFMUID = zQFMUID;
        }
        public String getZLDMUID() {
            return ZLDMUID;
        }
        public void setZLDMUID(String zLDMUID) {
            ZLDMUID = zLDMUID;
        }
        public String getZREVTY() {
            return ZREVTY;
        }
        public void setZREVTY(String zREVTY) {
            ZREVTY = zREVTY;
        }
        public String getZREVTYS() {
            return ZREVTYS;
        }
        public void setZREVTYS(String zREVTYS) {
            ZREVTYS = zREVTYS;
        }
        public String getZREVST() {
            return ZREVST;
        }
        public void setZREVST(String zREVST) {
            ZREVST = zREVST;
        }
        public String getZREVSTS() {
            return ZREVSTS;
        }
        public void setZREVSTS(String zREVSTS) {
            ZREVSTS = zREVSTS;
        }
        public String getZGZLX() {
            return ZGZLX;
        }
        public void setZGZLX(String zGZLX) {
            ZGZLX = zGZLX;
        }
        public String getZGZLXS() {
            return ZGZLXS;
        }
        public void setZGZLXS(String zGZLXS) {
            ZGZLXS = zGZLXS;
        }
        public String getZ_KD_PID() {
            return Z_KD_PID;
        }
        /**
         * The parameter's name differs from the field only in case ("z" against "Z"), so the plain
         * assignment still writes the field.
         */
        public void setZ_KD_PID(String z_KD_PID) {
            Z_KD_PID = z_KD_PID;
        }
        public String getSNAME() {
            return SNAME;
        }
        public void setSNAME(String sNAME) {
            SNAME = sNAME;
        }
        public String getZEOFZH() {
            return ZEOFZH;
        }
        public void setZEOFZH(String zEOFZH) {
            ZEOFZH = zEOFZH;
        }
        public String getZJGQW() {
            return ZJGQW;
        }
        public void setZJGQW(String zJGQW) {
            ZJGQW = zJGQW;
        }
        public String getZCGQW() {
            return ZCGQW;
        }
        public void setZCGQW(String zCGQW) {
            ZCGQW = zCGQW;
        }
        public String getZJVIPBFL() {
            return ZJVIPBFL;
        }
        public void setZJVIPBFL(String zJVIPBFL) {
            ZJVIPBFL = zJVIPBFL;
        }
        public String getZCVIPBFL() {
            return ZCVIPBFL;
        }
        public void setZCVIPBFL(String zCVIPBFL) {
            ZCVIPBFL = zCVIPBFL;
        }
        public String getZTSYXFL() {
            return ZTSYXFL;
        }
        public void setZTSYXFL(String zTSYXFL) {
            ZTSYXFL = zTSYXFL;
        }
        public String getZSFBZNO() {
            return ZSFBZNO;
        }
        public void setZSFBZNO(String zSFBZNO) {
            ZSFBZNO = zSFBZNO;
        }
        public String getZSFFLX() {
            return ZSFFLX;
        }
        public void setZSFFLX(String zSFFLX) {
            ZSFFLX = zSFFLX;
        }
        public String getREVBD() {
            return REVBD;
        }
        /**
         * The getter and setter names keep the field's spelling, upper case included. Renaming a
         * field without its accessors, or the reverse, breaks any code that pairs them by name.
         */
        public void setREVBD(String rEVBD) {
            REVBD = rEVBD;
        }
        public String getREVBZ() {
            return REVBZ;
        }
        public void setREVBZ(String rEVBZ) {
            REVBZ = rEVBZ;
        }
        public String getREVED() {
            return REVED;
        }
        public void setREVED(String rEVED) {
            REVED = rEVED;
        }
        public String getREVEZ() {
            return REVEZ;
        }
        public void setREVEZ(String rEVEZ) {
            REVEZ = rEVEZ;
        }
        public String getZJSXZ() {
            return ZJSXZ;
        }
        public void setZJSXZ(String zJSXZ) {
            ZJSXZ = zJSXZ;
        }
        public String getZJSNO() {
            return ZJSNO;
        }
        public void setZJSNO(String zJSNO) {
            ZJSNO = zJSNO;
        }
        public String getZJSSTA() {
            return ZJSSTA;
        }
        public void setZJSSTA(String zJSSTA) {
            ZJSSTA = zJSSTA;
        }
        public String getZREVNR() {
            return ZREVNR;
        }
        public void setZREVNR(String zREVNR) {
            ZREVNR = zREVNR;
        }
        /**
         * Holds its value as text, so any comparison or arithmetic on it needs the caller to parse
         * it first.
         */
        public String getMDNUM() {
            return MDNUM;
        }
        public void setMDNUM(String mDNUM) {
            MDNUM = mDNUM;
        }
        public String getMDART() {
            return MDART;
        }
        public void setMDART(String mDART) {
            MDART = mDART;
        }
        public String getMDARTS() {
            return MDARTS;
        }
        public void setMDARTS(String mDARTS) {
            MDARTS = mDARTS;
        }
        public String getMDSUB() {
            return MDSUB;
        }
        public void setMDSUB(String mDSUB) {
            MDSUB = mDSUB;
        }
        public String getMDSUBS() {
            return MDSUBS;
        }
        public void setMDSUBS(String mDSUBS) {
            MDSUBS = mDSUBS;
        }
        public String getZITEMNO() {
            return ZITEMNO;
        }
        public void setZITEMNO(String zITEMNO) {
            ZITEMNO = zITEMNO;
        }
        public String getQMTXT() {
            return QMTXT;
        }
        public void setQMTXT(String qMTXT) {
            QMTXT = qMTXT;
        }
        public String getMATNR() {
            return MATNR;
        }
        public void setMATNR(String mATNR) {
            MATNR = mATNR;
        }
        public String getSERNR() {
            return SERNR;
        }
        public void setSERNR(String sERNR) {
            SERNR = sERNR;
        }
        public String getZPMHOUR() {
            return ZPMHOUR;
        }
        public void setZPMHOUR(String zPMHOUR) {
            ZPMHOUR = zPMHOUR;
        }
        public String getZWXJBM() {
            return ZWXJBM;
        }
        public void setZWXJBM(String zWXJBM) {
            ZWXJBM = zWXJBM;
        }
        public String getZSZIND() {
            return ZSZIND;
        }
        public void setZSZIND(String zSZIND) {
            ZSZIND = zSZIND;
        }
        public String getZATA() {
            return ZATA;
        }
        public void setZATA(String zATA) {
            ZATA = zATA;
        }
        public String getZREPIND() {
            return ZREPIND;
        }
        public void setZREPIND(String zREPIND) {
            ZREPIND = zREPIND;
        }
        public String getZMSKILL() {
            return ZMSKILL;
        }
        public void setZMSKILL(String zMSKILL) {
            ZMSKILL = zMSKILL;
        }
        /**
         * ZJCID and JCTaskItem.jcId are stored separately, and nothing here keeps them equal when
         * one of them is set.
         */
        public String getZJCID() {
            return ZJCID;
        }
        public void setZJCID(String zJCID) {
            ZJCID = zJCID;
        }
        public String getZJCNO() {
            return ZJCNO;
        }
        public void setZJCNO(String zJCNO) {
            ZJCNO = zJCNO;
        }
        public String getZCJCNO() {
            return ZCJCNO;
        }
        public void setZCJCNO(String zCJCNO) {
            ZCJCNO = zCJCNO;
        }
        public String getZITMVR() {
            return ZITMVR;
        }
        public void setZITMVR(String zITMVR) {
            ZITMVR = zITMVR;
        }
        public String getZOBJECT() {
            return ZOBJECT;
        }
        public void setZOBJECT(String zOBJECT) {
            ZOBJECT = zOBJECT;
        }
        public String getZZLNO() {
            return ZZLNO;
        }
        /**
         * Like all setters in this class it keeps the reference it is given, null included,
         * without copying or checking it.
         */
        public void setZZLNO(String zZLNO) {
            ZZLNO = zZLNO;
        }
    }
}
