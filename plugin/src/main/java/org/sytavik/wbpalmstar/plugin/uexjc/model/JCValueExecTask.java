/*
 * Plain holder for the identifying fields of an exec task, such as sapId, jcInstanceId, jcNo and
 * version, with one getter and one setter per field and no other logic.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCValueExecTask {
	private String sapId;
	private String jcInstanceId; // 检查单实例号
	private String jcObjectId;
	private String srId;
	private String jcType;
	private String version;
	private String uniqueId;
	private String jcNo;
	/**
	 * Kept as a String rather than a boolean and stored exactly as given.
	 */
	private String isAccControl;

	public String getSapId() {
		return sapId;
	}

	public void setSapId(String sapId) {
		this.sapId = sapId;
	}

	public String getJcInstanceId() {
		return jcInstanceId;
	}

	public void setJcInstanceId(String jcInstanceId) {
		this.jcInstanceId = jcInstanceId;
	}

	public String getJcObjectId() {
		return jcObjectId;
	}

	public void setJcObjectId(String jcObjectId) {
		this.jcObjectId = jcObjectId;
	}

	public String getSrId() {
		return srId;
	}

	public void setSrId(String srId) {
		this.srId = srId;
	}

	public String getJcType() {
		return jcType;
	}

	public void setJcType(String jcType) {
		this.jcType = jcType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getJcNo() {
		return jcNo;
	}

	public void setJcNo(String jcNo) {
		this.jcNo = jcNo;
	}

	public String getIsAccControl() {
		return isAccControl;
	}

	public void setIsAccControl(String isAccControl) {
		this.isAccControl = isAccControl;
	}
}
