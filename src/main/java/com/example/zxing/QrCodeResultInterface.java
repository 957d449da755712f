/*
 * Callback that receives the decoded text of a scanned QR code.
 */
package com.example.zxing;

public interface QrCodeResultInterface
{
	public void getResult(String qrCode);
}
