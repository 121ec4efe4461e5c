/*
 * Holds the header values of a flight job card: manhours, registration, date, executing unit,
 * station and a list of operator entries. The string constants name header keys in a hyphenated JC
 * form, and this class itself never reads them or ties them to its fields. Every accessor simply
 * stores or returns its field.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;
import java.util.Map;

public class JCFlightCard {

	public static final String JC_HEADER = "LMJC-HEADER";

	public static final String JC_AC_MANHOUR = "JC-AC-MANHOUR";

	public static final String JC_AIR_REG_NO = "JC-AIR-REG-NO";

	public static final String JC_DATE = "JC-DATE";

	public static final String JC_EX_UNIT = "JC-EX-UNIT";

	public static final String JC_OPERATOR = "JC-OPERATOR";

	public static final String JC_STATION = "JC-STATION";

	public static final String JC_OPERATORS = "JC-OPERATORS";

	private String mAcMainHour;
	private String mAirRegNo;
	private String mDate;
	private String mExUnit;
	private String mStation;

	/**
	 * Each entry maps strings to strings; the setter stores the caller's list itself, so later
	 * changes to that list remain visible here.
	 */
	private List<Map<String, String>> mOperators;

	public JCFlightCard() {
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public String getExUnit() {
		return mExUnit;
	}

	public void setExUnit(String mExUnit) {
		this.mExUnit = mExUnit;
	}

	public String getStation() {
		return mStation;
	}

	public void setStation(String mStation) {
		this.mStation = mStation;
	}

	public String getAirRegNo() {
		return mAirRegNo;
	}

	public void setAirRegNo(String mAirRegNo) {
		this.mAirRegNo = mAirRegNo;
	}

	public String getAcMainHour() {
		return mAcMainHour;
	}

	public void setAcMainHour(String mAcMainHour) {
		this.mAcMainHour = mAcMainHour;
	}

	public List<Map<String, String>> getOperators() {
		return mOperators;
	}

	public void setOperators(List<Map<String, String>> mOperators) {
		this.mOperators = mOperators;
	}

}
