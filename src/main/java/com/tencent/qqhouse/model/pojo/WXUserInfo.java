/*
 * Copies the eight fields of a SendAuth.Resp into plain fields of a class that Java serialization
 * can write. The no-argument constructor leaves every field at its default, 0 or null, for filling
 * through the setters; the other constructor fills all eight at once from the response.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.mm.sdk.openapi.SendAuth;

import java.io.Serializable;

public class WXUserInfo implements Serializable {

	private static final long serialVersionUID = 7283443657237597790L;

	public WXUserInfo(){}

	/**
	 * Reads resp without a null check, so a null resp throws NullPointerException; the int fields
	 * are copied by value and the String fields share the response's references.
	 */
	public WXUserInfo(SendAuth.Resp resp){
		this.token = resp.token;
		this.errCode = resp.errCode;
		this.errStr = resp.errStr;
		this.expireDate = resp.expireDate;
		this.resultUrl = resp.resultUrl;
		this.state = resp.state;
		this.userName = resp.userName;
		this.transaction = resp.transaction;
	}

	/**
	 * These fields are package-private, so classes in this package can read or change them
	 * directly without the setters.
	 */
	int errCode;
	String errStr;
	int expireDate;
	String resultUrl;
	String state;
	String token;
	String transaction;
	String userName;
	public int getErrCode() {
		return errCode;
	}
	public String getErrStr() {
		return errStr;
	}
	public int getExpireDate() {
		return expireDate;
	}
	public String getResultUrl() {
		return resultUrl;
	}
	public String getState() {
		return state;
	}
	public String getToken() {
		return token;
	}
	public String getTransaction() {
		return transaction;
	}
	public String getUserName() {
		return userName;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public void setErrStr(String errStr) {
		this.errStr = errStr;
	}
	public void setExpireDate(int expireDate) {
		this.expireDate = expireDate;
	}
	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
