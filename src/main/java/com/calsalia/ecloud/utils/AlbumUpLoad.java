/*
 * Uploads a local portrait file on a background thread by writing a hand-built HTTP/1.1 POST over
 * a raw socket, and reports progress and outcome through UploadListener. upload starts the worker,
 * which connects to the host and port of Const.albumupload_url, sends headers, streams the file,
 * and reads the response status line and headers. The socket and stream fields are shared between
 * that worker and cancel, which closes them from the caller's thread to abort a transfer in
 * progress. readLine supplies the response lines by reading the socket one byte at a time.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.calsalia.ecloud.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public final class AlbumUpLoad {

    private final static String TAG = "AlbumUpLoad";
    /**
     * Progress, success and error callbacks arrive on the upload thread; onCancel arrives on
     * whichever thread calls cancel.
     */
    private final UploadListener listener;
    /**
     * These fields are set by the upload thread and closed by either that thread's finally block
     * or cancel.
     */
    private Socket socket = null;
    private InputStream is = null;
    private InputStream fs = null;
    private OutputStream out = null;
    private Context context;
    private Thread uploadThread;

    /**
     * 上传监听器
     * 
     */
    public interface UploadListener {
        // 成功接口
        public void onSuccess(String message);

        // 错误接口
        public void onError();

        // 进度
        public void onTransferred(int progress);

        // 取消
        public void onCancel();
    }

    public AlbumUpLoad(UploadListener listener, Context ctxt) {
        this.listener = listener;
        this.context = ctxt;
    }

    /**
     * Notifies onCancel first, then closes output, file, input and socket; closing the socket
     * makes a blocking read or write on the upload thread throw, so the worker's catch also
     * reports onError. upload must have been called before, since uploadThread is interrupted
     * here.
     */
    public void cancel() {
        listener.onCancel();
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        uploadThread.interrupt();
    }

    /**
     * userid, t and crc are placed into the userid, t and rc query parameters exactly as given,
     * with no URL encoding.
     */
    public void upload(final String userid, final String t, final String crc,
            final String path) {
        Log.i(TAG, path);
        uploadThread = new Thread() {
            public void run() {
                try {
                    File file = new File(path);
                    // The request declares file.length() as Content-Length, so the number of bytes
                    // streamed afterwards has to match it.
                    long totalSize = file.length();
                    Log.i(TAG, "file.length()=" + file.length());
                    URL url = new URL(Const.albumupload_url);
                    Log.i("ln", "上传拼接url：" + url);
                    InetSocketAddress isa = new InetSocketAddress(url.getHost(),
                            url.getPort());
                    socket = new Socket();

                    // Connecting gives up after 5 seconds; setSoTimeout then limits each blocking
                    // read of the response to 40 seconds.
                    socket.connect(isa, 5 * 1000);

                    // Disabling Nagle's algorithm sends small writes such as the header lines
                    // without delay.
                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(1000 * 40);
                    // 下面构造post请求的http头
                    out = socket.getOutputStream();
                    // autoFlush makes each println reach the socket at once, before the file bytes
                    // are written to out directly.
                    PrintStream ps = new PrintStream(out, true, "UTF-8");
                    String params = "?userid=" + userid + "&t=" + t + "&rc="
                            + crc;
                    ps.println("POST " + Const.albumupload_post + params
                            + " HTTP/1.1");
                    ps.println("Content-Type: application/octet-stream");
                    ps.println("Content-Length: " + file.length());
                    // The extra CRLF after the Host value, followed by println's line end, gives
                    // the empty line that ends the header block, so the bytes written next form
                    // the body.
                    ps.println("Host: " + Const.upload_host + "\r\n");

                    fs = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long sendcount = 0;

                    while ((len = fs.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sendcount += len;
                        // Progress is the percentage of bytes sent, truncated to int: e.g. 512 of
                        // 2048 bytes gives 25. An empty file never enters the loop, so no division
                        // by a zero size occurs.
                        listener.onTransferred((int) (((float) sendcount / totalSize) * 100));
                    }
                    out.flush();

                    is = socket.getInputStream();
                    boolean passByError = false;
                    // The status line has to start with HTTP/1.1 and contain 200; any other status
                    // skips the headers and reports onError.
                    String lineInfo = AlbumUpLoad.readLine(is, 0);
                    System.out.print(lineInfo);
                    if (lineInfo.startsWith("HTTP/1.1") && lineInfo.contains("200")) {
                        // 处理以下的返回的http消息头，以判断是否出错
                        int contentLength = -1;
                        // Header lines are read until the bare CRLF line; if the stream ends
                        // first, readLine throws and the catch reports onError.
                        while (true) {
                            lineInfo = AlbumUpLoad.readLine(is, 0);
                            System.out.print(lineInfo);
                            if (lineInfo.startsWith("Content-Length")) {
                                // Takes the text after the first colon, and trim also drops the
                                // trailing CRLF, e.g. "Content-Length: 7" gives 7.
                                contentLength = Integer.parseInt(lineInfo
                                        .split(":")[1].trim());
                            }
                            if (lineInfo.equals("\r\n")) { // 读完返回http头部后退出循环
                                break;
                            }
                        }
                    } else {
                        passByError = true;
                    }

                    if (!passByError) {
                        listener.onSuccess("success");
                    } else {
                        listener.onError();
                    }

                } catch (Exception e) {
                    // Any failure, including a read timeout or a bad URL, ends in onError instead
                    // of propagating.
                    e.printStackTrace();
                    listener.onError();
                } finally {
                    // All four resources are closed on every outcome, in the same order as cancel
                    // uses.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        uploadThread.start();
    }

    /**
     * 从输入流中读取一行，或读取指定长度的数据
     * 
     * @param is
     *            输入流
     * @param contentLe
     *            数据区长度，为0时按行读取
     * @return String 返回读取的内容
     * @throws IOException
     */
    private static String readLine(InputStream is, int contentLe)
            throws IOException {
        // In line mode, bytes are collected until a line feed (10) is read or 51 bytes have been
        // taken, so a long header line comes back in pieces; end of stream throws. The returned
        // text keeps its CRLF, which is why the caller compares against a bare CRLF.
        ArrayList<Byte> lineByte = new ArrayList<Byte>();
        int byteread = 0;
        int total = 0;
        if (contentLe == 0) {
            do {
                byteread = is.read();
                if (byteread == -1) {
                    throw new IOException("end of stream");
                }
                lineByte.add(Byte.valueOf((byte) byteread));
            } while (lineByte.size() > 50 ? false
                    : byteread != 10);
        } else {
            // Length mode makes exactly contentLe single-byte reads and stores each result as a
            // byte.
            do {
                byteread = is.read();
                lineByte.add(Byte.valueOf((byte) byteread));
                total++;
            } while (total < contentLe);
        }
        byte[] tmpByteArr = new byte[lineByte.size()];
        for (int i = 0; i < lineByte.size(); i++) {
            tmpByteArr[i] = lineByte.get(i);
        }
        lineByte.clear();
        // Bytes are decoded with the platform default charset.
        return new String(tmpByteArr);
    }
}
