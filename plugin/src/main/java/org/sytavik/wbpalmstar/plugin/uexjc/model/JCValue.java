/*
 * Groups an exec task, a list of signoffs and a signoff authorisation, and can mark which signoffs
 * a given user may sign.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

import java.util.List;

public class JCValue {
	private JCValueExecTask execTask;
	private List<JCValueSignOff> signOffs;
	private JCValueSignOffAuth signOffAuth;

	public JCValueExecTask getExecTask() {
		return execTask;
	}

	public void setExecTask(JCValueExecTask execTask) {
		this.execTask = execTask;
	}

	public List<JCValueSignOff> getSignOffs() {
		return signOffs;
	}

	public void setSignOffs(List<JCValueSignOff> signOffs) {
		this.signOffs = signOffs;
	}

	public JCValueSignOffAuth getSignOffAuth() {
		return signOffAuth;
	}

	public void setSignOffAuth(JCValueSignOffAuth signOffAuth) {
		this.signOffAuth = signOffAuth;
	}

	/**
	 * Sets canSign on every signoff in place: MECH may sign all, INSP only level "B", VERF only
	 * "C", any other status none. A null or empty list is a no-op; otherwise signUser, its status,
	 * and the check levels it inspects must be non-null.
	 */
	public void updateSignOffs(JCSignUser signUser) {
		if (this.signOffs != null) {
			int len = this.signOffs.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					JCValueSignOff signoff = this.signOffs.get(i);
					String ckLevel = signoff.getCkLevel();
					String userStatus = signUser.getUserStatus();
					boolean canSign = false;
					if (userStatus.equals("MECH")) {
						canSign = true;
					} else if (userStatus.equals("INSP")) {
						if (ckLevel.equals("B"))
							canSign = true;
					} else if (userStatus.equals("VERF")) {
						if (ckLevel.equals("C"))
							canSign = true;
					}
					signoff.setCanSign(canSign);
				}
			}
		}
	}

}
