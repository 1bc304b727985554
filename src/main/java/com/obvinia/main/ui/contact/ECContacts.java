/*
 * Holds one contact's id, nickname, remark, subAccount, subToken and token. Each field maps to the
 * column of the same name in ContactSqlManager's contacts table, and insertContacts writes them
 * there.
 */
package com.obvinia.main.ui.contact;

/**
 * 联系人(好友)
 */
public class ECContacts {
	private String contactid;
	private String nickname;
	private String subAccount;
	private String subToken;
	private String token;
	private String remark;

	/**
	 * Only contactid is set here. The other fields stay null until their setters are called, and
	 * insertContacts stores those nulls as NULL columns.
	 */
	public ECContacts(String contactid) {
		this.contactid = contactid;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSubAccount() {
		return subAccount;
	}

	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
