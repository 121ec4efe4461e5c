/*
 * Carries the signature data saved for a numeric sign-off. It holds one original text plus, for
 * each of three roles (mech, insp, verf), an id, name, pack and cert string. The fields use
 * snake_case names with matching get/set methods, each a direct read or write with no validation.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

/**
 * 数值签署保存签名实体信息
 */
public class JCValueSignOffAuth {

	// 操作人信息
	private String original_txt;

	/**
	 * Each role uses the same four-field group of id, name, pack and cert. The mech, insp and verf
	 * groups are set independently, so any group may stay null while the others are filled.
	 */
	private String mech_id;
	private String mech_name;
	private String mech_pack;
	private String mech_cert;

	private String insp_id;
	private String insp_name;
	private String insp_pack;
	private String insp_cert;

	private String verf_id;
	private String verf_name;
	private String verf_pack;
	private String verf_cert;

	public String getOriginal_txt() {
		return original_txt;
	}

	/**
	 * The text is stored as given; nothing here derives it from the role fields or checks it
	 * against them.
	 */
	public void setOriginal_txt(String original_txt) {
		this.original_txt = original_txt;
	}

	public String getMech_id() {
		return mech_id;
	}

	public void setMech_id(String mech_id) {
		this.mech_id = mech_id;
	}

	public String getMech_name() {
		return mech_name;
	}

	public void setMech_name(String mech_name) {
		this.mech_name = mech_name;
	}

	public String getMech_pack() {
		return mech_pack;
	}

	public void setMech_pack(String mech_pack) {
		this.mech_pack = mech_pack;
	}

	public String getMech_cert() {
		return mech_cert;
	}

	public void setMech_cert(String mech_cert) {
		this.mech_cert = mech_cert;
	}

	public String getInsp_id() {
		return insp_id;
	}

	public void setInsp_id(String insp_id) {
		this.insp_id = insp_id;
	}

	public String getInsp_name() {
		return insp_name;
	}

	public void setInsp_name(String insp_name) {
		this.insp_name = insp_name;
	}

	public String getInsp_pack() {
		return insp_pack;
	}

	public void setInsp_pack(String insp_pack) {
		this.insp_pack = insp_pack;
	}

	public String getInsp_cert() {
		return insp_cert;
	}

	public void setInsp_cert(String insp_cert) {
		this.insp_cert = insp_cert;
	}

	public String getVerf_id() {
		return verf_id;
	}

	public void setVerf_id(String verf_id) {
		this.verf_id = verf_id;
	}

	public String getVerf_name() {
		return verf_name;
	}

	public void setVerf_name(String verf_name) {
		this.verf_name = verf_name;
	}

	public String getVerf_pack() {
		return verf_pack;
	}

	public void setVerf_pack(String verf_pack) {
		this.verf_pack = verf_pack;
	}

	public String getVerf_cert() {
		return verf_cert;
	}

	public void setVerf_cert(String verf_cert) {
		this.verf_cert = verf_cert;
	}

}
