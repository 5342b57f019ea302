/*
 * Serializable holder for a user's session and profile: id, password, access token, expiry, names,
 * contact numbers, role, agent and company details, and chat flags. Fallbacks differ per getter:
 * "-1" for a missing user id, "0" for expiry and the chat flag, "" for most others, and null for
 * realName, linkMan, userCoin and userChatPw. Alias methods near the end read and write the same
 * fields, so a value set under one name is seen under the other.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class UserInfo2 implements Serializable {
	/**
	 * Same stream id value as AccountInfo; ids are checked per class, so the match between the two
	 * has no effect.
	 */
	private static final long serialVersionUID = 8593004250362897288L;

	// user info
	private String userId;
	private String passWord;
	private String accessToken;
	private String expireTime;
	private String realName;
	private String userName;
	private String linkMan;
	private String userCoin;
	private String userMobile;
	private String userTel;
	private String userAvatar;
	private String sex;
	private String role;
	private String email;
	private String whatsapp;
	private String agentNum;
	private String companyName;
	private String isChatReg;
	private String userChatPw;
	private String jpushTag = "";
	private String isAgentInfo;
	private String roleUsername;
	private String verifyToken;
	/** The account's state; no login reply names one, so it stays "" (not "1"). */
	private String state = "";

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		// null and "" both read as "-1", so code comparing ids gets a non-empty value even when
		// nothing was set.
		return (this.userId == null || this.userId.equals("")) ? "-1" : this.userId;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getPassWord() {
		return (this.passWord != null) ? this.passWord : "";
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		// Filters two unset forms: null and the literal text "null" both give "", so getToken
		// never returns that four-letter string.
		return (this.accessToken != null && !this.accessToken.equals("null")) ? this.accessToken : "";
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpireTime() {
		// null reads as "0", but an empty string set by a caller is returned as "", not "0".
		return (this.expireTime != null) ? this.expireTime : "0";
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRealName() {
		// Raw field, null until set, unlike getUserName and most other getters here.
		return this.realName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return (this.userName != null) ? this.userName : "";
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkMan() {
		return this.linkMan;
	}

	public void setUserCoin(String userCoin) {
		this.userCoin = userCoin;
	}

	public String getUserCoin() {
		return this.userCoin;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserMobile() {
		return (this.userMobile != null) ? this.userMobile : "";
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserTel() {
		return (this.userTel != null) ? this.userTel : "";
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserAvatar() {
		return (this.userAvatar != null) ? this.userAvatar : "";
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return (this.sex != null) ? this.sex : "";
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return (this.role != null) ? this.role : "";
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return (this.email != null) ? this.email : "";
	}

	public void setWhatsapp(String whatsapp) {
		this.whatsapp = whatsapp;
	}

	public String getWhatsapp() {
		return (this.whatsapp != null) ? this.whatsapp : "";
	}

	public void setAgentNum(String agentNum) {
		this.agentNum = agentNum;
	}

	public String getAgentNum() {
		return (this.agentNum != null) ? this.agentNum : "";
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		return (this.companyName != null) ? this.companyName : "";
	}

	public void setIsChatReg(String isChatReg) {
		this.isChatReg = isChatReg;
	}

	public String getIsChatReg() {
		// Normalizes to "1" or "0": only the exact "1" gives "1", while null, "" and "true" all
		// give "0". setChatReg routes here too.
		return (this.isChatReg != null && this.isChatReg.equals("1")) ? "1" : "0";
	}

	public void setUserChatPw(String userChatPw) {
		this.userChatPw = userChatPw;
	}

	public String getUserChatPw() {
		// Raw value that can be null; toString masks it.
		return this.userChatPw;
	}

	public String getIsAgentInfo() {
		return (this.isAgentInfo != null && !this.isAgentInfo.equals("")) ? this.isAgentInfo : "";
	}
	
	public String getJpushTag() {
		// Starts as "", so this is null only after setJpushTag(null).
		return jpushTag;
	}

	public void setJpushTag(String jpushTag) {
		this.jpushTag = jpushTag;
	}	
	
	public String getRoleUsername() {
		return (this.roleUsername != null && !this.roleUsername.equals("")) ? this.roleUsername : "";
	}

	public void setIsAgentInfo(String isAgentInfo) {
		this.isAgentInfo = isAgentInfo;
	}

	public void setRoleUsername(String roleUsername) {
		this.roleUsername = roleUsername;
	}

	// The names some screens use for the same values.

	public String getState() {
		return state;
	}

	public String getToken() {
		// Goes through getAccessToken, so it shares the null and "null" filtering.
		return getAccessToken();
	}

	public String getMobile() {
		return getUserMobile();
	}

	public void setMobile(String mobile) {
		setUserMobile(mobile);
	}

	public String getPhone() {
		return getUserTel();
	}

	public void setPhone(String phone) {
		setUserTel(phone);
	}

	public String getUserRole() {
		return getRole();
	}

	public String getUserType() {
		return getRole();
	}

	public void setAccount(String account) {
		// Writes userName, which getUserName reads back.
		setUserName(account);
	}

	public void setPassword(String password) {
		setPassWord(password);
	}

	public void setChatPw(String chatPw) {
		setUserChatPw(chatPw);
	}

	public void setChatReg(String chatReg) {
		setIsChatReg(chatReg);
	}

	public void setVerifyToken(String verifyToken) {
		// Stored only; toString does not print it.
		this.verifyToken = verifyToken;
	}

	@Override
	public String toString() {
		// Masks passWord, accessToken and userChatPw with "***" so printing the object does not
		// show them; any new secret field needs the same masking. Other fields print raw, so unset
		// ones show as 'null', and state and verifyToken are not printed.
		return "User{" +
				"userId='" + userId + '\'' +
				", passWord='***'" +
				", accessToken='***'" +
				", expireTime='" + expireTime + '\'' +
				", realName='" + realName + '\'' +
				", userName='" + userName + '\'' +
				", linkMan='" + linkMan + '\'' +
				", userCoin='" + userCoin + '\'' +
				", userMobile='" + userMobile + '\'' +
				", userTel='" + userTel + '\'' +
				", userAvatar='" + userAvatar + '\'' +
				", sex='" + sex + '\'' +
				", role='" + role + '\'' +
				", email='" + email + '\'' +
				", whatsapp='" + whatsapp + '\'' +
				", agentnum='" + agentNum + '\'' +
				", companyname='" + companyName + '\'' +
				", isChatReg='" + isChatReg + '\'' +
				", userChatPw='***'" +
				", jpushTag='" + jpushTag + '\'' +
				", is_agentInfo='" + isAgentInfo + '\'' +
				", role_username='" + roleUsername + '\'' +
				'}';
	}
}
