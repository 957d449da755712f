/*
 * Builds request 182 following the field table below, with one variable-length tail of ids. A
 * running position advances past each field as it is written. Adding or moving a field therefore
 * means keeping the write order, the position steps and the length sum in agreement.
 */
package com.calsalia.ecloud.communication.protocol.outgoing;

import com.calsalia.ecloud.communication.protocol.OutgoingMessage;

public class Out0182 extends OutgoingMessage{

    /**
     * short	uLength//消息总长度，不包括数据头自身  2
	 * short	uCommandNo//命令号：182  2
	 * int		dwTransantionID//事务标识 4
	 * int		dwEnterpriseID//企业ID 4
	 * INT8	ucQueryFlag//查询标识，默认1  1
     * int		dwUserID//用户ID   4
     * INT8	ucPullType//拉取类型,默认0,0:全量，1：增量,2.全部部门,3.全部同事   1
     * short	uIDCount//ID 个数   2
     * int		dwID 不定个  4 * [个数]
     */

    private int companyID;
    private int userID;
    private int pullType;
    private int[] idList;

    public Out0182(int companyID, int userID, int pullType, int[] idList) {

        functionNo = 182;

        this.companyID = companyID;
        this.userID = userID;
        this.pullType = pullType;
        this.idList = idList;
    }

    @Override
    public byte[] encode() {

        // The fixed part is 2+2+4+4+1+4+1+2 = 20, so two ids give 28 bytes. The length written at
        // offset 0 is this full buffer size, header included. The pull type is later cut to its
        // low byte by a cast.
        length = 20 + (idList.length * 4);
        content = new byte[length];
        byte[] parameter = new byte[4];

        int position = 0;

        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, position, 2);
        position += 2;

        //编号
        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, position, 2);
        position += 2;

        //事务id
        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, position, 4);
        position += 4;

        //企业id
        intToBytes4(companyID, parameter);
        System.arraycopy(parameter, 0, content, position, 4);
        position += 4;

        //完整获取
        content[position] = 1;
        position += 1;

        //用户id
        intToBytes4(userID, parameter);
        System.arraycopy(parameter, 0, content, position, 4);
        position += 4;

        //拉取类型
        content[position] = (byte)pullType;
        position += 1;

        // The count comes from idList.length, so it always matches the number of ids written after
        // it.
        intToBytes2(idList.length, parameter);
        System.arraycopy(parameter, 0, content, position, 2);
        position += 2;

        for (int i = 0; i < idList.length; i++)
        {
            intToBytes4(idList[i], parameter);
            System.arraycopy(parameter, 0, content, position, 4);
            position += 4;
        }

        return content;
    }
}
