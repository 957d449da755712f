/*
 * Decodes a department download message from the body bytes and hands the parsed departments to
 * the session's messenger. decode must run before messageReceived, which reads the currPage and
 * depts fields that decode fills. The body starts with a 2-byte field and a 1-byte type. Type 1
 * carries a 100-byte URL text instead of a list. Any other type carries a 4-byte result; on
 * success that result is followed by a page number, a record count, a four-character ASCII length
 * and a block of variable-length department records. A record whose length fields would overrun
 * the block ends the loop, and the records parsed before it are kept.
 */
package com.calsalia.ecloud.communication.protocol.incoming;

import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.ECloudSession;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * @desc 部门信息下载更新
 */
public final class In0038 extends IncomingMessage {
    //	类型：0 - 部门列表，1 - 文件，缺省为0
    private int type;
    //	文件类型 - 文件最新地址
    private String fileURL;
    //	   执行结果，0：成功，否则失败，部门列表
    private int result;
    //	   是否同一次升级, 0=是，第一次，1=不是
    private int currPage;
    //	   部门个数
    private int ccurrNum;
    //   部门信息变更列表
    private ArrayList<DeptInfo> depts;


    /**
     * currPage 0 is reported as the first page. That is also the case when result was nonzero or
     * type was 1, since currPage then keeps its default 0.
     */
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger provider = session.getMessenger();
        boolean isFirst = currPage == 0 ? true : false;
        provider.onDeptDownload(depts, isFirst);
    }

    @Override
    public void decode(byte[] msg) {
        super.decode(msg);
        // index tracks the read position in the inherited body after super.decode(msg), and each
        // fixed field advances it by its own width.
        int index = 0;
        byte[] b = new byte[4];
        System.arraycopy(body, index, b, 0, 2);
        bytes2ToInt(b);
        index += 2;
        type = body[index];
        index += 1;

        // This branch skips a 4-byte field, reads a second type byte, and takes exactly 100 bytes
        // as the URL; depts stays null here.
        if (type == 1) {
            index += 4;//跳过tkey
            type = body[index];
            index++;
            byte[] urlb = new byte[100];
            System.arraycopy(body, index, urlb, 0, urlb.length);
            // The bytes are decoded with the platform default charset, and trim drops surrounding
            // spaces and control characters such as zero padding.
            fileURL = new String(urlb).trim();

        } else {

            System.arraycopy(body, index, b, 0, 4);
            result = bytes4ToInt(b);
            depts = new ArrayList<DeptInfo>();
            // On a nonzero result the list stays empty and index is not moved past the result
            // field.
            if (result == 0) {
                index += 4;

                //  是否同一次升级
                System.arraycopy(body, index, b, 0, 2);
                currPage = bytes2ToInt(b);
                index += 2;

                System.arraycopy(body, index, b, 0, 2);
                ccurrNum = bytes2ToInt(b);
                index += 2;
                byte[] dlen = new byte[4];
                // The block length is sent as four ASCII characters: " 120" trims to "120" and
                // parses to 120, while non-numeric text makes parseInt throw NumberFormatException
                // out of decode.
                System.arraycopy(body, index, dlen, 0, 4);
                String _len4 = new String(dlen).trim();
                int detplen = Integer.parseInt(_len4);
                index += 4;
                // Returning here leaves depts as an empty list rather than a partial one.
                if (!fits(body, index, detplen)) {
                    return;
                }
                byte[] deptBody = new byte[detplen];
                System.arraycopy(body, index, deptBody, 0, deptBody.length);
                // index is reused as the offset inside deptBody, so every offset from here on is
                // relative to the copied block.
                index = 0;


                //新增部门列表
                for (int i = 0; i < ccurrNum; i++) {
                    // The 13 bytes are the fixed prefix before the first name: 2 operation type, 4
                    // id, 4 date and 3 name-length digits.
                    if (!fits(deptBody, index, 13)) {
                        break;
                    }
                    index += 2;//跳过部门操作类型
                    System.arraycopy(deptBody, index, b, 0, 4);
                    int mDeptid = bytes4ToInt(b);//部门编号
                    index += 4;
                    System.arraycopy(deptBody, index, b, 0, 4);
                    bytes4ToInt(b);//部门修改日期
                    index += 4;
                    byte[] dnlen = new byte[3];
                    System.arraycopy(deptBody, index, dnlen, 0, 3);
                    String len3 = new String(dnlen).trim();
                    int deptnameLen = Integer.parseInt(len3);
                    index += 3;
                    // Checking the name length plus 3 also covers the English-name length field
                    // that follows, so that copy cannot overrun.
                    if (deptnameLen < 0 || !fits(deptBody, index, deptnameLen + 3)) {
                        break;
                    }
                    byte[] deptnameb = new byte[deptnameLen];
                    System.arraycopy(deptBody, index, deptnameb, 0, deptnameb.length);
                    String mDeptname = new String(deptnameb).trim();//部门名称（中文）
                    index += deptnameLen;

                    System.arraycopy(deptBody, index, dnlen, 0, 3);
                    len3 = new String(dnlen).trim();
                    deptnameLen = Integer.parseInt(len3);
                    index += 3;
                    // The 13 extra bytes cover everything after the English name up to the phone
                    // text: 4 parent, 4 time, 1 update type, 2 sort and 2 phone-length digits.
                    if (deptnameLen < 0 || !fits(deptBody, index, deptnameLen + 13)) {
                        break;
                    }
                    byte[] deptnameb_en = new byte[deptnameLen];
                    System.arraycopy(deptBody, index, deptnameb_en, 0, deptnameb_en.length);
                    String mDeptname_en = new String(deptnameb_en).trim();//部门名称（英文）
                    index += deptnameLen;

                    System.arraycopy(deptBody, index, b, 0, 4);
                    int mParentid = bytes4ToInt(b);//上级部门ID
                    index += 4;

                    System.arraycopy(deptBody, index, b, 0, 4);
                    int mUpdatetime = bytes4ToInt(b);//修改时间
                    index += 4;

                    byte b1 = deptBody[index];  //部门更新类型
                    // The update type is one ASCII digit, so '2' (0x32) minus '0' (0x30) gives 2.
                    int mUpdatetype = b1 - '0';
                    index += 1;
                    System.arraycopy(deptBody, index, b, 0, 2);
                    int sort = bytes2ToInt(b);//部门排序号
                    index += 2;


                    byte[] deptB = new byte[2];
                    System.arraycopy(deptBody, index, deptB, 0, 2);
                    String tel = new String(deptB).trim();
                    int tellen = Integer.parseInt(tel);
                    index += 2;
                    // The phone length comes from two ASCII digits, so at most 99 bytes are
                    // checked against what is left of the block.
                    if (!fits(deptBody, index, tellen)) {
                        break;
                    }
                    byte[] deptB_phone = new byte[tellen];
                    System.arraycopy(deptBody, index, deptB_phone, 0, tellen);
                    String deptPhone = new String(deptB_phone).trim();
                    index += tellen;


                    // Only records that passed every bounds check get here, so a break leaves
                    // depts holding the complete records parsed before it.
                    DeptInfo deptInfo = new DeptInfo();
                    deptInfo.setDeptid(mDeptid);
                    deptInfo.setDeptname(mDeptname);
                    deptInfo.setDeptname_en(mDeptname_en);
                    deptInfo.setParentid(mParentid);
                    deptInfo.setEdittype(mUpdatetype);
                    deptInfo.setUpdatetime(mUpdatetime);
                    deptInfo.setSequence(sort);
                    deptInfo.setDeptphone(deptPhone);
                    depts.add(deptInfo);
                }

            }
        }

    }

    /**
     * Returns true when length bytes starting at offset lie inside buf. Comparing against
     * buf.length - offset avoids the int overflow that offset + length could hit: with a 10-byte
     * buffer, offset 8 and length 3, 3 > 2 gives false.
     */
    private static boolean fits(byte[] buf, int offset, int length) {
        return length >= 0 && offset >= 0 && offset <= buf.length && length <= buf.length - offset;
    }
}
