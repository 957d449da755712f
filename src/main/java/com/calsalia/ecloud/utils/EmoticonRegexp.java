/*
 * Replaces emoticon tokens written as "[/name]" with an img tag whose src is the name, but only
 * for names that are keys of ConstantModel.name_face_mapping. Unknown tokens are left unchanged. A
 * first pass gathers each distinct token and its replacement, and a second pass replaces every
 * occurrence.
 */
package com.calsalia.ecloud.utils;

import com.calsalia.ecloud.model.ConstantModel;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonRegexp {

	public static String findEmoticon(String message) {
		HashMap<String, String> emoticons = new HashMap<String, String>();
		String emoticonmsg = message;
		
		// Matches "[/" followed by one or more characters other than "]" and a closing "]", so "hi
		// [/smile]!" yields "[/smile]".
		String regxp_img = "\\[/[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(message);
		boolean flag = m.find();
		while (flag) {
			String findStr = m.group();
			String emoticonstr = getEmoticonContent(findStr);
			if (ConstantModel.name_face_mapping.containsKey(emoticonstr)) {
				String emoticonsrc = "<img src=\"" + emoticonstr + "\"/>";
				emoticons.put(findStr, emoticonsrc);
			}	
			flag = m.find();
		}
		// Because the map is keyed by the token, a token repeated in the message is looked up
		// once, and replace changes all its occurrences.
		for ( String key : emoticons.keySet() ) {
			emoticonmsg = emoticonmsg.replace(key, emoticons.get(key));
		}	
		return emoticonmsg;
	}

	private static String getEmoticonContent(String emoticon) {
		// The lazy non-space group captures "smile" from "[/smile]"; "[/big smile]" does not
		// match, so the whole token is returned and looked up unchanged.
		String regxp_img = "\\[/(\\S*?)]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(emoticon);
		boolean flag = m.find();
		if (flag) {
			return m.group(1);
		}
		else
			return emoticon;
	}
}
