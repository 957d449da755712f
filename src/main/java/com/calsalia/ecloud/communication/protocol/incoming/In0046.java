/*
 * Decodes the reply to a 0x0045 employee detail request into an Employee and hands it to the
 * messenger. decode runs first and fills result and employee from the body; messageReceived then
 * forwards both through onEmployeeInfoDownload with a fixed 0 as the middle argument. The employee
 * record has variable length: a 32-bit presence mask says which fields follow. Each present field
 * is consumed in mask-bit order by advancing one shared offset, so where a field sits depends on
 * every lower bit that is set.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0045;
import com.calsalia.ecloud.model.Employee;

/**
 * <b>详细资料</b>
 * <p>
 * 用于回复0x0045的应答消息。
 */
public final class In0046 extends IncomingMessage {
	/**
	 * Status code from the first four body bytes; only 0 leads to an Employee being built.
	 */
	private int result;
	/**
	 * Stays null unless result is 0, so the messenger receives null for any failed reply.
	 */
	private Employee employee;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		OutgoingMessage outmsg = getOutgoingMessage();
		if (outmsg != null) {
			Out0045 out0045 = (Out0045) outmsg;
			out0045.getUpdatealbum();
		}
		// Called whether or not decoding produced an employee; with a nonzero result the third
		// argument is null.
		messenger.onEmployeeInfoDownload(result, 0, employee);
		Log.i("In0046", String.format("收到详细资料应答result=%d", result));
	}

	@Override
	public void decode(byte[] bytes) {
		// Everything below reads from body, after super.decode has processed the full message
		// bytes.
		super.decode(bytes);
		// Layout before the mask: result at 0, a version int at 4, userid at 8, two unread bytes
		// at 12, the mask at 14, and optional field data from 18.
		int offset = 0;
		byte[] num4 = new byte[4];
		System.arraycopy(body, offset, num4, 0, num4.length);
		result = bytes4ToInt(num4);
		// On a nonzero result nothing past the status is read and employee stays null.
		if (result == 0) {
			// 详细资料版本控制信息，未使用
			offset += 4;
			System.arraycopy(body, offset, num4, 0, num4.length);
			bytes4ToInt(num4);
			if (result == 0) {
				employee = new Employee();
				offset += 4;
				System.arraycopy(body, offset, num4, 0, num4.length);
				int usrid = bytes4ToInt(num4);
				employee.setUserid(usrid);

				// Moves past the 4-byte userid and two further bytes that are not read, so the
				// mask is read at offset 14.
				offset += 4 + 2;
				System.arraycopy(body, offset, num4, 0, num4.length);
				// 每一位标明对应字段是否出现在消息体中
				int userver = bytes4ToInt(num4);
				// offset is now 18, the start of the first optional field; from here it grows only
				// by the size of each field whose bit is set.
				offset += 4;

				// i walks the mask bits from 0 upward, one block per bit; inserting, removing or
				// reordering a block shifts every later field.
				int i = 0;
				byte[] num3 = new byte[3];
				// Bit 0: four bytes skipped without being stored.
				if ((1 == ((userver >> i) & 1))) {
					offset = offset + 4;
				}
				i = i + 1;
				// Bit 1: a three-byte ASCII decimal length, then that many name bytes; trim drops
				// padding, so header bytes " 12" give 12 name bytes and offset moves by 15. A
				// blank length makes Integer.parseInt throw NumberFormatException.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num3, 0, num3.length);
					int employee_version = Integer.parseInt(new String(num3)
							.trim());
					offset = offset + 3;
					byte[] username = new byte[employee_version];
					System.arraycopy(body, offset, username, 0, username.length);
					String name = new String(username).trim();
					employee.setUsername(name);
					offset = offset + username.length;
				}
				i = i + 1;
				// Bit 2: same layout as the name, a three-byte length then the English name.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num3, 0, num3.length);
					int nameEn_version = Integer.parseInt(new String(num3)
							.trim());
					offset = offset + 3;
					byte[] nameEn = new byte[nameEn_version];
					System.arraycopy(body, offset, nameEn, 0, nameEn.length);
					String name = new String(nameEn).trim();
					employee.setUsernameEn(name);
					offset = offset + nameEn.length;
				}
				byte[] num2 = new byte[2];
				i = i + 1;
				// Bit 3: user code with a two-byte decimal length, so at most 99 bytes.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int usercode_version = Integer.parseInt(new String(num2)
							.trim());
					offset = offset + 2;
					byte[] code = new byte[usercode_version];
					System.arraycopy(body, offset, code, 0, code.length);
					String codethis = new String(code).trim();
					employee.setUsercode(codethis);
					offset = offset + code.length;
				}

				i = i + 1;
				// Bit 4: a single ASCII digit; subtracting 48, the code of '0', turns '1' into 1.
				// It always consumes one byte.
				if ((1 == ((userver >> i) & 1))) {
					int sex_version = 0;
					int sex = body[offset] - 48;
					employee.setSex(sex);
					sex_version = sex_version + 1;
					offset = offset + sex_version;
				}

				i = i + 1;
				// Bit 5: the address uses a four-byte decimal length, the widest prefix here,
				// allowing up to 9999 bytes.
				if ((1 == ((userver >> i) & 1))) {
					byte[] Address_v = new byte[4];
					System.arraycopy(body, offset, Address_v, 0,
							Address_v.length);
					int address_version = Integer.parseInt(new String(Address_v)
							.trim());
					offset = offset + 4;
					byte[] Addresss_version = new byte[address_version];
					System.arraycopy(body, offset, Addresss_version, 0,
							Addresss_version.length);
					String address = new String(Addresss_version).trim();
					employee.setAddress(address);
					offset = offset + Addresss_version.length;
				}
				i = i + 1;
				// Bit 6: position, with a three-byte length prefix.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num3, 0, num3.length);
					int position_v = Integer.parseInt(new String(num3)
							.trim());
					offset = offset + 3;
					byte[] positoinsVs = new byte[position_v];
					System.arraycopy(body, offset, positoinsVs, 0,
							positoinsVs.length);
					String position = new String(positoinsVs).trim();
					employee.setPosition(position);
					offset = offset + positoinsVs.length;
				}
				i = i + 1;
				// Bits 7 to 11 (telephone, mobile, email, postcode, fax) all share the two-byte
				// decimal length layout.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int tel_v = Integer.parseInt(new String(num2).trim());
					offset = offset + 2;
					byte[] telVs = new byte[tel_v];
					System.arraycopy(body, offset, telVs, 0, telVs.length);
					String tel = new String(telVs).trim();
					employee.setTel(tel);
					offset = offset + telVs.length;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int phone_v = Integer.parseInt(new String(num2)
							.trim());
					offset = offset + 2;
					byte[] phonehoss = new byte[phone_v];
					System.arraycopy(body, offset, phonehoss, 0, phonehoss.length);
					String phone = new String(phonehoss).trim();
					employee.setPhone(phone);
					offset = offset + phonehoss.length;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int email_v = Integer.parseInt(new String(num2)
							.trim());
					offset = offset + 2;
					byte[] emails = new byte[email_v];
					System.arraycopy(body, offset, emails, 0, emails.length);
					String email = new String(emails).trim();
					employee.setEmail(email);
					offset = offset + emails.length;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int postcode_v = Integer.parseInt(new String(num2)
							.trim());
					offset = offset + 2;
					byte[] postcodes = new byte[postcode_v];
					System.arraycopy(body, offset, postcodes, 0, postcodes.length);
					String postcode = new String(postcodes).trim();
					employee.setPostcode(postcode);
					offset = offset + postcodes.length;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					int fax_v = Integer.parseInt(new String(num2).trim());
					offset = offset + 2;
					byte[] faxes = new byte[fax_v];
					System.arraycopy(body, offset, faxes, 0, faxes.length);
					String fax = new String(faxes).trim();
					employee.setFax(fax);
					offset = offset + faxes.length;
				}

				i = i + 1;
				// Bit 12: a binary four-byte int rather than decimal text; bit 26 calls the same
				// setter later and overrides it when both are set.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num4, 0, num4.length);
					int UpdateTime = bytes4ToInt(num4);
					employee.setUpdateTime(UpdateTime);
					offset = offset + 4;
				}
				i = i + 1;
				int updatetype_v = 0;
				// Bit 13: an ASCII digit like sex; bit 27 stores a raw byte into the same property
				// and wins if both bits are set.
				if ((1 == ((userver >> i) & 1))) {
					int updatetype = body[offset] - 48;
					employee.setUpdateType(updatetype);
					updatetype_v = updatetype_v + 1;
					offset = offset + updatetype_v;
				}

				i = i + 1;
				// Bits 14 and 15 each skip four bytes and bit 16 skips sixteen; none of them is
				// stored.
				if ((1 == ((userver >> i) & 1))) {
					offset = offset + 4;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					offset = offset + 4;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					offset = offset + 16;
				}
				i = i + 1;
				int album_v = 0;
				// Bit 17: a fixed seven-byte album value with no length prefix, trimmed of
				// padding.
				if ((1 == ((userver >> i) & 1))) {
					byte[] alubm_V = new byte[7];
					System.arraycopy(body, offset, alubm_V, 0, alubm_V.length);
					String alubm = new String(alubm_V).trim();
					employee.setAlbum(alubm);
					album_v = album_v + alubm_V.length;
					offset = offset + album_v;
				}

				i = i + 1;
				int UpdateTime = 4;
				// Bit 18: a four-byte album update time.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num4, 0, num4.length);
					int AlbumUpdateTime = bytes4ToInt(num4);
					employee.setAlbumUpdateTime(AlbumUpdateTime);

					offset = offset + UpdateTime;
				}
				i = i + 1;
				// Bits 19 to 21 (sign, home phone, emergency phone) also use two-byte lengths but
				// treat an all-blank prefix as length 0 instead of failing in parseInt.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					// A blank prefix trims to "" and is replaced by "0", so an empty signature is
					// stored and only the two length bytes are consumed.
					String sign_v = new String(num2).trim();
					if (sign_v.length() == 0) {
						sign_v = "0";
					} else {
						sign_v = String.valueOf(Integer.parseInt(sign_v));
					}
					offset = offset + 2;
					byte[] signS = new byte[Integer.parseInt(sign_v)];
					System.arraycopy(body, offset, signS, 0, signS.length);
					String sign = new String(signS).trim();
					employee.setSign(sign);
					offset = offset + signS.length;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					String hometel_len = new String(num2).trim();
					int hometel_v;
					if (hometel_len.length() == 0) {
						hometel_v = 0;
					} else {
						hometel_v = Integer.parseInt(hometel_len);
					}
					offset = offset + 2;
					byte[] hometels = new byte[hometel_v];
					System.arraycopy(body, offset, hometels, 0, hometels.length);
					String hometel = new String(hometels).trim();
					employee.setHometel(hometel);
					offset = offset + hometels.length;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num2, 0, num2.length);
					String emergencytel_len = new String(num2).trim();
					int emergencytel_v;
					if (emergencytel_len.length() == 0) {
						emergencytel_v = 0;
					} else {
						emergencytel_v = Integer.parseInt(emergencytel_len);
					}
					offset = offset + 2;
					byte[] emergency_tels = new byte[emergencytel_v];
					System.arraycopy(body, offset, emergency_tels, 0,
							emergency_tels.length);
					String emergencytel = new String(emergency_tels).trim();
					employee.setEmergencytel(emergencytel);
					offset = offset + emergency_tels.length;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					// Bits 22 to 24 store the raw byte value, not an ASCII digit: byte 0x01
					// becomes 1, a '1' character would become 49, and bytes above 0x7F become
					// negative.
					int msgSynType = body[offset];
					employee.setMsgSynType(msgSynType);
					offset = offset + 1;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					int userType = body[offset];
					employee.setUserType(userType);
					offset = offset + 1;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					int isForBiden = body[offset];
					employee.setIsForbidden(isForBiden);
					offset = offset + 1;
				}

				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					// Bit 25: birth as a binary four-byte int.
					byte[] baby = new byte[4];
					System.arraycopy(body, offset, baby, 0, baby.length);
					int birth = bytes4ToInt(baby);
					employee.setBirth(birth);
					offset = offset + baby.length;
				}

				i = i + 1;
				// Bit 26: overrides the update time from bit 12.
				if ((1 == ((userver >> i) & 1))) {
					System.arraycopy(body, offset, num4, 0, num4.length);
					int UpdateTimes_vs = bytes4ToInt(num4);
					employee.setUpdateTime(UpdateTimes_vs);
					offset = offset + 4;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					// Bit 27: a raw byte that overrides bit 13's update type.
					int updateTypes = body[offset];
					employee.setUpdateType(updateTypes);
					offset = offset + 1;
				}

				int onlineStatus_v = 0;
				i = i + 1;
				// Bit 28 (online status) and bit 29 (login type) are the last bits read; bits 30
				// and 31 are ignored if set, and any bytes after them stay unread.
				if ((1 == ((userver >> i) & 1))) {
					int onlineStatus = body[offset];
					employee.setOnlineStatus(onlineStatus);
					onlineStatus_v = onlineStatus_v + 1;
					offset = offset + onlineStatus_v;
				}
				i = i + 1;
				if ((1 == ((userver >> i) & 1))) {
					int loginType = body[offset];
					employee.setLoginType(loginType);
					offset = offset + 1;
				}

			}

		}

	}
}
