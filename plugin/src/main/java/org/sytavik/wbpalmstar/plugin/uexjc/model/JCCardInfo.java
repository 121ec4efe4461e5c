/*
 * Holds a card's package, order and card numbers and its version, plus operators, type and
 * aircraft number, which setCardNo can derive from the card number.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCCardInfo {
	private String mPackageNo;
	private String mOrderNo;
	private String mCardNo;
	private String mVersion;
	private String mOperators;
	private String mType;

	private String mAirNo;

	public JCCardInfo() {
	}

	public void setPackageNo(String packageNo) {
		mPackageNo = packageNo;
	}

	public String getPackageNo() {
		return mPackageNo;
	}

	public void setOrderNo(String orderNo) {
		mOrderNo = orderNo;
	}

	public String getOrderNo() {
		return mOrderNo;
	}

	/**
	 * Example: "CES-LMJC-B1234-7" splits into four parts, more than two, giving operators "CES",
	 * type "LMJC" and air number "B1234". With no "-" or with two parts or fewer, those three
	 * fields keep their earlier values, and their own setters can still override them afterwards.
	 */
	public void setCardNo(String cardNo) {
		mCardNo = cardNo;
		if (cardNo != null && cardNo.contains("-")) {
			String[] cardIdInfo = cardNo.split("-");
			if (cardIdInfo != null && cardIdInfo.length > 2) {
				String operators = cardIdInfo[0];
				String type = cardIdInfo[1];
				String airNo = cardIdInfo[2];
				mOperators = operators;
				mType = type;
				mAirNo = airNo;
			}
		}

	}

	public String getCardNo() {
		return mCardNo;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getOperators() {
		return mOperators;
	}

	public void setOperators(String mOperators) {
		this.mOperators = mOperators;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public String getAirNo() {
		return mAirNo;
	}

	public void setAirNo(String mAirNo) {
		this.mAirNo = mAirNo;
	}
}
