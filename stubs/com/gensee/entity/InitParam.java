// Stand-in for the Gensee live SDK's InitParam: where and as whom to join a room.
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	private String domain;
	private String number;
	private String loginAccount;
	private String loginPwd;
	private String nickName;
	private String joinPwd;
	private String k;
	private ServiceType serviceType;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public void setK(String k) {
		this.k = k;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
}
