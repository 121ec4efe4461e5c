/*
 * Plain holder for one callback item: an id string and the user parsed from its parameters object,
 * exposed through getParameters.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import org.sytavik.wbpalmstar.plugin.uexjc.model.JCUser;

public class JCCallbackItem {
	private String mId;
	private JCUser mJcUser;
	
	public String getId() {
		return mId;
	}
	
	public void setId(String mId) {
		this.mId = mId;
	}
	
	public JCUser getParameters() {
		return mJcUser;
	}
	
	public void setParameters(JCUser mJcUser) {
		this.mJcUser = mJcUser;
	}
	
}
