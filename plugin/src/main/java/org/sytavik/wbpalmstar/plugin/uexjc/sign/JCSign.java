/*
 * Holds one signing session: the digest to sign, the sign type, the current user and the list of
 * signoff points. Once the fields are set, updateSignoffs marks each point as signable or not from
 * the user status, the point's check level and the sign type. JCSignApi reads those flags to build
 * rules and to save images. Its constructor reads them, so updateSignoffs must run before a
 * JCSignApi is built from this object.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.sign;

import java.util.List;

/**
 * _cbOpen	object	请求成功时返回
 * {
	"digest_content":"dvy0IEKDTnsA/3IszpPaBOREITk=",
	"level":"A",
	"item":[{
		"signoff_id":"AC",
		"Ck_level":"A",
		"signoff_title":"签准检查人员"
		}]
	}
 * 
 * {
	"digest_content":"N/rB9/Qv9WQQuxhfn32VwfEmGgA=",
	"ground_ck_level":"A",
	"has_b":"TRUE",
	"signType":"normal",
	"item":[{
		"signoff_id":"AC",
		"ck_level":"A",
		"signoff_title":"签准检查人员"
		}]
}
 *签名点位数据
 *@digest_content	string	摘要内容
 *@isSupp	interger	是否补签
 *@isHalf	interger	是否单面
 *@isReset	interger	是否重置
 */
public class JCSign {
	//A级别检查
	public static final String USER_STATUS_MECH = "MECH";
	//B级别检查
	public static final String USER_STATUS_INSP = "INSP";
	//C级别检查
	public static final String USER_STATUS_VERF = "VERF";
	
	//ckLevel  = A
	public static final String CK_LEVEL_A = "A";
	//ckLevel  = B
	public static final String CK_LEVEL_B = "B";
	//ckLevel = C
	public static final String CK_LEVEL_C = "C";
	
	private String grandCkLevel;
	private String hasBLevel;
	private String signType;
	private String digest_content;
	private String userId;
	private String userName;
	private String projectName;
	private String userStatus;
	/**
	 * Sign-type values: only supp changes the rules in updateSignoffs, while normal and
	 * reset_normal both take the default branch.
	 */
	public static final String SIGN_TYPE_NORMAL = "normal";
	public static final String SIGN_TYPE_RESET_NORMAL = "reset_normal";
	public static final String SIGN_TYPE_RESET_SUPP = "supp";

	/**
	 * Signoff points in server order; JCSignApi matches signature results to this list by
	 * position.
	 */
	private List<JCSignoff> signoffs;

	
	public String getGrandCkLevel() {
		return grandCkLevel;
	}
	public void setGrandCkLevel(String grandCkLevel) {
		this.grandCkLevel = grandCkLevel;
	}
	public String getHasBLevel() {
		return hasBLevel;
	}
	public void setHasBLevel(String hasBLevel) {
		this.hasBLevel = hasBLevel;
	}
	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getDigest_content() {
		return digest_content;
	}
	public void setDigest_content(String digest_content) {
		this.digest_content = digest_content;
	}
	public List<JCSignoff> getSignoffs() {
		return signoffs;
	}
	public void setSignoffs(List<JCSignoff> signoffs) {
		this.signoffs = signoffs;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	
	
	/**
	 * In supp mode only a VERF user may sign, and only C-level points. In any other mode a MECH
	 * user may sign every point, an INSP user only B-level points, and a VERF user only C-level
	 * points. Example: an INSP user with points at A, B and C gets false, true, false. A null or
	 * empty list is left alone. signType, userStatus and each point's level must be non-null,
	 * since equals is called on them.
	 */
	public void updateSignoffs() {
		String signoffCkLevel;
		boolean canSign;
		if (signoffs != null) {
			int len = signoffs.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					JCSignoff signoff = signoffs.get(i);
					signoffCkLevel = signoff.getCk_level();
					// Reset for each point so that a flag from an earlier call never carries over.
					canSign = false;
					if (signType.equals(SIGN_TYPE_RESET_SUPP)) {
						if (userStatus.equals(JCConstants.USER_STATUS_VERF)
								&& signoffCkLevel.equals(CK_LEVEL_C)) {
							canSign = true;
						}
					} else {
						if (userStatus.equals(JCConstants.USER_STATUS_MECH)) {
							canSign = true;
						} else if (userStatus.equals(JCConstants.USER_STATUS_INSP) && signoffCkLevel.equals(CK_LEVEL_B)) {
							canSign = true;
						} else if (userStatus.equals(JCConstants.USER_STATUS_VERF) && signoffCkLevel.equals(CK_LEVEL_C)) {
							canSign = true;
						}
					}
					signoff.setCanSign(canSign);
				}
			}
		}
	}
}
