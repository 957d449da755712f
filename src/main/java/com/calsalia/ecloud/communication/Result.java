/*
 * Holds the integer result codes the server side reports and a table that maps each code to a
 * Chinese message. The codes are plain int constants in three groups: basic codes, public
 * extension codes and single-sign-on codes. The static block fills ResultMessage once, when the
 * class loads. Callers look up a message with ResultMessage.get(code), which returns null for a
 * code with no entry.
 */
package com.calsalia.ecloud.communication;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public final class Result {
	// 基础错误码
	public static final int RESULT_SUCCESS = 0; // 成功
	/**
	 * The basic codes count up from 0. Each value is also a map key below, so changing a value
	 * changes which message that code looks up.
	 */
	public static final int RESULT_NOLOGIN = 1; // 未登录
	public static final int RESULT_RELOGIN = 2; // 重复登录
	public static final int RESULT_INVALIDPASSWD = 3; // 无效密码
	public static final int RESULT_INVALIDUSER = 4; // 无效用户
	public static final int RESULT_REQTIMEOUT = 5; // 请求超时
	public static final int RESULT_NOGROUP = 6; // 虚拟群或者加密群不存在
	public static final int RESULT_MSGLEN_OVERLOAD = 7; // 消息体过大
	public static final int RESULT_UNKNOWN = 8; // 未知错误
	public static final int RESULT_NOVGROUP = 9; // 虚拟群不存在
	public static final int RESULT_NETWORK = 9; // 网络异常

	// 服务器扩展错误码
	/**
	 * 公共错误码：
	 */
	public static final int RESULT_GROUPEXIST = 10; // 群组已经存在
	public static final int RESULT_FORBIDDEN = 12; // 账号被禁用
	/**
	 * Declaration order does not matter for constants. Code 11 is listed after 12, but the map
	 * keys only on the int values.
	 */
	public static final int RESULT_GROUPCREATE = 11; // 群创建出现异常
	public static final int RESULT_INCALIDREQ = 13; //无效请求
	public static final int RESULT_SYSTEM_OVERLOAD = 14; //超过整体过载保护
	public static final int RESULT_SYSTEM_MAX_CONNECT = 15; //系统到达最大连接数
	public static final int RESULT_USER_IN_BLACKLIST = 16;//用户在黑名单中（停止尝试登录）
	public static final int RESULT_CLIENT_VERSION_TOO_LITTLE = 17;//客户端版本过低

	/**
	 * SSO错误码：
	 */
	public static final int RESULT_CONNECT_SSO_FAIL = 20; // SSO 连接问题
	/**
	 * Codes 21 to 41 are consecutive and cover single-sign-on login, password-change and
	 * account-state failures.
	 */
	public static final int RESULT_SSO_AD_NOFOUND = 21;// 登录时在AD中不存在
	public static final int RESULT_SSO_DB_NOFOUND = 22;// 登录时在数据库中不存在（可能原因是没有从ad中将用户同步过来）
	public static final int RESULT_SSO_SET_ADPASSWD_FAIL = 23;// Ad密码修改失败
	public static final int RESULT_SSO_SET_DBPASSWD_FAIL = 24;// db密码修改失败
	public static final int RESULT_SSO_SET_RTXPASSWD_FAIL = 25; // rtx密码修改失败
	public static final int RESULT_SSO_SET_NCPASSWD_FAIL = 26; // nc密码修改失败
	public static final int RESULT_SSO_VISIT_AD_FAIL = 27;// AD服务器拒绝访问
	public static final int RESULT_SSO_ORI_PASSWD_ERR = 28;// 原密码错误
	public static final int RESULT_SSO_IDENTITY_FAIL = 29;// 身份验证失败
	public static final int RESULT_SSO_CALL_FAIL = 30; // 当前调用无效
	public static final int RESULT_SSO_NOMEMORY = 31;// 没有足够的内存继续执行程序
	public static final int RESULT_SSO_CONNECT_AD_FAIL = 32;// 无法连接AD服务器
	public static final int RESULT_SSO_UPDATE_AD_FAIL = 33;// 在更新AD存储区的过程中发生错误
	public static final int RESULT_SSO_OTHER_ERR = 34;// 其它错误
	public static final int RESULT_SSO_USER_OR_PASSWD_ERR = 35;// 用户名或者密码错误
	public static final int RESULT_SSO_USER_FORBID_ERR = 36;// 用户禁用错误
	public static final int RESULT_SSO_USER_EXPIRE_ERR = 37;// 账户过期错误
	public static final int RESULT_SSO_USER_ORIGINALPASSWD_ERR = 38;// 密码仍然为初始密码，必须修改密码之后才能访问
	public static final int RESULT_SSO_PASSWD_EXPIRE_NEXT_SET = 39;// 修改密码
	// 表示密码已经过期，如果修改了密码后即可登录
	public static final int RESULT_SSO_PASSWD_EXPIRE_ERR = 40; // 密码已经过期
	public static final int RESULT_SSO_NO_VISIT_POWER = 41; // 您没有权限访问该系统
	/**
	 * The codes jump from 41 to 60 here. Values 42 to 59 have no constant and no message, so
	 * looking them up returns null.
	 */
	public static final int RESULT_SSO_IP_ILLEGAL_ERR = 60; // 请求IP不在TrustAccessorIPs范围内
	public static final int RESULT_SSO_USER_OR_PASSWD_EMPTY = 61;// 用户名或者密码为空
	public static final int RESULT_SSO_SYSCODE_EMPTY = 62;// 系统代码为空
	public static final int RESULT_SSO_HTTP_GET_FORBID = 63;// HTTP的GET方式访问被禁用
	public static final int RESULT_SSO_HTTP_POST_FORBID = 64;// HTTP的POST方式访问被禁用
	public static final int RESULT_SSO_HTTP_CONTENTTYPE_ERR = 65;// Content-Type
																	// 格式错误
	public static final int RESULT_SSO_FUNCTION_FORBID = 66;// 该功能未启用

	/**
	 * The SuppressLint silences the Android lint hint to use a SparseArray for Integer keys. The
	 * HashMap keeps the general Map type, and each int key is boxed on put and get.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, String> ResultMessage = new HashMap<Integer, String>();
	static {
		// 服务器公共错误码：
		ResultMessage.put(RESULT_SUCCESS, "成功");
		// Keys are the int values of the constants above, so a lookup must pass the same number
		// the reply carried. For example, get(1) finds the not-logged-in text.
		ResultMessage.put(RESULT_NOLOGIN, "未登录");
		ResultMessage.put(RESULT_RELOGIN, "重复登录");
		ResultMessage.put(RESULT_INVALIDPASSWD, "无效密码");
		ResultMessage.put(RESULT_INVALIDUSER, "无效用户");
		ResultMessage.put(RESULT_REQTIMEOUT, "请求超时");
		ResultMessage.put(RESULT_NOGROUP, "虚拟群或者加密群不存在");
		ResultMessage.put(RESULT_MSGLEN_OVERLOAD, "消息体过大");
		ResultMessage.put(RESULT_UNKNOWN, "未知错误");
		ResultMessage.put(RESULT_NETWORK, "网络异常");
		ResultMessage.put(RESULT_FORBIDDEN, "账号已被禁用");
		ResultMessage.put(RESULT_GROUPEXIST, "群组已存在");
		ResultMessage.put(RESULT_GROUPCREATE, "群组创建失败");
		ResultMessage.put(RESULT_FORBIDDEN, "禁用用户");
		ResultMessage.put(RESULT_INCALIDREQ, "无效请求");
		// Several texts carry more detail than the constant's own comment, such as the rate limit
		// here, so readers of the map get the longer wording.
		ResultMessage.put(RESULT_SYSTEM_OVERLOAD, "超过整体过载保护（200条/秒）");
		ResultMessage.put(RESULT_SYSTEM_MAX_CONNECT, "系统达到最大连接数");
		ResultMessage.put(RESULT_USER_IN_BLACKLIST, "用户在黑名单中（停止尝试登录）");
		ResultMessage.put(RESULT_CLIENT_VERSION_TOO_LITTLE, "客户端版本过低(强制升级且是移动端才提示)");
		// Code 20 is declared with the SSO codes but its message is put in this first group. The
		// map has no grouping, so placement only affects reading order.
		ResultMessage.put(RESULT_CONNECT_SSO_FAIL, "SSO 连接问题");

		// 单点登录状态码
		ResultMessage.put(RESULT_SSO_AD_NOFOUND, "登录时在AD中不存在");
		ResultMessage.put(RESULT_SSO_DB_NOFOUND, "登录时在数据库中不存在（可能原因是没有从AD中将用户同步过来）");
		ResultMessage.put(RESULT_SSO_SET_ADPASSWD_FAIL, "Ad密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_DBPASSWD_FAIL, "db密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_RTXPASSWD_FAIL, "rtx密码修改失败");
		ResultMessage.put(RESULT_SSO_SET_NCPASSWD_FAIL, "nc密码修改失败");
		ResultMessage.put(RESULT_SSO_VISIT_AD_FAIL, "AD服务器拒绝访问");
		ResultMessage.put(RESULT_SSO_ORI_PASSWD_ERR, "原密码错误");
		ResultMessage.put(RESULT_SSO_IDENTITY_FAIL, "身份验证失败");
		ResultMessage.put(RESULT_SSO_CALL_FAIL, "当前调用无效");
		ResultMessage.put(RESULT_SSO_NOMEMORY, "没有足够的内存继续执行程序");
		ResultMessage.put(RESULT_SSO_CONNECT_AD_FAIL, "无法连接AD服务器");
		ResultMessage.put(RESULT_SSO_UPDATE_AD_FAIL, "在更新AD存储区的过程中发生错误");
		ResultMessage.put(RESULT_SSO_OTHER_ERR, "其它错误");
		ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_ERR, "用户名或密码错误");
		ResultMessage.put(RESULT_SSO_USER_FORBID_ERR, "用户被禁用");
		ResultMessage.put(RESULT_SSO_USER_EXPIRE_ERR, "账户已经过期");
		ResultMessage.put(RESULT_SSO_USER_ORIGINALPASSWD_ERR, "密码仍然为初始密码(123321)必须修改密码之后才能访问");
		ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_NEXT_SET, "密码已经过期，需要修改密码后才能登录(用户下次登录必须更改密码)");
		ResultMessage.put(RESULT_SSO_PASSWD_EXPIRE_ERR, "密码已经过期，需要修改密码后才能登录");
		ResultMessage.put(RESULT_SSO_NO_VISIT_POWER, "您没有访问该系统的权限");
		ResultMessage.put(RESULT_SSO_IP_ILLEGAL_ERR, "请求IP不在TrustAccessorIPs范围内");
		ResultMessage.put(RESULT_SSO_USER_OR_PASSWD_EMPTY, "用户名或密码为空");
		ResultMessage.put(RESULT_SSO_SYSCODE_EMPTY, "系统代码为空");
		ResultMessage.put(RESULT_SSO_HTTP_GET_FORBID, "不能使用Get获取数据");
		ResultMessage.put(RESULT_SSO_HTTP_POST_FORBID, "不能使用POST获取数据");
		ResultMessage.put(RESULT_SSO_HTTP_CONTENTTYPE_ERR, "Content-Type 格式错误");
		// Every SSO constant from 21 to 41 and from 60 to 66 gets an entry here, which makes 66
		// the highest key in the map.
		ResultMessage.put(RESULT_SSO_FUNCTION_FORBID, "该功能未启用，无法通过该接口验证用户，请联系管理员");
	}
}
