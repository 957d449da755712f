/*
 * Carries settings and timestamps returned at login. Refresh intervals, limits and business flags
 * are public int fields read and written directly, while the data timestamps, purview value,
 * purview attributes, sync type, self-info time and company id are private behind getters and
 * setters. The purview attribute map is created lazily by putPurviewAttr, so getPurviewAttr
 * returns null until the first put. No member checks or converts values.
 */
package com.calsalia.ecloud.model;

import java.util.HashMap;
import java.util.Map;

/*
 * 与登陆相关一些参数
 */
public class LoginParam {
	public int cPCSubscribeInterval;// 重要好友信息订阅刷新时间间隔
	public int cPCGetStatusInterval;// 主好友状态信息获取、刷新时间间隔
	public int cMobileGetStatusInterval;// 手机端刷新状态时间间隔
	public int defaultFreqContactTime;// 一般好友状态信息获取间隔时间
	public int freqContactTime;// 重要好友状态信息获取间隔时间
	public int freqDeptTime;// 部门间好友状态信息获取间隔时间

	public int selfPortraitTime;// 个人头像更新信息间隔时间
	public int othersPortraitTime;// 他人头像更新间隔时间

	public int concernUserTime;// 我关心的好友信息更新间隔时间

	/**
	 * Units are given per field in the comments (kilobytes, minutes or characters); the class
	 * itself applies none.
	 */
	public int wPCMaxSendFileSize;// 属性 pc端发送文件大小（kb）
	public int wGetStatusMaxNum;// 属性 一次最大获取好友个数
	public int wPCAliveMaxInterval;// 属性 pc端活跃状态最大间隔（分）
	public int wMobileAliveMaxInterval;// 属性 手机端活跃状态最大间隔（分）
	public int wPCSMSMaxLength;// 属性 pc端短信发送长度（个字）
	public int wPCSMSSplitLength;// 属性 pc端短信分割长度（个字）
	public int wGroupMaxMemberNum;// 属性 群组最大成员数
	public int wPCTempSubscribeMaxNum;// 属性 pc端临时订阅最大成员数
	public int wPCUploadRecentContact;// 属性 pc上传最近联系人数量
	public int wMobileUploadRecentContact;// 属性 手机上传最近联系人数量
	// 业务权限
	public int cDeptUserLanguageDisplay; // 属性
											// 前台显示当前客户端所在部门中1或0级用户的中英文,约定：如果中文名为空，则取英文名显示
	public int cModifyPersonalAuditPeriod; // 属性 修改个人信息需要审批时候的审批时限
	/**
	 * Public and read directly, like the other settings above; no accessor wraps it.
	 */
	public int specialWhiteTime;
	public int cMobileServiceExpiry; // 属性 手机服务提醒
	public int cMobileMaxSendFileSize; // 属性 手机最大发送文件

	private int dtimestamp;// 部门集合，登陆、消息通知后返回的时间戳
	private int etimestamp;// 人员信息，登陆、消息通知后返回的时间戳
	private int dutimestamp;// 部门对应人员集合，登陆、消息通知后返回的时间戳
	private int vgutimestamp;// 公共分组对应人员集合，登陆、消息通知后返回的时间戳
	private int servercurrenttime;// 服务器时间戳返回的当前时间
	private int specialTimeStamp;
	private int ranktimestamp;
	private int protimestamp;
	private int areatimestamp;
	/**
	 * Null until putPurviewAttr is first called; there is no setter for the whole map.
	 */
	private Map<Integer, Integer> purviewAttr;
	private int purview;

	public int getEtimestamp() {
		return etimestamp;
	}

	public void setEtimestamp(int etimestamp) {
		this.etimestamp = etimestamp;
	}

	public int getDtimestamp() {
		return dtimestamp;
	}

	public void setDtimestamp(int dtimestamp) {
		this.dtimestamp = dtimestamp;
	}

	/**
	 * Reads utimestamp, which is declared after these accessors; Java lets a method use a field
	 * declared later in the class.
	 */
	public int getUtimestamp() {
		return utimestamp;
	}

	public void setUtimestamp(int utimestamp) {
		this.utimestamp = utimestamp;
	}

	private int utimestamp;// 公共分组+部门分组 集合，登陆、消息通知后返回的时间戳

	public int getDutimestamp() {
		return dutimestamp;
	}

	public void setDutimestamp(int dutimestamp) {
		this.dutimestamp = dutimestamp;
	}

	public int getVgutimestamp() {
		return vgutimestamp;
	}

	public void setVgutimestamp(int vgutimestamp) {
		this.vgutimestamp = vgutimestamp;
	}

	public int getServercurrenttime() {
		return servercurrenttime;
	}

	public void setServercurrenttime(int servercurrenttime) {
		this.servercurrenttime = servercurrenttime;
	}

	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	public int getRanktimestamp() {
		return ranktimestamp;
	}

	public void setRanktimestamp(int ranktimestamp) {
		this.ranktimestamp = ranktimestamp;
	}

	public int getProtimestamp() {
		return protimestamp;
	}

	public void setProtimestamp(int protimestamp) {
		this.protimestamp = protimestamp;
	}

	public int getAreatimestamp() {
		return areatimestamp;
	}

	public void setAreatimestamp(int areatimestamp) {
		this.areatimestamp = areatimestamp;
	}

	public int getPurview() {
		return purview;
	}

	public void setPurview(int purview) {
		this.purview = purview;
	}

	/**
	 * Returns the live map, or null if nothing has been put, so callers must handle null before
	 * iterating; changes they make to the map show here.
	 */
	public Map<Integer, Integer> getPurviewAttr() {
		return purviewAttr;
	}

	// 个人信息时间戳
	private int selfInfoTime;

	/**
	 * Creates the map on first use, then puts; a repeated key replaces its earlier value.
	 */
	public void putPurviewAttr(Integer key, Integer value) {
		if (purviewAttr == null) {
			purviewAttr = new HashMap<Integer, Integer>();
		}
		purviewAttr.put(key, value);
	}

	/**
	 * 是否开启了消息同步 -1为开启 0位关闭
	 */
	private int syntype;

	public int getSyntype() {
		return syntype;
	}

	public void setSyntype(int syntype) {
		this.syntype = syntype;
	}

	public int getSelfInfoTime() {
		return selfInfoTime;
	}

	public void setSelfInfoTime(int selfInfoTime) {
		this.selfInfoTime = selfInfoTime;
	}

	/**
	 * Separate from the public settings; it is set only through setCompanyID.
	 */
	private int companyID;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
}
