/*
 * Holds the signed-in user's profile as one mutable bean: names, contact numbers, enterprise and
 * department, avatar paths, a session token, and a set of int flags, codes and timestamps. Every
 * field except the two public flags is private behind a plain getter and setter that store and
 * return values unchanged, with no validation or conversion. Instances start empty from the
 * no-argument constructor and are filled field by field, and toString prints the whole state.
 */
package com.calsalia.ecloud.model;

/*
 * 当前登陆者的信息
 */
public class Employee {
	/**
	 * Defaults to 0 until setUserid is called; nothing in this class checks the value.
	 */
	private int userid;
	
	private String username;
	/**
	 * Its accessors are named getUsernameEn and setUsernameEn, so bean introspection reports the
	 * property as usernameEn rather than by the field name.
	 */
	private String username_en;
	private String usercode;
	/**
	 * Int code stored as given; no range is enforced.
	 */
	private int sex;
	
	private String address;
	private String position;//p
    private String tel;//p
	private String phone;//p
	private String hometel;//p  0
    private String emergencytel;//p 紧急联系人的联系方式
	private String email;//p
	private String postcode;//p 0
	private String fax;//p 0
	private int enterpriseid;
	
	private String album ;
	private String sign ;
	private String pinyin;
	private String deptname;
	private String localalbum ;
	//只在登陆的时候使用  Android用这个参数标示是否从缓存文件中取数据
	private int initialize;
	
	//新化 临时保存的数据
	private String token;
	/**
	 * These two are public and have no getters or setters, unlike every other field, so code reads
	 * and writes them directly and a mapper that uses only accessors will not see them.
	 */
	public int selfInfoDisplay;//自己个人信息显示
	public int selfInfoEdit;//自己个人信息编辑
	private int hideType;
	private int updateTime;
	private int updateType;
	/**
	 * Kept as its own int, apart from updateTime; the two are set independently.
	 */
	private int albumUpdateTime;
	//是否开启了消息同步  -1为开启   0位关闭
	private int msgSynType;
	private int userType;//用户类型（普通用户，企业领导，）
	private int isForbidden;//是否被禁用
	/**
	 * Held as an int; no date conversion happens in this class.
	 */
	private int birth;
	private int onlineStatus;//多点登陆状态
	private int loginType;//多点登陆类型
	
	
	/**
	 * Leaves every int at 0 and every String null; there is no constructor that takes values.
	 */
	public Employee() {
	}
	
	/**
	 * Concatenates all 34 fields in declaration order, so a null String prints as null and the
	 * token value appears in the output; a new field must be added here by hand to show up.
	 */
	@Override
	public String toString() {
		return "Employee [userid=" + userid + ", username=" + username
				+ ", username_en=" + username_en + ", usercode=" + usercode
				+ ", sex=" + sex + ", address=" + address + ", position="
				+ position + ", tel=" + tel + ", phone=" + phone
				+ ", hometel=" + hometel + ", emergencytel=" + emergencytel
				+ ", email=" + email + ", postcode=" + postcode + ", fax="
				+ fax + ", enterpriseid=" + enterpriseid + ", album=" + album
				+ ", sign=" + sign + ", pinyin=" + pinyin + ", deptname="
				+ deptname + ", localalbum=" + localalbum + ", initialize="
				+ initialize + ", token=" + token + ", selfInfoDisplay="
				+ selfInfoDisplay + ", selfInfoEdit=" + selfInfoEdit
				+ ", hideType=" + hideType + ", updateTime=" + updateTime
				+ ", updateType=" + updateType + ", albumUpdateTime="
				+ albumUpdateTime + ", msgSynType=" + msgSynType
				+ ", userType=" + userType + ", isForbidden=" + isForbidden
				+ ", birth=" + birth + ", onlineStatus=" + onlineStatus
				+ ", loginType=" + loginType + "]";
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

	public String getUsernameEn() {
		return username_en;
	}
	public void setUsernameEn(String usernameEn) {
		this.username_en = usernameEn;
	}


	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getEmergencytel() {
		return emergencytel;
	}

	public void setEmergencytel(String emergencytel) {
		this.emergencytel = emergencytel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	/**
	 * 拼音
	 * @return
	 */
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	/**
	 * 本地照片存储路径
	 * @return
	 */
	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public int getInitialize() {
		return initialize;
	}

	public void setInitialize(int initialize) {
		this.initialize = initialize;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
	
	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public int getAlbumUpdateTime() {
		return albumUpdateTime;
	}

	public void setAlbumUpdateTime(int albumUpdateTime) {
		this.albumUpdateTime = albumUpdateTime;
	}
	
	/**
	 * Returns the raw code; the field comment gives -1 and 0, but any other int that was set comes
	 * back as is.
	 */
	public int getMsgSynType() {
		return msgSynType;
	}

	public void setMsgSynType(int msgSynType) {
		this.msgSynType = msgSynType;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getIsForbidden() {
		return isForbidden;
	}

	/**
	 * Takes an int rather than a boolean, so callers pass a numeric code and no value is rejected.
	 */
	public void setIsForbidden(int isForbidden) {
		this.isForbidden = isForbidden;
	}

	public int getBirth() {
		return birth;
	}

	public void setBirth(int birth) {
		this.birth = birth;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	/**
	 * Stored and returned unchanged; it pairs with loginType, but the two are set separately.
	 */
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
