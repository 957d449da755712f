/*
 * Uploads a local file to the upload server on a background thread, over a plain socket, writing
 * the HTTP requests by hand. The upload thread first asks the server for a token and for the
 * number of bytes it already holds. It then sends only the remaining bytes along with an offset
 * header and reports the outcome through UploadListener. The socket and stream fields are shared
 * between that thread and cancel, which closes them to unblock it. When params carries filetype
 * "4" and the given url is already valid on the server, no upload is made.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class FileUploader {

	/**
	 * Set by the upload thread and read by cancel, so cancel can close whichever stream or socket
	 * is open at that moment.
	 */
	private Socket socket = null;
	private InputStream fs = null;
	private InputStream is = null;
	private OutputStream out = null;
	private final UploadListener listener;
	private Thread uploadThread;
	/**
	 * A value of 2 selects the file upload endpoint; any other value selects the image endpoint.
	 */
	private int fileType = 0;
	private Context context;
	/**
	 * Volatile so the upload thread sees a cancel. When it is set, an exception raised by the
	 * closed socket is not also reported as onError.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Every callback runs on the upload thread, not on the thread that called upload.
	 */
	public interface UploadListener {
		void onSuccess(String message);
		// 当前上传进度（百分比）
		void onTransferred(int transferredBytes);
		void onError();
		void onCancel();
	}

	public FileUploader(UploadListener listener, int fileType,Context context) {
		this.listener = listener;
		this.context = context;
		this.fileType = fileType;
	}

	/**
	 * Reports onCancel at once, then closes the output, file, input and socket so that a blocked
	 * read or write in the upload thread fails with an exception. uploadThread is assigned by
	 * upload, so this expects upload to have been called first.
	 */
	public void cancel() {
		cancelled = true;
		listener.onCancel();
		if(this.out!=null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(this.fs!=null){
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(this.is!=null){
			try {
				is.close();
			} catch (IOException e) {e.printStackTrace();}
		}
		if(this.socket!=null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uploadThread.interrupt();
	}

	/**
	 * upload the file.
	 * 
	 * @param params
	 *            filetype 为 "4" 时先检查 url 对应的文件是否已在服务器上
	 * @param path
	 *            要上传的文件路径
	 */
	public void upload(final Map<String, String> params, final String path) {

            // Resets the cancel flag and does all network work on a new thread, so this returns at
            // once and the result arrives only through the listener.
            Log.i("ln", "文件上传的路径："+path);
		cancelled = false;
		uploadThread = new Thread() {

			public void run() {
				try {
					if(params!=null){ //含有url存需要先去判断是否存在
						Object fileTypeObject = params.get("filetype");
						// Only filetype "4" triggers the existence check; a true result passes the
						// url itself to onSuccess.
						if(fileTypeObject.equals("4")){
							final String url = params.get("url");
							final boolean isSuccess = ChatContentDownLoad.isFileValidInServer(url);
							if(isSuccess){//验证是否存在，如果存在就回调，无需重新上传
								listener.onSuccess(url);
								return;
							}
						}
					}
					File file = new File(path);
					long uploadLong = file.length();//文件总长度
					String filetoken = file.getName();
					filetoken = URLEncoder.encode(filetoken);
					StringBuilder fileBuidler = new StringBuilder();

					fileBuidler.append("Content-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"\r\n");
					fileBuidler.append("Content-Type: application/octet-stream\r\n");
					fileBuidler.append("\r\n");
					String fileHeadString = fileBuidler.toString();
					// 上传头
					byte[] fileHeadBeforeBytes = fileHeadString.getBytes();
					URL url_t = new URL(Const.fileupload_url);
					InetSocketAddress isa = new InetSocketAddress(url_t.getHost(),
							url_t.getPort());

					socket = new Socket();
					// The connect timeout is 5 s. After that, each blocking read waits up to 40 s
					// before throwing, which ends in the catch block.
					socket.connect(isa, 5000);
					socket.setTcpNoDelay(true);
					socket.setSoTimeout(40 * 1000);
					out = socket.getOutputStream();
					PrintStream ps = new PrintStream(out, true, "UTF-8");
					// 发送第一个长度为0的请求获取文件的token

					if(fileType==2){
						// The type argument is 2 for files and 1 for images, and the token is null
						// because this is the first request.
						final String suffix = ChatContentDownLoad.new_newUrlSuffix(path,filetoken,uploadLong,2,null);
						ps.println("GET "+ Const.fileupload_post +"/token/?" + suffix + " HTTP/1.1");
					}else{
						final String suffix = ChatContentDownLoad.new_newUrlSuffix(path,filetoken,uploadLong,1,null);
					   ps.println("GET " + Const.imageupload_post + "/token/?" + suffix+ " HTTP/1.1");;
					}
					ps.println("Content-Length: " + String.valueOf(0));
					ps.println("Host: " + Const.upload_host);
					ps.println("");
					// 获取服务器判定token
					is = socket.getInputStream();
					String line = readLine(is, 0);
					// Skips any lines before the status line. If the stream ends first, readLine
					// throws and the catch block reports the error.
					while (!line.startsWith("HTTP/1.1")) {
						line = readLine(is, 0);
					}
					// A status line without "200" goes to the final else and reports onError.
					if (line.startsWith("HTTP/1.1") && line.contains("200")) {
						int contentLength = 0;
						// Reads header lines until the bare CRLF that ends the header.
						// Content-Length sizes the body read that follows; if that header is
						// absent the value stays 0 and the body is read as one line.
						do {
							line = readLine(is, 0);
							if (line.startsWith("Content-Length")) {
								contentLength = Integer.parseInt(line
										.split(":")[1].trim());
							}
						} while (!line.equals("\r\n"));
						// 响应头读取完毕，读取响应正文
						String jString = readLine(is, contentLength);
						JSONObject jsonObject = new JSONObject(jString);
						String result = jsonObject.getString("result");
						String token = jsonObject.getString("token");
						// uploadsize is how many bytes the server already has for this file. If it
						// is at least the file length, the token is returned without sending any
						// data.
						int uploadsize = Integer.valueOf(jsonObject.getString("uploadsize"));

						if (result.equals("success")) {
							// 判断已传大小
							if(uploadsize>=uploadLong){//如果文件已传大小>=总长度，直接返回上传服务器成功并返回token
								listener.onSuccess(token);
								return;
							}
						}else{//判定失败
							listener.onError();
							return;
						}
						// The upload request goes out on the same connection as the token request,
						// now carrying the token.
						if(fileType==2){
							final String suffix = ChatContentDownLoad.new_newUrlSuffix(path,filetoken,uploadLong,2,token);
							ps.println("POST " + Const.fileupload_post + "/upload/?" + suffix+ " HTTP/1.1");;
						}else{
							final String suffix = ChatContentDownLoad.new_newUrlSuffix(path,filetoken,uploadLong,1,token);
							ps.println("POST " + Const.imageupload_post + "/upload/?" + suffix+ " HTTP/1.1");

						}

						// 只发送剩余部分，从已传大小处续传
						ps.println("Content-Length: " +String.valueOf( uploadLong-uploadsize));
						// For a 5000-byte file with 2000 bytes already on the server, this sends
						// Content-Length 3000 and Content-Offset 2000, and the file stream then
						// skips its first 2000 bytes.
						ps.println("Content-Offset: "  +String.valueOf(uploadsize));
						ps.println("Host: " + Const.upload_host);
						ps.println("");
						// 头写完了，现在写入内容

						// 以下是要上传的内容
						fs = new FileInputStream(file);
						byte[] buf = new byte[1024];// 文件流读取的缓冲区大小
						int len = -1;
						long size = uploadsize;
						// 跳过服务器上已有的部分
						fs.skip(uploadsize);
						// 读取要上传文件的内容
						while ((len = fs.read(buf)) != -1) {
							out.write(buf, 0, len);
							// size starts at the resumed offset, so progress includes bytes
							// already on the server. For example, resuming at 2000 of 5000, the
							// first 1024-byte chunk reports 3024/5000, which gives 60.
							size += len;
							// 进度条产生改变，抛出上传进度的监听事件，以便界面进行操作
							listener.onTransferred((int) ((float) size / uploadLong * 100.0F));
						}
						out.flush();
						// 读取完整的响应包（响应头和响应正文），等待服务器发送响应包过来
						line = readLine(is, 0);
						while (!line.startsWith("HTTP/1.1")) {
							line = readLine(is, 0);
						}
						// 第一行读取完毕后（第一行是状态行），判断状态码是否为200,若不是，则报错，直接结束
						if (line.startsWith("HTTP/1.1") && line.contains("200")) {
							// 状态码读取完后，开始读取响应头
							contentLength = 0;
							do {
								line = readLine(is, 0);
								if (line.startsWith("Content-Length")) {
									contentLength = Integer.parseInt(line
											.split(":")[1].trim());
								}
								// 当读取到换行（http协议结束）认为响应头读取完毕，之后就是正文了（json格式数据），
								// 读取该正文，如果result为success，认为上传成功
							} while (!line.equals("\r\n"));
							// 传输完成，该接收服务响应包了
							jString = readLine(is, contentLength);
							JSONObject jsonObject1 = new JSONObject(jString);
							String result1 = jsonObject1.getString("result");
							token = jsonObject1.getString("token");
							// A result other than success is logged before onError. On success,
							// the token from this second response is what gets passed on.
							if (!result1.equals("success")) {
								DBLog.writeLoseMesage("FileUploader upload() result:"+result1);
								listener.onError();
							}else{
								// 文件传输成功，返回服务器给出的token
								listener.onSuccess(token);
							}
						} else {
							listener.onError();
						}
					} else {
						listener.onError();
						return;
					}
				} catch (Exception e) {
					// Every exception is logged. After a cancel, exceptions come from the streams
					// that cancel closed, so only failures without a cancel reach onError.
					DBLog.writeLoseMesage("FileUploader Exception:"+e.getMessage());
					e.printStackTrace();
					if (!cancelled) {
						listener.onError();
					}
				} finally {
					// The finally block also runs after the early returns, so whatever was opened
					// gets closed on every path.
					if(out!=null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(fs!=null){
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(socket!=null){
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
	 * 读取一行，contentLength 不为0时读取指定字节数
	 * 
	 * @param is
	 * @param contentLength
	 * @return 读取出来的行字符串
	 * @throws IOException
	 */
	private static String readLine(InputStream is, int contentLength)
			throws IOException {
		// With contentLength 0 it reads up to and including a newline byte, stopping early after
		// 101 bytes, so a longer line comes back in pieces; end of stream throws. Otherwise it
		// reads contentLength bytes or stops when the stream ends. Bytes are decoded with the
		// platform default charset, and header lines keep their trailing CRLF, which is why the
		// header loops compare against "\r\n".
		ArrayList<Byte> lineByteList = new ArrayList<Byte>();
		byte readByte;
		int total = 0;
		if (contentLength == 0) {
			do {
				int b = is.read();
				if (b == -1) {
					throw new IOException("end of stream");
				}
				readByte = (byte) b;
				lineByteList.add(readByte);
			} while (lineByteList.size() <= 100 && readByte != 10);// 换行符
		} else {
			do {
				int b = is.read();
				if (b == -1) {
					break;
				}
				readByte = (byte) b;
				lineByteList.add(readByte);
			} while (++total < contentLength);
		}

		byte[] tmpByteArr = new byte[lineByteList.size()];

		for (int i = 0; i < lineByteList.size(); i++) {
			tmpByteArr[i] = lineByteList.get(i);
		}

		lineByteList.clear();

		return new String(tmpByteArr);

	}
}
