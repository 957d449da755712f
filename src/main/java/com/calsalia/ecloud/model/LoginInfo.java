/*
 * Holds session data kept after login: user identity, server address and port, saved login name
 * and password, several sync timestamps, and the user's permissions. Permissions come in two
 * independent parts: setPurviews turns an int bit mask into a character array that containsPurview
 * tests by id, and setPurviewParams merges per-id values into a map that getPurviewParam reads
 * with 0 as default. The other members are plain getter and setter pairs.
 */
package com.calsalia.ecloud.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * 登陆后的部分信息
 */
public class LoginInfo {

	private int userid;
	private String username;
	private String username_en;
	private int sex;
	private String sign;

	private String usercode;
	private int companyid;
	private String deptName;

	private String serverIP;
	private int serverPort;

	private Map<Integer, Integer> purviewParams = new HashMap<Integer, Integer>();// 权利附属信息
	/**
	 * Null until setPurviews runs; holds the mask's binary digits with the most significant bit
	 * first.
	 */
	private char[] purviews;// 权利

	/**
	 * These start at 0 and empty strings, so their getters return non-null values until a setter
	 * stores null.
	 */
	private int saveFlag = 0;
	private String loginName = "";
	private String loginPassword = "";
	private int specialTimeStamp;
	private int loginTime;
	private int autoFlag;
	private int albumtime_self;
	private int infotime_self;
	private int Is_info_submit;
	private int Info_submit_time;
	private int vgrouptime;
	private int blacktime;
	private int defaultfreqcontacttime;
	private int freqdepttime;
	private int freqcontacttime;
	private int grouptime;

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername_en() {
		return username_en;
	}

	public void setUsername_en(String username_en) {
		this.username_en = username_en;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	/**
	 * Id n tests bit n-1 of the mask, counting from the least significant bit. Example: after
	 * setPurviews(5) the array is 1,0,1; id 1 reads index 2 and gives true, id 2 reads index 1 and
	 * gives false, id 3 reads index 0 and gives true, and id 4 exceeds the length 3 and gives
	 * false. Before setPurviews, every id gives false.
	 */
	public boolean containsPurview(int purviewid) {
		if (purviews != null && purviewid <= purviews.length) {
			// The array stores the highest bit first, so the index counts back from the end; ids
			// count from 1.
			if (purviews[purviews.length - 1 - (purviewid - 1)] == '1') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 both for an id that was never set and for an id mapped to null.
	 */
	public int getPurviewParam(int purviewid) {
		Integer purviewSub = purviewParams.get(purviewid);
		return purviewSub == null ? 0 : purviewSub;
	}

	/**
	 * 设置权利附属值（0为禁允许，1为允许）
	 * 
	 * @param purviewSubs
	 */
	public void setPurviewParams(Map<Integer, Integer> purviewSubs) {
		// Merges rather than replaces: keys in the argument overwrite existing entries, and the
		// other existing entries stay. The argument must not be null, since keySet is called on
		// it.
		Set<Integer> set = purviewSubs.keySet();
		for (Integer integer : set) {
			purviewParams.put(integer, purviewSubs.get(integer));
		}
	}

	/**
	 * 设置权利
	 * 
	 * @param purviewInt
	 */
	public void setPurviews(int purviewInt) {
		// Integer.toBinaryString drops leading zeros, so the array is only as long as the highest
		// set bit needs, and ids beyond it read as false. A mask of 0 gives the single digit 0,
		// and a negative mask gives all 32 digits.
		String purviewStr = Integer.toBinaryString(purviewInt);
		purviews = purviewStr.toCharArray();
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public int getSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}

	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	public int geloginTime() {
		return loginTime;
	}

	public void setloginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	public int getautoFlag() {
		return autoFlag;
	}

	public void setautoFlag(int autoFlag) {
		this.autoFlag = autoFlag;
	}

	public String getserverIP() {
		return serverIP;
	}

	public void setserverIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getserverPort() {
		return serverPort;
	}

	public void setserverPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getalbumtime_self() {
		return albumtime_self;
	}

	public void setalbumtime_self(int albumtime_self) {
		this.albumtime_self = albumtime_self;
	}

	public int getinfotime_self() {
		return infotime_self;
	}

	public void setinfotime_self(int infotime_self) {
		this.infotime_self = infotime_self;
	}

	public int getIs_info_submit() {
		return Is_info_submit;
	}

	public void setIs_info_submit(int is_info_submit) {
		Is_info_submit = is_info_submit;
	}

	public int getInfo_submit_time() {
		return Info_submit_time;
	}

	public void setInfo_submit_time(int info_submit_time) {
		Info_submit_time = info_submit_time;
	}

	public int getvgrouptime() {
		return vgrouptime;
	}

	public void setvgrouptime(int vgrouptime) {
		this.vgrouptime = vgrouptime;
	}

	public int getblacktime() {
		return blacktime;
	}

	public void setblacktime(int blacktime) {
		this.blacktime = blacktime;
	}

	public int getdefaultfreqcontacttime() {
		return defaultfreqcontacttime;
	}

	public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
		this.defaultfreqcontacttime = defaultfreqcontacttime;
	}

	public int getfreqdepttime() {
		return freqdepttime;
	}

	public void setfreqdepttime(int freqdepttime) {
		this.freqdepttime = freqdepttime;
	}

	public int getfreqcontacttime() {
		return freqcontacttime;
	}

	public void setfreqcontacttime(int freqcontacttime) {
		this.freqcontacttime = freqcontacttime;
	}

	public int getgrouptime() {
		return grouptime;
	}

	public void setgrouptime(int grouptime) {
		this.grouptime = grouptime;
	}
}
