/*
 * Holds client settings with built-in defaults: start-up, notification, audio, language, font and
 * background choices, followed by limits and intervals such as file size, status pulling,
 * subscription, heartbeat and group size. Each value sits in a snake_case field behind camel-case
 * accessors, and no setter checks its range, so any int is stored as given. Every field except
 * background is an int.
 */
package com.calsalia.ecloud.model;

/**
 * 参数配置实体类
 *
 */
public class ConfigInfo {
	private int startup_run = 1;// 开机启动标记
	private int show_noti_icon = 1;// 通知区域显示图标
	private int sych_msg = 1;// 消息同步标记(0为不同步，1为同步)
	/**
	 * The accessors for this field are spelled setMicoMode and getMicoMode, so callers must use
	 * that spelling.
	 */
	private int micro_mode = 0;// 语音模式(0为有线耳机模式，1为扬声器模式)
	private int msg_noti_type = 3;//消息通知类型(0默认，1震动，2声音，3振动+声音)
	private int language = 1;// 语言(1为中文,2为英文)
	private int font = 0;// 字体(0默认，1华文宋体，2隶书，3楷书，4微软正黑体,5宋体)
	private int font_size = 0;// 字体大小(0默认，1,2,3对应不同尺寸)
	/**
	 * Unlike the other choices this is a String, and its default is the empty string rather than
	 * one of the numbered patterns.
	 */
	private String background = "";// 聊天窗口背景(0默认，1~8对应不同图案)
	
	
	/**
	 * Default 5; this class does not state the unit.
	 */
	private int file_size_max = 5;// 上传消息文件大小限制
	private int status_pull_timeout = 180;// 状态主动拉取超时时长
	private int subscribe_max = 100;//状态订阅上限
	private int heartbeat_interval = 60;//心跳包间隔，暂定60s
	private int serverip_valid_span = 24;//服务IP有效间隔,暂定24h
	/**
	 * Two separate caps: 400 for a general status pull and 100 for the recent-contact pull below.
	 */
	private int status_pull_max = 400;//单次状态拉取上限
	private int status_pull_max_recent_contact = 100;//最近联系人状态拉取上限
	/**
	 * Default 24, the same number as the server IP span above; this class does not state the unit.
	 */
	private int self_info_submit_span = 24;//用户自身信息提交间隔
	private int is_voice_permit = 1;//配置是否允许语音输入,0不允许,1允许
	
	/*
	 * 群成员最大数目
	 */
	private int GroupMaxMemberNum = 10;

	public void setStartupRun(int startup_run) {
		this.startup_run = startup_run;
	}

	public int getStartupRun() {
		return this.startup_run;
	}

	public void setShowNotiIcon(int show_noti_icon) {
		this.show_noti_icon = show_noti_icon;
	}

	public int getShowNotiIcon() {
		return this.show_noti_icon;
	}

	public void setSychMsg(int sych_msg) {
		this.sych_msg = sych_msg;
	}

	public int getSychMsg() {
		return this.sych_msg;
	}

	public void setMicoMode(int micro_mode) {
		this.micro_mode = micro_mode;
	}

	public int getMicoMode() {
		return this.micro_mode;
	}

	public void setMsgNotiType(int msg_noti_type) {
		this.msg_noti_type = msg_noti_type;
	}

	public int getMsgNotiType() {
		return this.msg_noti_type;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getLanguage() {
		return this.language;
	}

	public void setFont(int font) {
		this.font = font;
	}

	public int getFont() {
		return this.font;
	}

	public void setFontSize(int font_size) {
		this.font_size = font_size;
	}

	public int getFontSize() {
		return this.font_size;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackground() {
		return this.background;
	}

	public void setFileSizeMax(int file_size_max) {
		this.file_size_max = file_size_max;
	}

	public int getFileSizeMax() {
		return this.file_size_max;
	}

	public void setStatusPullTimeout(int status_pull_timeout) {
		this.status_pull_timeout = status_pull_timeout;
	}

	public int getStatusPullTimeout() {
		return this.status_pull_timeout;
	}
	
	public void setSubscribeMax(int subscribe_max) {
		this.subscribe_max = subscribe_max;
	}

	public int getSubscribeMax() {
		return this.subscribe_max;
	}

	public void setHeartbeatInterval(int heartbeat_interval) {
		this.heartbeat_interval = heartbeat_interval;
	}

	public int getHeartbeatInterval() {
		return this.heartbeat_interval;
	}
	
	/**
	 * The accessor names use Serviceip while the field is serverip_valid_span; both refer to the
	 * same value.
	 */
	public void setServiceipValidSpan(int serverip_valid_span) {
		this.serverip_valid_span = serverip_valid_span;
	}

	public int getServiceipValidSpan() {
		return this.serverip_valid_span;
	}

	public void setStatusPullMax(int status_pull_max) {
		this.status_pull_max = status_pull_max;
	}

	public int getStatusPullMax() {
		return this.status_pull_max;
	}

	public void setStatusPullMaxRecentContact(int status_pull_max_recent_contact) {
		this.status_pull_max_recent_contact = status_pull_max_recent_contact;
	}

	public int getStatusPullMaxRecentContact() {
		return this.status_pull_max_recent_contact;
	}

	public void setSelfInfoSubmitSpan(int self_info_submit_span) {
		this.self_info_submit_span = self_info_submit_span;
	}

	public int getSelfInfoSubmitSpan() {
		return this.self_info_submit_span;
	}

	public void setIsVoicePermit(int is_voice_permit) {
		this.is_voice_permit = is_voice_permit;
	}

	public int getIsVoicePermit() {
		return this.is_voice_permit;
	}

	public void setGroupMaxMemberNum(int GroupMaxMemberNum) {
		this.GroupMaxMemberNum = GroupMaxMemberNum;
	}

	public int getGroupMaxMemberNum() {
		return this.GroupMaxMemberNum;
	}
	
}
