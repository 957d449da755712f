/*
 * Synchronized counter giving 1, 2, 3 and so on; after Integer.MAX_VALUE it wraps to 1, never
 * returning zero or negatives.
 */
package com.calsalia.ecloud.communication.protocol;

/**
 * 消息流水号自增管理
 */
public final class TransactionId {
	private int trId = 0; //自增变量

	/**
	 * 获取下一个流水号
	 */
	public synchronized int nextTransactionId() {
		trId++;
		if (trId < 0) {
			trId = 1;
		}
		return trId;
	}

	public String toString() {
		return String.valueOf(trId);
	}
}
