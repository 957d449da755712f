/*
 * Decodes the login reply. After super.decode, body begins with a result byte. On failure a
 * length-prefixed description follows. On success Employee and LoginParam are filled from a
 * length-prefixed token and two names, then fixed-width big-endian fields in a set order, then a
 * 2-byte permission mask with ten 8-byte key/value entries. messageReceived passes the result to
 * the messenger; on failure employee and loginParam stay null.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.utils.DBLog;

/**
 * 登录应答
 */
public final class In0022 extends IncomingMessage {

	/**
	 * Zero means success; any other value is a failure.
	 */
	private int mResult; //登录结果
	private int mSessionID; //sessionId
	private String mResultDesc; //登录结果描述
	private Employee employee; //个人信息
	private LoginParam loginParam; //登录参数

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		if(mResult == 0) {
			//设置sessionId
			messenger.setSessionId(mSessionID);
		}
		messenger.onLogin(mResult, employee, loginParam);
		DBLog.writeLoseMesage("In0022:收到登录应答,Result="+ mResult);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		byte[] _resultDesc;
		byte[] parameter = new byte[4];
		int index = 0;

		mResult = body[index];
		index ++;
		if(mResult != 0) {
			//失败结果
			_resultDesc = new byte[256];
			// The description is read from body offset 2, with its length in body[1].
			System.arraycopy(body, 2, _resultDesc, 0, body[index]);
			mResultDesc = new String(_resultDesc);
		} else {
			// On success body[1] is skipped; the token length is in body[2] and its bytes start at
			// 3.
			index ++;
			//成功结果

			//初始化Employee
			employee = new Employee();

			//令牌
			loginParam = new LoginParam();
			// The array is sized to the exact token length, so no trim is needed. A length byte
			// above 127 is negative and makes new byte[] throw NegativeArraySizeException.
			byte[] token = new byte[body[index]];
			System.arraycopy(body, 3, token, 0, body[index]);
			employee.setToken(new String(token));
			// Example: a token length of 16 moves index from 2 to 19, where the user name length
			// sits, with its text from 20.
			index += body[index] + 1;

			//用户名
			byte[] _username = new byte[128];
			System.arraycopy(body, index + 1, _username, 0, body[index]);
			String username = new String(_username).trim();
			employee.setUsername(username);
			index += body[index] + 1;

			//英文用户名
			byte[] _usernameEn = new byte[128];
			System.arraycopy(body, index + 1, _usernameEn, 0, body[index]);
			String usernameEn = new String(_usernameEn).trim();
			employee.setUsernameEn(usernameEn);
			index += body[index] + 1;

			//sessionId
			System.arraycopy(body, index, parameter, 0, 4);
			mSessionID = bytes4ToInt(parameter);
			index += 4;

			//公司id
			System.arraycopy(body, index, parameter, 0, 4);
			int companyID = bytes4ToInt(parameter);
			employee.setEnterpriseid(companyID);
			// The company id is stored on both the employee and the login parameters.
			loginParam.setCompanyID(companyID);
			index += 4;

			//用户id
			System.arraycopy(body, index, parameter, 0, 4);
			int userid = bytes4ToInt(parameter);
			employee.setUserid(userid);
			index += 4;

			//性别
			employee.setSex(body[index]);
			index ++;

			//企云时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			int etimestamp = bytes4ToInt(parameter);
			loginParam.setEtimestamp(etimestamp);
			index += 4;

			//部门标识符
			System.arraycopy(body, index, parameter, 0, 4);
			int dtimestamp = bytes4ToInt(parameter);			
			loginParam.setDtimestamp(dtimestamp);
			index += 4;

			//群组时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			int utimestamp = bytes4ToInt(parameter);			
			loginParam.setUtimestamp(utimestamp);
			index += 4;

			//部门用户标识符
			System.arraycopy(body, index, parameter, 0, 4);
			int dutimestamp = bytes4ToInt(parameter);			
			loginParam.setDutimestamp(dutimestamp);
			index += 4;

			//个人信息时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.setSelfInfoTime(bytes4ToInt(parameter));
			index += 4;

			//常用联系人时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.freqContactTime = bytes4ToInt(parameter);
			index += 4;

			//常用机构时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.freqDeptTime = bytes4ToInt(parameter);
			index += 4;

			//关注同事时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.concernUserTime = bytes4ToInt(parameter);
			index += 4;

			//默认常用联系人时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.defaultFreqContactTime = bytes4ToInt(parameter);
			index += 4;

			//附近人的头像时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.othersPortraitTime = bytes4ToInt(parameter);
			index += 4;

			//自己的头像时间
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.selfPortraitTime = bytes4ToInt(parameter);
			// The same value also becomes the employee's album update time.
			employee.setAlbumUpdateTime(bytes4ToInt(parameter));
			index += 4;


			//群组用户关系时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			int vgutimestamp = bytes4ToInt(parameter);			
			loginParam.setVgutimestamp(vgutimestamp);
			index += 4;

			//群组用户默认等级时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			int ranktimestamp = bytes4ToInt(parameter);			
			loginParam.setRanktimestamp(ranktimestamp);
			index += 4;

			//群组用户项目列表时间
			System.arraycopy(body, index, parameter, 0, 4);
			int protimestamp = bytes4ToInt(parameter);
			loginParam.setProtimestamp(protimestamp);
			index += 4;

			//群组用户地区列表时间
			System.arraycopy(body, index, parameter, 0, 4);
			int areatimestamp = bytes4ToInt(parameter);			
			loginParam.setAreatimestamp(areatimestamp);
			index += 4;

			//特殊字段时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			int specialTimeStamp = bytes4ToInt(parameter);
			loginParam.setSpecialTimeStamp(specialTimeStamp);
			index += 4;

			//白名单时间戳
			System.arraycopy(body, index, parameter, 0, 4);
			loginParam.specialWhiteTime = bytes4ToInt(parameter);
			index += 4;

			//服务器当前时间
			System.arraycopy(body, index, parameter, 0, 4);
			int servercurrenttime = bytes4ToInt(parameter);			
			loginParam.setServercurrenttime(servercurrenttime);
			index += 4;


			/** 增加企云权限 pow(2,i) **/
			//用户权限标志
			byte[] purviewBytes = new byte[2];
			// Bit i of this unsigned 16-bit mask decides whether attribute entry i is kept.
			System.arraycopy(body, index, purviewBytes, 0, purviewBytes.length);
			int purview = bytes2ToInt(purviewBytes);
			loginParam.setPurview(purview);
			index += purviewBytes.length;

			int key;
			int val;
			// Ten fixed 8-byte entries (a 4-byte key, then a 4-byte value) are always present,
			// whether or not their bits are set.
			byte[] attributeBytes = new byte[80];
			System.arraycopy(body, index, attributeBytes, 0, attributeBytes.length);

			byte[] attributeEntry = new byte[8];
			int length = attributeBytes.length;
			for (int i = 0; i < 10; i++) {
				//读取单个权限
				System.arraycopy(attributeBytes, i * 8, attributeEntry, 0, attributeEntry.length);
				//读取权限字段 (int)
				System.arraycopy(attributeEntry, 0, parameter, 0, 4);
				key = bytes4ToInt(parameter);
				//读取权限结果 (int)
				System.arraycopy(attributeEntry, 4, parameter, 0, 4);
				val = bytes4ToInt(parameter);
				//判断按位赋值
				if((pow(2, i) & purview) != 0) {
					loginParam.putPurviewAttr(key, val);
				}
			}

			// Index always moves by 80, however many entries were kept.
			index += attributeBytes.length;
			//个人信息显示控制位
			System.arraycopy(body, index, parameter, 0, 4);
			employee.selfInfoDisplay = bytes4ToInt(parameter);
			index += 4;

			//本人信息控制字段(编辑个人信息时权限控制)
			System.arraycopy(body, index, parameter, 0, 4);
			employee.selfInfoEdit = bytes4ToInt(parameter);
			index += 4;

			//部门用户语言显示
			loginParam.cDeptUserLanguageDisplay = body[index];
			index += 1;

			//群组最大成员数
			System.arraycopy(body, index, parameter, 0, 2);
			// Two-byte fields are unsigned, 0 to 65535.
			loginParam.wGroupMaxMemberNum = bytes2ToInt(parameter);
			index += 2;

			//PC端最大发送文件字节数（K)
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCMaxSendFileSize = bytes2ToInt(parameter);
			index += 2;

			//手机端最大发送文件字节数（M）
			loginParam.cMobileMaxSendFileSize = body[index];
			index += 1;

			//调用号码状态接口间隔时间
			loginParam.cPCGetStatusInterval = body[index];
			index += 1;

			//号码订阅间隔时间
			loginParam.cPCSubscribeInterval = body[index];
			index += 1;

			//手机端调用号码状态接口间隔时间
			loginParam.cMobileGetStatusInterval = body[index];
			index += 1;

			//多人公话最大邀请号码个数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCTempSubscribeMaxNum = bytes2ToInt(parameter);
			index += 2;

			//号码状态接口最大查询个数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wGetStatusMaxNum = bytes2ToInt(parameter);
			index += 2;

			//PC端心跳间隔时间
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCAliveMaxInterval = bytes2ToInt(parameter);
			index += 2;

			//手机端心跳间隔时间
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wMobileAliveMaxInterval = bytes2ToInt(parameter);
			index += 2;

			//PC端短信最大内容字数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCSMSMaxLength = bytes2ToInt(parameter);
			index += 2;

			//PC端短信分段字数数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCSMSSplitLength = bytes2ToInt(parameter);
			index += 2;

			//手机端服务到期时限（天）
			loginParam.cMobileServiceExpiry = body[index];
			index += 1;

			//手机端上传最近联系记录条数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wMobileUploadRecentContact = bytes2ToInt(parameter);
			index += 2;

			//PC端上传最近联系记录条数
			System.arraycopy(body, index, parameter, 0, 2);
			loginParam.wPCUploadRecentContact = bytes2ToInt(parameter);
			index += 2;

			//个人信息修改自动审核间隔（月）
			loginParam.cModifyPersonalAuditPeriod = body[index];
			index += 1;
			// 同步类型
			loginParam.setSyntype(body[index]);
			index += 1;
		}
	}

	/**
	 * Integer power by repeated multiplication. pow(2, 3) starts with a = 2 and multiplies twice
	 * to give 8; n = 0 gives 1. Here n is at most 9, so the largest result is 512.
	 */
	private int pow(int a, int n) {
		if(n == 0) {
			a = 1;
		} else {
			int base = a;
			for(int i = 0; i < n - 1; i ++) {
				a *= base;
			}
		}
		return a;
	}
}
