/*
 * Base for requests sent through ECloudSession; subclasses build the frame bytes in encode.
 * Because isSupportTransactionId returns false by default, a message is neither numbered nor
 * tracked for reply matching unless a subclass overrides it. The helpers write big-endian integers
 * into caller-supplied arrays.
 */
package com.calsalia.ecloud.communication.protocol;

/**
 * 出站消息
 */
public abstract class OutgoingMessage {

	protected int length; //消息长度（包头+包体长度）
	protected int functionNo; //功能号
	protected int transactionId; //流水号
	protected byte[] content; //包内容

	/**
	 * 包编码
	 * @return 包内容
	 */
	public abstract byte[] encode();

	public int getFunctionNo() {
		return functionNo;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * 是否支持流水号
	 * 默认false
	 */
	public boolean isSupportTransactionId() {
		return false;
	}

	/**
	 * int转两个字节
	 * @param i int类编码
	 * @param mybytes 两个字节
	 */
	protected static final void intToBytes2(int i, byte[] mybytes) {
		// Only the low 16 bits are kept: 70000 (0x11170) gives 0x11 0x70.
		mybytes[0] = (byte) ((0xff00 & i) >> 8);
		mybytes[1] = (byte) (0xff & i);
	}
    protected static void intToBytes4(int i, byte[] mybytes) {
        mybytes[3]=(byte) (0xff & i);
        mybytes[2]=(byte) ((0xff00 & i) >> 8);
        mybytes[1]=(byte) ((0xff0000 & i) >> 16);
        // The mask constant is a negative int; the arithmetic shift fills high bits, but the byte
        // cast keeps only the low 8, so the top byte comes out right.
        mybytes[0]=(byte) ((0xff000000 & i) >> 24);
    }
}
