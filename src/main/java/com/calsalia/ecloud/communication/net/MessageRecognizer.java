/*
 * Turns a received packet into an empty IncomingMessage subclass chosen by its function number. A
 * static table maps each supported number to a class. Both recognize methods look the number up
 * and build a new object through that class's public no-argument constructor, and decoding is left
 * to the caller. The byte-array form reads the number from bytes 2 and 3 of the packet and logs
 * unknown numbers; the int form returns null for them without logging. Each call returns a new
 * object, so messages from different packets share no decoded state.
 */
package com.calsalia.ecloud.communication.net;

import android.util.Log;

import com.calsalia.ecloud.communication.protocol.ByteBufferUtils;
import com.calsalia.ecloud.communication.protocol.IncomingMessage;
import com.calsalia.ecloud.communication.protocol.incoming.In0022;
import com.calsalia.ecloud.communication.protocol.incoming.In0025;
import com.calsalia.ecloud.communication.protocol.incoming.In0028;
import com.calsalia.ecloud.communication.protocol.incoming.In0030;
import com.calsalia.ecloud.communication.protocol.incoming.In0038;
import com.calsalia.ecloud.communication.protocol.incoming.In0039;
import com.calsalia.ecloud.communication.protocol.incoming.In0042;
import com.calsalia.ecloud.communication.protocol.incoming.In0044;
import com.calsalia.ecloud.communication.protocol.incoming.In0046;
import com.calsalia.ecloud.communication.protocol.incoming.In0048;
import com.calsalia.ecloud.communication.protocol.incoming.In0049;
import com.calsalia.ecloud.communication.protocol.incoming.In0052;
import com.calsalia.ecloud.communication.protocol.incoming.In0053;
import com.calsalia.ecloud.communication.protocol.incoming.In0056;
import com.calsalia.ecloud.communication.protocol.incoming.In0058;
import com.calsalia.ecloud.communication.protocol.incoming.In0059;
import com.calsalia.ecloud.communication.protocol.incoming.In0062;
import com.calsalia.ecloud.communication.protocol.incoming.In0063;
import com.calsalia.ecloud.communication.protocol.incoming.In0066;
import com.calsalia.ecloud.communication.protocol.incoming.In0070;
import com.calsalia.ecloud.communication.protocol.incoming.In0071;
import com.calsalia.ecloud.communication.protocol.incoming.In0074;
import com.calsalia.ecloud.communication.protocol.incoming.In0075;
import com.calsalia.ecloud.communication.protocol.incoming.In0082;
import com.calsalia.ecloud.communication.protocol.incoming.In0084;
import com.calsalia.ecloud.communication.protocol.incoming.In0086;
import com.calsalia.ecloud.communication.protocol.incoming.In0088;
import com.calsalia.ecloud.communication.protocol.incoming.In0090;
import com.calsalia.ecloud.communication.protocol.incoming.In0091;
import com.calsalia.ecloud.communication.protocol.incoming.In0095;
import com.calsalia.ecloud.communication.protocol.incoming.In0098;
import com.calsalia.ecloud.communication.protocol.incoming.In0099;
import com.calsalia.ecloud.communication.protocol.incoming.In0101;
import com.calsalia.ecloud.communication.protocol.incoming.In0103;
import com.calsalia.ecloud.communication.protocol.incoming.In0104;
import com.calsalia.ecloud.communication.protocol.incoming.In0106a;
import com.calsalia.ecloud.communication.protocol.incoming.In0110;
import com.calsalia.ecloud.communication.protocol.incoming.In0111;
import com.calsalia.ecloud.communication.protocol.incoming.In0118;
import com.calsalia.ecloud.communication.protocol.incoming.In0120;
import com.calsalia.ecloud.communication.protocol.incoming.In0122;
import com.calsalia.ecloud.communication.protocol.incoming.In0131;
import com.calsalia.ecloud.communication.protocol.incoming.In0132;
import com.calsalia.ecloud.communication.protocol.incoming.In0135;
import com.calsalia.ecloud.communication.protocol.incoming.In0137;
import com.calsalia.ecloud.communication.protocol.incoming.In0141;
import com.calsalia.ecloud.communication.protocol.incoming.In0143;
import com.calsalia.ecloud.communication.protocol.incoming.In0149;
import com.calsalia.ecloud.communication.protocol.incoming.In0160;
import com.calsalia.ecloud.communication.protocol.incoming.In0176;
import com.calsalia.ecloud.communication.protocol.incoming.In0178;
import com.calsalia.ecloud.communication.protocol.incoming.In0184;
import com.calsalia.ecloud.communication.protocol.incoming.In0185;
import com.calsalia.ecloud.communication.protocol.incoming.In0187;
import com.calsalia.ecloud.communication.protocol.incoming.In0188;
import com.calsalia.ecloud.communication.protocol.incoming.In0191;
import com.calsalia.ecloud.communication.protocol.incoming.In0192;
import com.calsalia.ecloud.utils.DBLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Job：消息识别器 
 * 
 * 
 */
public final class MessageRecognizer {
	/**
	 * Created eagerly when the class loads; the synchronized accessor only hands back this one
	 * object.
	 */
	private static final MessageRecognizer instance = new MessageRecognizer();
	public static final synchronized MessageRecognizer getInstance(){
		return instance;
	}
	
	/*功能号跟细化的类对应*/
	private static final Map normalMappingMap = new HashMap();
	static{
		// Each entry pairs a function number with its decoder class; a number missing here makes
		// recognize return null, and Session then drops that packet.
		normalMappingMap.put(22 	,In0022.class);	
		normalMappingMap.put(25 	,In0025.class);
		normalMappingMap.put(28 	,In0028.class);
		normalMappingMap.put(30 	,In0030.class);	
		normalMappingMap.put(38 	,In0038.class);
		normalMappingMap.put(39 	,In0039.class);
		normalMappingMap.put(42 	,In0042.class);
		normalMappingMap.put(44 	,In0044.class);
		normalMappingMap.put(46 	,In0046.class);
		normalMappingMap.put(48 	,In0048.class);
		normalMappingMap.put(49 	,In0049.class);
		normalMappingMap.put(52 	,In0052.class);
		normalMappingMap.put(53 	,In0053.class);
		normalMappingMap.put(56 	,In0056.class);
		normalMappingMap.put(58 	,In0058.class);
		normalMappingMap.put(59 	,In0059.class);
		normalMappingMap.put(62 	,In0062.class);
		normalMappingMap.put(63 	,In0063.class);
		normalMappingMap.put(66 	,In0066.class);
		normalMappingMap.put(70 	,In0070.class);
		normalMappingMap.put(71 	,In0071.class);
		normalMappingMap.put(74 	,In0074.class);
		normalMappingMap.put(75 	,In0075.class);
		normalMappingMap.put(82 	,In0082.class);
		normalMappingMap.put(84 	,In0084.class);
		normalMappingMap.put(86 	,In0086.class);
		normalMappingMap.put(88 	,In0088.class);
		normalMappingMap.put(90 	,In0090.class);
		normalMappingMap.put(91 	,In0091.class);
		normalMappingMap.put(95 	,In0095.class);
		normalMappingMap.put(98 	,In0098.class);
		normalMappingMap.put(99 	,In0099.class);
		normalMappingMap.put(101 	,In0101.class);
		normalMappingMap.put(103	,In0103.class);
		normalMappingMap.put(104	,In0104.class);		
		// Number 107 maps to In0106a, so a packet carrying 107 is decoded by that class. A new
		// message type needs its class added here under the number it arrives with.
		normalMappingMap.put(107	,In0106a.class);

		normalMappingMap.put(110	,In0110.class);
		normalMappingMap.put(111	,In0111.class);
		normalMappingMap.put(118	,In0118.class);
		normalMappingMap.put(120	,In0120.class);
		normalMappingMap.put(122	,In0122.class);
		normalMappingMap.put(131	,In0131.class);
		normalMappingMap.put(132	,In0132.class);
		normalMappingMap.put(135	,In0135.class);
		normalMappingMap.put(137	,In0137.class);
		normalMappingMap.put(141	,In0141.class);
		normalMappingMap.put(143	,In0143.class);
		normalMappingMap.put(149	,In0149.class);
		normalMappingMap.put(160   ,In0160.class);
		normalMappingMap.put(176	,In0176.class);
		normalMappingMap.put(178	,In0178.class);
		normalMappingMap.put(184	,In0184.class);
		normalMappingMap.put(185	,In0185.class);
		normalMappingMap.put(187	,In0187.class);
		normalMappingMap.put(188	,In0188.class);
		normalMappingMap.put(191	,In0191.class);
		normalMappingMap.put(192	,In0192.class);
		
	}
	
	private MessageRecognizer(){}
	
	/**
	 * The packet must hold at least four bytes: bytes 0 and 1 are the length prefix Session uses
	 * to split packets, and bytes 2 and 3 are copied out and turned into the function number by
	 * bytes2ToInt. Shorter input makes System.arraycopy throw.
	 */
	@SuppressWarnings("unchecked")
	public IncomingMessage recognize(byte[] bytebuffer){
		IncomingMessage inMessage = null;
		byte[] _funNo = new byte[2];
		System.arraycopy(bytebuffer, 2, _funNo,0, _funNo.length);
		int funNo = ByteBufferUtils.bytes2ToInt(_funNo);
		
		Class c = null;
		c = (Class) normalMappingMap.get(funNo);
		// An unknown number is written to the DBLog lost-message record and to logcat, and null
		// goes back to the caller.
		if(c != null){
			inMessage = getMessageInstance(c);
		}else{
			//记录异常日志
			DBLog.writeLoseMesage("MessageRecognizer，未识别的功能号：" + funNo);
			Log.i("MessageRecognizer", "未识别的功能号：" + funNo);
		}
		return inMessage;
	}
	
	/**
	 * Same lookup for a number already extracted; an unknown number gives null silently, without
	 * the logging done by the byte-array form.
	 */
	@SuppressWarnings("unchecked")
	public IncomingMessage recognize(int funNo){
		IncomingMessage inMessage = null;
		
		Class c = null;
		c = (Class) normalMappingMap.get(funNo);
		if(c != null){
			inMessage = getMessageInstance(c);
		}else{
			inMessage = null;
		}
		
		return inMessage;
	}
	
	/**
	 * Requires a public no-argument constructor. Any reflection failure, such as a missing or
	 * throwing constructor, is swallowed and yields null, which callers cannot tell apart from an
	 * unknown function number.
	 */
	@SuppressWarnings("unchecked")
	private IncomingMessage getMessageInstance(Class messageClass){
		IncomingMessage instance = null;
		try {
			Constructor c = messageClass.getConstructor();
			instance = (IncomingMessage) c.newInstance();
		} catch (Exception e) {
			
		}
		return instance;
	}
}
