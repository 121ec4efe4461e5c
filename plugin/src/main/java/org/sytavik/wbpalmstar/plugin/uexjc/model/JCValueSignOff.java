/*
 * Holds one numeric sign-off item as plain mutable state. It carries identifier and status
 * strings, and the id and name of each of the three signer roles (mech, insp, verf). It also
 * carries memo and record text, plus two child lists: inputs and invalid-step memos. Every
 * accessor reads or writes its field directly with no checks, so a null passes straight through. A
 * list given to a setter is the same instance later returned. The only non-string scalar is the
 * canSign flag.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

/**
 * 数值签署实体类
 */
public class JCValueSignOff {
	//签署项id
	private String id;
	//签署内容状态码
	private String status;
	// A，B，C，D，都已经有了，写在最后一列
	private String ckLevel;
	//给出时间，到时可以转化为格式化时间格式
	private String disStime;
	//machinic
	private String mech;
	//machinic name
	private String mechName;
	//inspector
	private String insp;
	//inspector name
	private String inspName;
	//verificator
	private String verf;
	//verificator name
	private String verfName;
	//使用ID.save input step的记录id
	private String srId;
	/**
	 * Free-text memo with no format enforced by this class.
	 */
	private String memo;
	//记录项---可以用于记录盖章人摘录在T-Card当中记录的内容
	private String currentRecord;
	//签署人已经操作过的内容到此为止
	private String operated;
	//真实的签署内容，如C，C0，N等
	private String realSign;
	/**
	 * Stored and returned as given; nothing in this class ties it to realSign or any other field.
	 */
	private String rs;
	/**
	 * Null until setSignOffInputs is called, because the field has no initializer.
	 */
	private List<JCValueSignOffInput> signOffInputs;
	//所有无用步骤的记录
	private List<JCValueSignOffInvalidMemo> signOffInvalidMemos;
	//是否在签署数值的canvas视图中，可以签署
	private boolean canSign;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCkLevel() {
		return ckLevel;
	}
	public void setCkLevel(String ckLevel) {
		this.ckLevel = ckLevel;
	}
	public String getDisStime() {
		return disStime;
	}
	public void setDisStime(String disStime) {
		this.disStime = disStime;
	}
	public String getMech() {
		return mech;
	}
	public void setMech(String mech) {
		this.mech = mech;
	}
	public String getMechName() {
		return mechName;
	}
	public void setMechName(String mechName) {
		this.mechName = mechName;
	}
	public String getInsp() {
		return insp;
	}
	public void setInsp(String insp) {
		this.insp = insp;
	}
	public String getInspName() {
		return inspName;
	}
	public void setInspName(String inspName) {
		this.inspName = inspName;
	}
	public String getVerf() {
		return verf;
	}
	public void setVerf(String verf) {
		this.verf = verf;
	}
	public String getVerfName() {
		return verfName;
	}
	public void setVerfName(String verfName) {
		this.verfName = verfName;
	}
	public String getSrId() {
		return srId;
	}
	public void setSrId(String srId) {
		this.srId = srId;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCurrentRecord() {
		return currentRecord;
	}
	public void setCurrentRecord(String currentRecord) {
		this.currentRecord = currentRecord;
	}
	public String getOperated() {
		return operated;
	}
	public void setOperated(String operated) {
		this.operated = operated;
	}
	public String getRealSign() {
		return realSign;
	}
	public void setRealSign(String realSign) {
		this.realSign = realSign;
	}
	public String getRs() {
		return rs;
	}
	public void setRs(String rs) {
		this.rs = rs;
	}
	/**
	 * Returns the held list itself, so a caller that adds or removes entries changes this object's
	 * state.
	 */
	public List<JCValueSignOffInput> getSignOffInputs() {
		return signOffInputs;
	}
	public void setSignOffInputs(List<JCValueSignOffInput> signOffInputs) {
		this.signOffInputs = signOffInputs;
	}
	/**
	 * Same as the inputs list: the stored reference is returned unchanged and may be null.
	 */
	public List<JCValueSignOffInvalidMemo> getSignOffInvalidMemos() {
		return signOffInvalidMemos;
	}
	public void setSignOffInvalidMemos(
			List<JCValueSignOffInvalidMemo> signOffInvalidMemos) {
		this.signOffInvalidMemos = signOffInvalidMemos;
	}
	/**
	 * This is the only way to change the flag, which otherwise stays at the primitive default of
	 * false.
	 */
	public void setCanSign(boolean canSign) {
		this.canSign=canSign;
	}
	/**
	 * The reader is named canSign() rather than getCanSign or isCanSign. Code that pairs
	 * properties by get/is prefixes therefore will not match it with setCanSign.
	 */
	public boolean canSign(){
		return this.canSign;
	}
	
	
}
