/*
 * Performs a one-shot handshake with the master server: it opens a TCP socket, sends an Out0009
 * carrying the app version and login name, reads one length-prefixed reply into a fixed buffer,
 * decodes it as In0010 and copies its upgrade fields into ECloudApp, then closes the socket.
 * initService drives the exchange through openSocketChannel, recvBytes and closeSocketChannel,
 * which share the socketClient, input and output fields. The getters read fields of the last
 * In0010, and in0010 stays null until initService has run.
 */
package com.calsalia.ecloud.communication.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.protocol.incoming.In0010;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0009;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 通信总管
 * 
 *
 */
public final class ECloudMessengerFactory {
	
	private static String TAG = "ECloudMessengerFactory";
	
	private String username;
	
	private static class MessengerFactoryHolder{
		/**
		 * The holder class delays creating the instance until getInstance first runs, and class
		 * initialisation makes that happen once even across threads.
		 */
		private static final ECloudMessengerFactory INSTANCE  = new ECloudMessengerFactory();
	}
	public static ECloudMessengerFactory getInstance(){
		return MessengerFactoryHolder.INSTANCE;
	}
	
	private ECloudMessengerFactory(){
	}
	
	private In0010 in0010;
	
	/**
	 * 被动获取通信服务信息
	 */
	public boolean initService(Context context)
	{
		// Makes up to two attempts. conSuccess becomes true once a socket opens and the request is
		// written, even if the reply is short or malformed; in that case the upgrade fields keep
		// what a fresh In0010 holds. Any exception, such as a read timeout, leaves the loop at
		// once through the outer catch, so no second attempt follows it.
		boolean conSuccess = false;
		ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		String masterdomain = Const.master_domain;
		String masterport = Const.master_port;
		in0010 = new In0010();
		try 
		{
			for(int i=0;i<2;i++)
			{
				if(openSocketChannel(masterdomain,Integer.valueOf(masterport)))
				{
					Out0009 msg_out0009;
					String UpdateVerString = ECloudApp.i().getOptVersion();
					// A name given through setUser wins; otherwise the login name is fetched once
					// and kept for later calls.
					if(username == null || username.length() == 0 ) username = ECloudApp.i().getLoginInfo().getLoginName();
					if(UpdateVerString != null && UpdateVerString.length() != 0)
						msg_out0009 = new Out0009(UpdateVerString,new String(username.getBytes("UTF-8")));
					else 
						msg_out0009 = new Out0009(ECloudApp.i().getCurrentVersion(),new String(username.getBytes("UTF-8")));
					output.write(msg_out0009.encode());
					
					int readlen = 0,totallen = 0;
					byte[] header = new byte[2];
					readlen = recvBytes(2, header);
					if(readlen == 2)
					{
						// The two header bytes form a big-endian length that includes themselves:
						// 0x01 0x2C gives 300, so 298 body bytes follow. A body longer than the
						// 2000-byte _packet sets readlen to -1 so that it fails the equality check
						// below.
						totallen = (int)(header[0]&0x000000FF)<<8 | (int)(header[1]&0x000000FF);
						int packetlen = totallen - 2;
						if(packetlen >= 0 && packetlen <= _packet.length)
							readlen = recvBytes(packetlen,_packet);
						else
							readlen = -1;
						if(readlen==packetlen)
						{
							in0010.decode(_packet);
							ECloudApp.i().setOptVersion(in0010.latestVersion);
							ECloudApp.i().setOptVersionURL(in0010.versionURL);
							ECloudApp.i().setOptVersionDesc(in0010.versionDesc);
							// Upgrade type 1 marks a required upgrade and 3 an available one; any
							// other value clears both flags.
							ECloudApp.i().setNeedUpgrade(in0010.upgradeType == 1);
							ECloudApp.i().setHasUpgrade(in0010.upgradeType == 3);
						}
					}
					conSuccess = true;
				}
				SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename) , 0);
				if(conSuccess)
				{
					// The attempt index, 0 or 1, is saved as current_domain_index and passed to
					// SetCurrentDomain.
					mPrefs.edit().putInt("current_domain_index",i).commit();
					ECloudApp.i().SetCurrentDomain(i);
					break;
				}
				else
				{
					masterdomain = Const.master_domain;
				}
			}
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
		finally
		{
			try
			{
				closeSocketChannel();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return conSuccess;
	}
	
	
	/**
	 * 打开Socket通道
	 * @return
	 */
	private boolean openSocketChannel(String serviceip,int serviceport)
	{
		// Connects with a 30 s timeout, then sets a 10 s read timeout so that a silent server
		// makes recvBytes throw instead of blocking. Returns false rather than throwing on any
		// failure.
		boolean success = false;
		try {
			InetSocketAddress isa = new InetSocketAddress(serviceip, serviceport);
			
			socketClient = new Socket();
			socketClient.connect(isa,30000);
			
			socketClient.setKeepAlive(true);
			socketClient.setReceiveBufferSize(1024*16*4);
			socketClient.setTcpNoDelay(true);
			socketClient.setSoLinger(true, 5);
			socketClient.setSoTimeout(10000);
			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();
			
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * 关闭Socket通道
	 */
	private void closeSocketChannel()
	{
		// Any exception here is caught and printed, including one from streams that were never
		// opened.
		try
		{
			input.close();			
			output.close();
			socketClient.close();
			socketClient = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	 
	
	/**
	 * 从Socket通道中接收一定长度的数据，接收到的数据放在bfr中 
	 * @param len
	 * @return
	 * @throws IOException 
	 */
	private int recvBytes(int len,byte[] bfr) throws IOException{
		// Fills bfr from offset 0 in chunks of at most 512 bytes through the shared buffer, so bfr
		// must hold len bytes; for len 1300 with full reads the chunks are 512, 512 and 276. At
		// end of stream -1 is added to the count and the loop stops, so a short read returns a
		// value different from len.
		int toRead = len,perRead = 0,bytesRead = 0;
		
		while(toRead>0){
			perRead = input.read(buffer,0,
					toRead>bufferLength?bufferLength:toRead);
			if(perRead == -1){
				bytesRead += perRead;
				toRead -=perRead;
				break;
			}else{
				System.arraycopy(buffer, 0, bfr, bytesRead, perRead);
				bytesRead += perRead;
				toRead -=perRead;
			}
		}
		
		return bytesRead;
		
	}

	//properties	
	private Socket socketClient;
	private  final int bufferLength = 512;
	private  final byte[] buffer = new byte[bufferLength];//读取返回数据时的缓存
	private byte[] packetContent;
	private  final String Content_Length = "Content-Length: ";
	private static String httpHeader="req";		
	private  final byte[] _packet = new byte[2000];
	private InputStream input= null;
	private OutputStream output = null;
	
	private int headerLen = 0;
	private int contentLen = 0;	
	/**
	 * For "HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\n" the blank line starts at 35, so
	 * headerLen is 39 and contentLen is 12. Everything after "Content-Length: " up to the blank
	 * line is parsed as the number, so that field must be the last header line.
	 */
	private void fliteHttpHeader(byte[] b)
	{
		String s = new String(b);
		headerLen = 0;
		contentLen = 0;
		int iEnd = s.indexOf("\r\n\r\n");
		if(iEnd > 0){
			this.headerLen = iEnd + 4; //"\r\n\r\n"
            s = s.substring(0, iEnd);
            
            iEnd = s.indexOf(Content_Length);
            String len = s.substring(iEnd + Content_Length.length());
            this.contentLen = Integer.valueOf(len);
            
		}else{
			Log.i(TAG, "Http Header解析失败");
		}
		
	}
	
	/**
	 * 获得升级类型
	 * @return
	 */
	public int getNeedUpgrade()
	{
		return in0010.upgradeType;
	}
	
	/**
	 * 获得升级版本号（最新版本）
	 * @return
	 */
	public String getUpgradeVer()
	{
		return in0010.latestVersion;
	}
	/**
	 * 获得升级下载地址
	 * @return
	 */
	public String getUpgradeUrl()
	{
		return in0010.versionURL;
	}
		
	/**
	 * 获得服务器IP
	 * @return
	 */
	public String getServiceip() {
		return in0010.serverIP;
	}

	/**
	 * 获得服务器端口
	 * @return
	 */
	public int getServiceport() {
		return in0010.serverPort;
	}
	
	public int getAccessResult()
	{
		return in0010.result;
	}
	
	public void setUser(String username)
	{
		this.username = username;
	}
	
}
