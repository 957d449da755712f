/*
 * Downloads one user's portrait over HTTP GET, saves it as a file, then checks that the file
 * decodes as an image. download builds a query from the requesting id, the target id, a CRC8 check
 * string and a picture type. It streams a 200 response body into FileHelper.ecloud_album and
 * returns true only when ImageUtil.resizeBitmap can decode the saved file. The url and http fields
 * are overwritten by every call, and AlbumDownLoadManager creates a new instance for each task.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.calsalia.ecloud.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载头像
 *
 */
public class AlbumDownLoad {

    private final static String TAG = "AlbumDownLoad";
    private URL url;
    private HttpURLConnection http;
    private Context context;
    private String albumUrl;

    public AlbumDownLoad(Context context) {
        this.context = context;
    }

    public boolean download(int suserid, int duserid, int picType) {
        // The check string is the CRC8 of both ids written in decimal and joined with no
        // separator, e.g. suserid 12 and duserid 345 hash the text "12345".
        String strRC = CRC8.getCrc8(suserid + "" + duserid);

        String urlString = Const.albumdownload_url + "?srcid=" + suserid
                + "&dstid=" + duserid + "&rc=" + strRC + "&type=" + picType; // 设置相关链接

        albumUrl = urlString;
        try {
            url = new URL(albumUrl);
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5 * 1000); // 设置连接超时时间
            http.setRequestMethod("GET"); // 设置请求方式
            http.setRequestProperty("Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
            http.setRequestProperty("Accept-Language", "zh-CN");
            http.setRequestProperty("Charset", "UTF-8");
            http.setRequestProperty("Connection", "close"); // 请求完成后关闭连接
            http.connect();
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024];
                int offset = 0;
                String pathSave = null;
                // Type 0 saves under the target id alone; any other type, such as the 1 sent by
                // AlbumDownLoadManager, adds a "small" prefix, e.g. "small345".
                if (picType == 0) {
                    pathSave = FileHelper.ecloud_album + duserid;
                } else {
                    pathSave = FileHelper.ecloud_album + "small" + duserid;
                }
                FileOutputStream fos = null;
                // The nested finally blocks close the file first and still close the network
                // stream if closing the file throws.
                try {
                    fos = new FileOutputStream(pathSave);
                    while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                        fos.write(buffer, 0, offset);
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        inStream.close();
                    }
                }

                File testFile = new File(pathSave);
                if (testFile.exists()) { // 判断头像文件是否存在
                    // Decoding into a bitmap bounded by 90 by 120 serves as the validity check; a
                    // null result means the bytes were not a usable image, so the file is deleted
                    // and the call fails.
                    Bitmap bitmap = ImageUtil.resizeBitmap(testFile, 90, 120);
                    if (bitmap == null) {
                        testFile.delete();
                        Log.i(TAG, "头像下载失败:无法转成头像文件");
                        return false;
                    }
                    // The bitmap is only needed for the check, so its memory is released at once.
                    bitmap.recycle();
                    Log.i(TAG, "头像下载成功");
                    return true;
                } else {
                    Log.i(TAG, "头像下载失败:下载文件不存在");
                    return false;
                }
            } else {
                Log.i(TAG, "头像下载失败:服务器返回错误码");
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a connect that times out after 5 seconds, ends in false
            // rather than propagating.
            Log.i(TAG, "头像下载失败:未知错误码");
            return false;
        } finally {
            // The connection is disconnected on every path, and the field is cleared before the
            // next call.
            if (http != null) {
                http.disconnect();
                http = null;
            }
        }
    }
}
