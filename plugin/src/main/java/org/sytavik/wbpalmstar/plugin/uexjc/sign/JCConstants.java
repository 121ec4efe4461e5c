/*
 * Signature image size used by JCSignApi, and the three user-status codes that
 * JCSign.updateSignoffs compares against.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

public class JCConstants {

	/** 签名尺寸 */
	public static final int SIGN_IMAGE_HEIGHT = 65;
	public static final int SIGN_IMAGE_WIDTH = 75;
	
	public static final String USER_STATUS_MECH = "MECH";
	public static final String USER_STATUS_INSP = "INSP";
	public static final String USER_STATUS_VERF = "VERF";
}
