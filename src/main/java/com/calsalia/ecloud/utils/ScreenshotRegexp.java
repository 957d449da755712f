/*
 * Pulls image markers of the form [#name.ext] out of a chat message. findImages finds each marker,
 * strips its brackets through getEscapeContent, and stores marker-to-path pairs that pass
 * isValidImage in the caller's map. It then deletes every map key from the text.
 */
package com.calsalia.ecloud.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScreenshotRegexp {
	/**
	 * 从字符串中找出图片地址格式
	 */
	public static String findImages(String msg,HashMap<String, String> hashMap) {
		if(!TextUtils.isEmpty(msg)){
			String imagemsg = msg;
			// The extension must be one of the eight listed spellings, so a mixed-case name such
			// as a.Jpg is not matched.
			String regxp_img = "\\[#[^\\]]+?\\.(jpg|gif|bmp|png|JPG|GIF|BMP|PNG)]";
			Pattern p = Pattern.compile(regxp_img);
			Matcher m = p.matcher(msg);
			if(m!=null){
				boolean flag = m.find();			        
			    while(flag){
			        String findStr = m.group();	 				        
			        String imageStr = getEscapeContent(findStr);
			        // Invalid markers stay in the text. For example, "[#my pic.png]" keeps its
			        // brackets, because \S cannot cross the space, and then fails the name check.
			        if(isValidImage(imageStr)){
			        	hashMap.put(findStr, imageStr);
			        }
			        flag = m.find();
			    }
			    
			    // Every key is removed, including entries the caller put in before, so reusing a
			    // map also strips those earlier markers.
			    Set<String> keys = hashMap.keySet();
			    for(String str:keys){ //去除msg里的[#图片]元素
			    	imagemsg = imagemsg.replace(str, "");
			    }
			   
			    return imagemsg.trim();   
			}
			return msg;
		}

		// A null or empty message returns an empty string and leaves the map unchanged.
		return "";
	}
	
	/**
	 * 去除[#图片]的"[#"和"]",返回图片路径
	 */
	private static String getEscapeContent(String imagetr){
		String regxp_img = "\\[#(\\S*?)]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(imagetr);
	    boolean flag = m.find();	
	    if(flag){
	    	return m.group(1);
	    }
	    return imagetr;
	}
	
	/**
	 * 判断图片路径是否合法
	 */
	private static boolean isValidImage(String imagetr){
		// The pattern is anchored only at the start, so find accepts "a1.png.txt" through its
		// "a1.png" prefix. Names containing '_' or '-' are rejected.
		String regxp_img = "^[A-Za-z0-9]+?\\.(jpg|gif|bmp|png|JPG|GIF|BMP|PNG)";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(imagetr);
	    boolean flag = m.find();
	    return flag;
	}


}
