/*
 * Status callback payload that adds three string flags, for supplementary, single-sided and reset
 * signing. It also carries a nested parameter object with a signoff time. The flags are stored as
 * text with no parsing or checks here.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import org.sytavik.wbpalmstar.plugin.uexjc.model.JCCallbackbInfo;

public class JCCallbackStatus extends JCCallbackbInfo {
	private String isSupp;
	private String isHalf;
	private String isReset;
	private JCParameter parameters;

	public JCParameter getParameters() {
		return parameters;
	}

	public void setParameters(JCParameter parameters) {
		this.parameters = parameters;
	}

	public String getIsSupp() {
		return isSupp;
	}

	public void setIsSupp(String isSupp) {
		this.isSupp = isSupp;
	}

	public String getIsHalf() {
		return isHalf;
	}

	public void setIsHalf(String isHalf) {
		this.isHalf = isHalf;
	}

	public String getIsReset() {
		return isReset;
	}

	public void setIsReset(String isReset) {
		this.isReset = isReset;
	}

	/**
	 * Holder for the parameters object; the signoff time is kept as the string received.
	 */
	public static class JCParameter {
		private String mSignoffTime;

		public String getSignoffTime() {
			return mSignoffTime;
		}

		public void setSignoffTime(String signoffTime) {
			mSignoffTime = signoffTime;
		}
	}
}
