/*
 * Keeps one TCP connection to a server and moves framed, mostly encrypted messages over it with
 * three threads. start opens the socket and launches a sender that drains a FIFO queue filled by
 * write, a receiver that reads frames, decrypts them and hands them to msgDispatcher, and the
 * dispatcher itself. Every frame on the wire is a type byte, then a four-byte length that counts
 * those five header bytes, then the payload. A type-99 frame from the server stores two values in
 * shared preferences, and the login message (function 21) cannot be encrypted without them.
 */
package com.calsalia.ecloud.communication.net;

import android.content.SharedPreferences;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.exception.MessageNotSendException;
import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.OutgoingMessage;
import com.calsalia.ecloud.communication.protocol.incoming.In0107;
import com.calsalia.ecloud.utils.DBLog;
import com.sxit.lib.DataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * 
 * Session的实现类。使用Socket来连接和发送、接收数据。
 * 
 */
public final class SocketSession extends Session {
    private final static String TAG="SocketSession";
	private Socket socketClient;
	private InputStream input;
	private OutputStream output;
	
	private MsgSender msgSender=null;
	private MsgReceiver msgReceiver=null;
	private String serviceip;
	private int serviceport;
	private SharedPreferences mPrefs;

	static {
		// Runs once at class initialisation, so the native library is loaded before start builds
		// its DataProvider.
		System.loadLibrary("com_sxit_lib_DataProvider");
	}
	public SocketSession(){
		input=null;
		output=null;
		socketClient=null;
	}
	
	/**
	 * Template for an HTTP-style request head carrying a session id and a body length; the frames
	 * read and written below use the five-byte binary header instead.
	 */
	private final static String httpHeader = "POST / HTTP/1.1\r\nSESSIONID: %s\r\nContent-Length: %d\r\n\r\n";
	@Override
	public boolean start(String serviceip,int serviceport){
		dataProvider = new DataProvider();
		mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
		// A missing preference counts as true, so by default a session that is still up is kept as
		// it is.
		boolean isuserRelogin = mPrefs.getBoolean("userRelogin", true);
		this.serviceip=serviceip;
		this.serviceport=serviceport;
		// An open session goes on with its own threads (a second receiver would read the same
		// stream); one left open by a kick or a lost network is closed and a new channel opens.
		boolean reused = isAvailable && isuserRelogin;
		if(!reused)
			close();
		// isAvailable can only still be true here on reuse; on every other path close has just
		// cleared it.
		if(!isAvailable)
			isAvailable=openSocketChannel();
		// Threads start only for a fresh channel; on reuse the sender, receiver and dispatcher
		// already running keep serving the existing socket.
		if(isAvailable && !reused){
			msgSender=new MsgSender();
			msgSender.start();
			msgReceiver=new MsgReceiver();
			msgReceiver.start();			
			msgDispatcher=new MsgDispatcher();
			msgDispatcher.start();
		}		
		return isAvailable;
	}
	@Override
	public void close() {
		// The receiver is stopped before the socket closes, so its failing read sees isRunning
		// already false and fires no disconnect for a close requested here.
		if(msgSender!=null)
			msgSender.stopSend();
		if(msgReceiver!=null)
			msgReceiver.stopReceive();
		if(msgDispatcher!=null)
			msgDispatcher.stopDispatcher();
		closeSocketChannel();
		msgSender=null;
		msgReceiver=null;
		isAvailable = false;
	}
	@Override
	public void write(OutgoingMessage message){
		// Messages written while unavailable are only logged and dropped; nothing keeps them for a
		// later connection.
		if (isAvailable) {
			if (msgSender != null)
				msgSender.sendMessage(message);
			else
				DBLog.writeLoseMesage("SocketSession write(): msgSender=null");
		}else{
			DBLog.writeLoseMesage("SocketSession write(): isAvailable=false");
		}
	}	
	private boolean openSocketChannel() {
		try {
			DBLog.writeLoseMesage("SocketSession openSocketChannel() serviceip:"
					+ serviceip + " serviceport:" + serviceport);
			InetSocketAddress isa = new InetSocketAddress(serviceip, serviceport); 
			socketClient=new Socket(); 
			// Connect waits up to 15 s; any failure in these steps returns false, and start then
			// leaves isAvailable false.
			socketClient.connect(isa,15000);
			socketClient.setKeepAlive(false);			
			socketClient.setReceiveBufferSize(1048576);
			socketClient.setTcpNoDelay(true);
			// With linger on, close waits up to 5 s for unsent bytes to go out.
			socketClient.setSoLinger(true, 5);
			// The 15 s read timeout lets recvBytes wake on an idle line and check isRunning.
			socketClient.setSoTimeout(15*1000);
			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();
			return true;
		} catch (Exception ex) {
			DBLog.writeLoseMesage("SocketSession openSocketChannel() Exception:"
					+ ex.getMessage());
			ex.printStackTrace();
		}	
		return false;
	}
	private void closeSocketChannel(){
		try{
			// A null socket means nothing to close, so close can run on a session that never
			// connected.
			if(socketClient!=null){
				input.close();
				output.close();
				socketClient.close();
				socketClient=null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	/**
	 * Holds outgoing messages in a FIFO queue and sends them one at a time on its own thread, so
	 * write never blocks on the network.
	 */
	private class MsgSender extends Thread{
		Vector<OutgoingMessage> queue=new Vector<OutgoingMessage>(); 
		boolean isRunning=true;
		void stopSend(){
			isRunning=false;
			interrupt();
			Log.i(TAG,"消息发送停止");
		}
		@Override
		public void run(){
			while(isRunning){
				OutgoingMessage message = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							// Woken by the notifyAll in sendMessage, or by the interrupt in
							// stopSend, which ends the thread.
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// Still empty after waking means no message was added, so the thread quits
					// instead of removing from an empty queue.
					if (queue.isEmpty())
						return;
					message = queue.remove(0);
				}
				try {
					// Told first: the listener files the message for its answer, which may come
					// back before sendMessage returns.
					fireMessageSent(message);
					SocketSession.this.sendMessage(message);
				} catch (MessageNotSendException ex) {
					DBLog.writeLoseMesage("SocketSession 发送异常,"
							+ ex.getMessage());
					// A failed send is reported and the loop goes on to the next message.
					fireExceptionCaught(ex);
				}
			}
		}
		void sendMessage(OutgoingMessage message){
			synchronized(queue){
				queue.add(message);
				queue.notifyAll();
			}
		}
	}
	/**
	 * Reads frames from the socket in a loop, decrypts or decodes them by type byte and passes
	 * results to msgDispatcher.
	 */
	private class MsgReceiver extends Thread{
		private final String Content_Length = "Content-Length: ";
		private final int MAX_HTTPHEADER = 5;
		private int headerLen = 0;
		private int contentLen = 0;
		private final int bufferLength = 512;
		private final byte[] buffer = new byte[bufferLength];
		/**
		 * 2500 bytes is the largest body accepted; a larger length field ends the session through
		 * the IOException below.
		 */
		private final byte[] _packet = new byte[2500];
		private final byte[] _httpHeader = new byte[5];
		private boolean isRunning=true;
		private byte[] packetContent;

		void stopReceive() {
			isRunning = false;
			interrupt();
			Log.i(TAG, "消息接收停止");
		}
		@Override
		public void run() {
			while (isRunning) {
				try {
					int offset =recvBytes(MAX_HTTPHEADER,_httpHeader);				
					if (offset == MAX_HTTPHEADER) {
						byte[] _type=new byte[1];
						System.arraycopy(_httpHeader, 0, _type, 0, _type.length);
						int type = _type[0];
						byte[] parameter=new byte[4];
						System.arraycopy(_httpHeader, 1, parameter, 0, 4);
						contentLen = ByteBufferUtils.bytes4ToInt(parameter);
						// The length field counts the five header bytes, so a field of 37 leaves
						// 32 body bytes to read.
						contentLen = contentLen-MAX_HTTPHEADER;
						if (contentLen > _packet.length) {
							throw new IOException(String.format("contentLen=%d exceeds packet buffer=%d", contentLen, _packet.length));
						}
						// A length of 5 or less means a header-only frame; nothing is read or
						// dispatched for it.
						if (contentLen > 0) {
							int recvLen=contentLen;
							offset = recvBytes(recvLen,_packet);
							if(offset<recvLen){
								Log.i(TAG, String.format("接收数据长度不足,contentLen=%d,_packet=%d", contentLen, offset));
								continue;
							}
							Log.e(TAG,String.format("进入接收线程,type=%d",type));
							byte[] body = new byte[recvLen];
							System.arraycopy(_packet, 0, body, 0, recvLen);
							// 解密
							byte[] content = new byte[recvLen+10];
							int[] outLen = new int[1];
							if(type==102){
								dataProvider.DecryptLoginData(body, body.length, content, outLen);
							}
							else if(type==99){
			                    // Type 99 carries two ten-byte text fields at offsets 0 and 10;
			                    // they are trimmed and saved as rsaa and rsab for sendMessage to
			                    // parse when encrypting function 21. A body under 20 bytes makes
			                    // arraycopy throw, which the generic catch treats as a disconnect.
			                    byte[] _r1=new byte[10];
			                    System.arraycopy(body, 0, _r1, 0, 10);
			                    String r1=new String(_r1).trim();
			                    byte[] _r2=new byte[10];
			                    System.arraycopy(body, 10, _r2, 0, 10);
			                    String r2=new String(_r2).trim();
			                    SharedPreferences.Editor editor = mPrefs.edit();
			                    editor.putString("rsaa", r1);
			                    editor.putString("rsab", r2);
			                    editor.commit();
							}
							else if(type==107){
								// Type 107 bodies are not decrypted: if the server's update time
								// differs from the local one the frame is dropped, otherwise it is
								// decoded as In0107 and dispatched, and both paths skip
								// recognizeMessage.
								if (ECloudApp.i().getCompanyInfo().dupdatetime_server != ECloudApp.i().getCompanyInfo().getdupdatetime()) {
									Log.i(TAG, "skip dispacthMsg(in0107)");
									continue;
								}else{
									In0107 in0107 = new In0107();
									in0107.decode(body);
									Log.i(TAG, "before dispacthMsg(in0107)");
									msgDispatcher.dispacthMsg(in0107);
									Log.i(TAG, "after dispacthMsg(in0107)");
									continue;
								}
							}
							else{
								// Every other type is AES decrypted.
								dataProvider.AesDecrypt(body, body.length, content, outLen);
							}
							
							// A null result from recognizeMessage means the content was not
							// recognised, and the frame is dropped.
							IncomingMessage message = recognizeMessage(content);
							if (message != null) {
								msgDispatcher.dispacthMsg(message);
							}
						}
					} else {
						DBLog.writeLoseMesage("MsgReceiver: (offset != MAX_HTTPHEADER) offset="+offset);
					}
				} catch (SocketTimeoutException ex){
					ex.printStackTrace();
				} catch (IOException ex) {
					DBLog.writeLoseMesage("MsgReceiver:"+ex.getMessage());
					// Only an unexpected failure reports a disconnect; when close stopped the
					// thread first, isRunning is already false.
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					ex.printStackTrace();
				}
				catch (Exception ex) {
					DBLog.writeLoseMesage("MsgReceiver:"+ex.getMessage());					
					if (isRunning)
						fireDisconnected();
					isRunning = false;
					ex.printStackTrace();
				}
			}
		}	
		/**
		 * Fills ret with exactly length bytes through the 512-byte buffer; a 1200-byte body
		 * arrives in reads of at most 512, 512 and 176 bytes. A read timeout is retried while the
		 * thread runs, so quiet periods do not drop the session, and end of stream throws.
		 */
		private int recvBytes(int length,byte[] ret) throws IOException{			
			int offset=0;
			int left=length;
			int readed=0;
			while(left>0){
				try {
					readed=input.read(buffer,0,Math.min(bufferLength,left));
				} catch (SocketTimeoutException ex) {
					if (!isRunning)
						throw ex;
					continue;
				}
				if(readed<=0)
					DBLog.writeLoseMesage("SocketSession recvBytes() readed = "+readed);						
				if(readed==-1){
					DBLog.writeLoseMesage("SocketSession recvBytes() readed == -1");						
					throw new IOException("connection closed by the server");
				}
				System.arraycopy(buffer, 0, ret, offset, readed);						
				offset+=readed;
				left-=readed;
			}
			return offset;
		}
		/**
		 * Resets both fields, then for "POST / HTTP/1.1\r\nContent-Length: 42\r\n\r\n" finds the
		 * blank line at 35, giving headerLen 39 and contentLen 42; a head without a blank line
		 * leaves both at 0.
		 */
		private void fliteHttpHeader(byte[] data) {
			String httpHeader = new String(data);
			headerLen = 0;
			contentLen = 0;
			int len = httpHeader.indexOf("\r\n\r\n");
			if (len > 0) {
				headerLen = len + 4;
				httpHeader = httpHeader.substring(0, len);
				len = httpHeader.indexOf(Content_Length);
				contentLen = Integer.valueOf(httpHeader.substring(len
						+ Content_Length.length()));
			} else {
				Log.i(TAG, "Http Header解析失败:" + httpHeader);
			}
		}
	}
	/**
	 * Created anew by each start; the receiver thread uses it to decrypt and sendMessage uses it
	 * to encrypt.
	 */
	private DataProvider dataProvider;

	/**
	 * Synchronized on the session, so two calls never write interleaved frames to the output
	 * stream.
	 */
	private synchronized void sendMessage(OutgoingMessage message)
			throws MessageNotSendException {
		try {
			if (!isAvailable) {
				DBLog.writeLoseMesage("SocketSession: isAvailable=false, 发送失败,与服务端失去连接");
				throw new MessageNotSendException("发送失败,与服务端失去连接",message);
			}
			
			byte[] _datas = message.encode();
			byte[] content = new byte[_datas.length];
			System.arraycopy(_datas, 0, content, 0, _datas.length);
			if ((message.getFunctionNo() != 27))
				Log.i(TAG, String.format("发送消息功能号：%d", message.getFunctionNo()));
			byte[] bOut = new byte[20+128+content.length] ;
			int[] outLen = new int[1];
			
			byte[] body;
			if(message.getFunctionNo()==21){
				String r1=mPrefs.getString("rsaa", "");
				String r2=mPrefs.getString("rsab", "");
				// An empty or missing rsaa or rsab makes Long.valueOf throw, which the catch turns
				// into MessageNotSendException, so a login only goes out after a type-99 frame has
				// stored both values.
				long rsa1=Long.valueOf(r1);
				long rsa2=Long.valueOf(r2);
				dataProvider.EncryptLoginData(content,content.length,bOut, outLen, rsa1, rsa2);
				int olen=outLen[0];
				// The frame is type 101, then olen+5 as the length, then the cipher text; an olen
				// of 64 gives a 69-byte frame whose length field is 69.
				body = new byte[olen+5];
				byte[] _type = {101};
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(olen+5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(bOut, 0, body, 5, olen);
			}
			else if(message.getFunctionNo()==182){
				// Function 182 goes out unencrypted as type 105.
				body = new byte[_datas.length+5];
				byte[] _type = {105};
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(_datas.length+5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(_datas, 0, body, 5, _datas.length);
			}
			else{
				// All other functions are AES encrypted and sent as type 103.
				dataProvider.AesEncrypt(content, content.length, bOut, outLen);
				int olen=outLen[0];
				body = new byte[olen+5];
				byte[] _type = {103};
				System.arraycopy(_type, 0, body, 0, 1);
				byte[] parameter = ByteBufferUtils.intToBytes4(olen+5);
				System.arraycopy(parameter, 0, body, 1, 4);
				System.arraycopy(bOut, 0, body, 5, olen);				
			}
			output.write(body);
			output.flush();
			
			if(message.getFunctionNo()==21){
				DBLog.writeLoseMesage("SocketSession sendMessage()：登录请求已发送");
			}
			else if(message.getFunctionNo()==27){
				DBLog.writeLoseMesage("SocketSession sendMessage()：心跳请求已发送");
			}
			else if(message.getFunctionNo()==83){
				DBLog.writeLoseMesage("SocketSession sendMessage()：时间校验请求已发送");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DBLog.writeLoseMesage("SocketSession: iException, 发送失败,与服务端失去连接"+ex.getMessage());
			throw new MessageNotSendException("发送失败,与服务端失去连接",message);
		}		
	}	
}
