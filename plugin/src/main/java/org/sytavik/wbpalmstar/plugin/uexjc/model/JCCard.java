/*
 * Holds the file locations and flight details of one job card, mostly as plain fields that callers
 * set one by one. updateByPath derives several fields at once from a card directory: it builds the
 * XML, HTML and template paths and takes the card id, and sometimes the operator and card type,
 * from the last path segment. setCardFolder also rebuilds both template fields from a folder name,
 * and setPrefix builds an uppercase naming prefix from operator, model and flight type. Setters
 * called later overwrite whatever updateByPath derived, so the order of calls decides the final
 * values.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.io.File;

public class JCCard {

	public static final String OPERATORS_CES = "CES";

	public static final String OPERATOR_SHA = "SHA";
	/**
	 * Typed as Object, but String.equals compares content with any Object, so the checks in
	 * setPrefix still match the text YNA and CEA.
	 */
	public static final Object OPERATOR_YNA = "YNA";
	public static final Object OPERATOR_CEA = "CEA";
	/**
	 * Used only to detect and split the incoming directory path; the paths this class builds are
	 * joined with File.separator instead.
	 */
	public final String SEPARATOR = "/";

	private static final String SEPARATOR_1 = "-";
	private String mDir;
	private String mPath;
	private String mXmlPath;
	private String mXslPath;
	private String mHtmlPath;

	private String mType;
	private String mVersion;
	private String mCardType;
	private String mOperator;

	private String mCardFolder;
	private String mCardId;
	private String mXslDir;
	private String mTemplateDir;
	private String mTemplatePath;
	private String mUpdateData;
	private String mAirplaneModel;
	private String mFlightNo;
	private String mDate;
	private String mAirRegNo;
	private String mFlightType;
	private String mLanguage;
	private String mInstructionNumber;
	private String mOperators;
	private String mStation;
	private String mExUnit;

	private String mPrefix;

	private String mTemplateName;

	public JCCard() {
	}

	public String getXmlPath() {
		return mXmlPath;
	}

	public String getUpdateData() {
		return mUpdateData;
	}

	public String getDir() {
		return mDir;
	}

	public void setUpdateData(String updateString) {
		this.mUpdateData = updateString;
	}

	public void setOperator(String operator) {
		mOperator = operator;
	}

	public String getOperator() {
		return mOperator;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	public void setDir(String dir) {
		mDir = dir;
	}

	public void setXmlPath(String path) {

		mXmlPath = path;
	}

	public void setCardId(String cardId) {
		this.mCardId = cardId;
	}

	public String getXslPath() {
		return mXslPath;
	}

	public void setXslPath(String path) {

		mXslPath = path;
	}

	public String getHtmlPath() {
		return mHtmlPath;
	}

	public void setHtmlPath(String htmlPath) {

		mHtmlPath = htmlPath;
	}

	public void setInstructionNumber(String instructionNumber) {
		this.mInstructionNumber = instructionNumber;
	}

	/**
	 * Writes the same field as setXslPath, so whichever of the two runs last wins.
	 */
	public void setStylePath(String xslPath) {
		this.mXslPath = xslPath;
	}

	public String getCardId() {
		return mCardId;
	}

	/**
	 * Built from mDir, so it is only meaningful after setDir or updateByPath; while mDir is unset
	 * the result begins with the text null.
	 */
	public String getTrackPath() {
		return mDir + File.separator + "track.xml";
	}

	public void setStyleDir(String xslDir) {
		this.mXslDir = xslDir;
	}

	public String getCardType() {
		return mCardType;
	}

	public void setCardType(String type) {
		this.mCardType = type;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getCardFolder() {
		return mCardFolder;
	}

	/**
	 * Example: "/cards/CES-LMJC-A320-X-01" sets mDir to the path as given and sets both card id
	 * and folder to "CES-LMJC-A320-X-01". That name splits into five parts on "-", so operator
	 * becomes "CES" and card type becomes "LMJC". A null path, or one without "/", changes
	 * nothing. A name with fewer than five parts leaves operator and card type as they were.
	 */
	public void updateByPath(String path) {
		if (path != null && path.contains(SEPARATOR)) {
			mDir = path;
			mPath = mDir + File.separator + "jc.xml";

			mHtmlPath = mDir + File.separator + JCGlobal.SUB_HTML_PATH
					+ File.separator + "jc.html";

			String cardInfo = path.substring(path.lastIndexOf(SEPARATOR) + 1);
			mCardFolder = cardInfo;
			mCardId = cardInfo;
			mTemplateDir = JCGlobal.LMJC_TEMPLATE_DIR + File.separator
					+ mCardFolder;
			mTemplatePath = JCGlobal.LMJC_TEMPLATE_DIR + File.separator
					+ mCardFolder + File.separator + "jc.xml";

			if (cardInfo != null && cardInfo.contains(SEPARATOR_1)) {

				String[] infos = cardInfo.split(SEPARATOR_1);
				if (infos != null && infos.length > 4) {
					mOperator = infos[0];
					mCardType = infos[1];
				}
			}
		}

	}

	public String getTemplatePath() {
		return mTemplatePath;
	}

	public void setAirplaneModel(String airplaneModel) {
		mAirplaneModel = airplaneModel;
	}

	public String getAirplaneModel() {
		return mAirplaneModel;
	}

	public void setFlightNo(String flightNo) {
		mFlightNo = flightNo;
	}

	public String getFlightNo() {
		return mFlightNo;
	}

	public void setAirRegNo(String airRegNo) {
		mAirRegNo = airRegNo;
	}

	public String getAirRegNo() {
		return mAirRegNo;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getDate() {
		return mDate;
	}

	public void setFlightType(String flightType) {
		mFlightType = flightType;
	}

	public String getFlightType() {
		return mFlightType;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	/**
	 * Takes no argument and returns mLanguage, and it is the only method that reads that field.
	 */
	public String setLanguage() {
		return mLanguage;
	}

	public void setStation(String station) {
		mStation = station;
	}

	public String getStation() {
		return mStation;
	}

	public void setExUnit(String exUnit) {
		mExUnit = exUnit;
	}

	public String getExUnit() {
		return mExUnit;
	}

	/**
	 * Unlike setTemplateDir, which changes only mTemplateDir, this keeps the template directory
	 * and the template path in step.
	 */
	public void setCardFolder(String folder) {
		mCardFolder = folder;
		mTemplateDir = JCGlobal.LMJC_TEMPLATE_DIR + File.separator + folder;
		mTemplatePath = mTemplateDir + File.separator + "jc.xml";
	}

	public void setPrefix(String operator, String airplaneModel,
			String flightType) {
		String operators = operator;
		String ces = OPERATORS_CES;
		String lmjc = "LMJC";
		// Matching is case-sensitive, and operator must not be null or equals throws
		// NullPointerException. SHA, CEA and YNA all become CES, and any other value passes
		// through unchanged.
		if (operator.equals(OPERATOR_SHA) || operator.equals(OPERATOR_CEA)
				|| operator.equals(OPERATOR_YNA)) {
			operators = ces;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(operators).append(SEPARATOR_1);
		buffer.append(lmjc).append(SEPARATOR_1);
		buffer.append(airplaneModel).append(SEPARATOR_1);
		buffer.append(flightType).append(SEPARATOR_1);
		// Example: ("SHA", "a320", "x") gives "CES-LMJC-A320-X-", keeping the trailing separator;
		// a null model or flight type is appended as null and becomes NULL.
		mPrefix = buffer.toString().toUpperCase();
	}

	public String getPrefix() {
		return mPrefix;
	}

	public void setTemplateName(String templateName) {
		mTemplateName = templateName;
	}

	public String getTemplateName() {
		return mTemplateName;
	}

	public void setTemplateDir(String templateDir) {
		mTemplateDir = templateDir;
	}

	public String getTemplateDir() {
		return mTemplateDir;
	}

	public void setOperators(String operators) {
		this.mOperators = operators;
	}

	public String getOperators() {
		return mOperators;
	}

}
