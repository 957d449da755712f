/*
 * Computes an 8-bit checksum over a string's default-charset bytes and returns it as lowercase hex
 * without zero padding, e.g. value 7 gives "7".
 */
package com.calsalia.ecloud.utils;

public class CRC8 {
    /**
     * 生成crc8校验值的十六进制字符串
     *
     * @param src String 源字符串
     * @return String
     */
    public static String getCrc8(String src) {
        byte ba[] = src.getBytes();
        String ret = "";
        int len = ba.length;
        byte rc = cal_crc(ba, len);
        ret = ret + Integer.toHexString(rc & 0xff);
        return ret;
    }

    static byte cal_crc(byte ptr[], int len) {
        byte crc = 0;
        int i = 0;
        // Each byte's bits are fed in high bit first by shifting left, XORing 0x07 when the top
        // bit shifts out, and XORing 0x07 again when the data bit is set; the single byte 0x01
        // yields 0x07.
        while (len-- != 0) {
            for (int l = 0x80; l != 0; l /= 2) {
                if ((crc & 0x80) != 0) {
                    crc = (byte) ((byte) (crc * 2) ^ (byte) 0x7);
                } else {
                    crc *= 2;
                }
                if ((ptr[i] & (byte) l) != 0) {
                    crc = (byte) (crc ^ 0x07);
                }
            }
            i++;
        }
        return crc;
    }
}
