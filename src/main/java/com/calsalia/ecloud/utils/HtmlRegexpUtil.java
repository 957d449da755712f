/*
 * Converts chat text between HTML and bracket markers using regular expressions. "[/name]" markers
 * become img tags, and "[#name]" markers become img tags or are stripped. replaceHtmlTag turns
 * tags back into markers. Other methods remove tags or pull img tags and src values out of HTML.
 * All methods are static and keep no state.
 */
package com.calsalia.ecloud.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlRegexpUtil {
	/**
	 * The three groups are the text before, the marker body and the text after. Because the first
	 * group is greedy, each match takes the last "[/" on the line that is followed by a "]".
	 */
	private static final String regxp = "(.*)\\[/(.*)\\](.*)";
	private static final String image_regxp = "(.*)\\[#(.*)\\](.*)";
	private static final String emoticon_regxp = "(.*)\\[/(.*)\\](.*)";
	private static final String regxp_a = "(.*)\\[#(.*)\\](.*)";
	/**
	 * @param html 需要处理的html
	 * @param tag 需要过滤的标签
	 * <p>方法的作用：过滤掉指定标签</p>
	 * 
	 */
	public static String fiterHtmlTag(String html,String tag){
		// Removes opening tags named tag that have whitespace after the name, such as <img
		// src="a">, but not a bare <img> or closing tags. tag is inserted into the pattern
		// unescaped, so it is read as a regex.
		String regxpForTag = "<\\s*"+tag+"\\s+([^>]*)\\s*>";
		Pattern patternForTag = Pattern.compile(regxpForTag);
		Matcher matcherForTag = patternForTag.matcher(html);
		StringBuffer sb = new StringBuffer();
		boolean result1 = matcherForTag.find();
		while(result1) {
			matcherForTag.appendReplacement(sb, "");
			result1 = matcherForTag.find();
		}
		matcherForTag.appendTail(sb);
		return sb.toString();
	}
	/**
	 * 获取图片地址信息
	 * @return
	 * 图片内容	位置
	 */
	public static HashMap<Integer, String> getImageSrc(String message){
		// Maps the start offset of each <img ...> tag to the whole tag text; for example, "hi<img
		// src=a>" gives {2: "<img src=a>"}. The HashMap keeps no order.
		HashMap<Integer, String> imageSrcs = new HashMap<Integer, String>();
		String regxp_img = "<\\s*img\\s+([^>]+)\\s*>";
		Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(message);
        boolean flag = m.find();
        while(flag){
			String findStr = m.group();
			int start = m.start();
			imageSrcs.put(start, findStr);
        	flag = m.find();
        }
        return imageSrcs;
	}
	
	/**
	 * 获取img标签内的图片地址信息
	 * @param img
	 * @return
	 */
	public static String getImageSrcText(String img){
		String imgText = "";	//商不定长度，因此直接返回字串，提供给上一级加工
		// Only the first img tag is read, and only quoted src values made of word characters, '/',
		// '-' and '.' match; anything else returns the empty string.
		Pattern p1 = Pattern.compile("<img[^>]*src\\s*=\\s*['\"]([\\w/\\-\\.]*)['\"][^>]*");
		Matcher m = p1.matcher(img);
		if(m.find()){
			imgText = m.group(1);
		}
		return imgText;
	}
	/**
	 * @param html
	 * @param beforeTag
	 * @param tagAttrib
	 * @param startTag
	 * @param endTag
	 * 
	 * <p>方法的作用：把html里面的指定标签转化指定文字格式</p>
	 * 
	 */
	public static String replaceHtmlTag(String html,String beforeTag, String tagAttrib, String startTag, String endTag){
		String regxpForTag = "<\\s*"+beforeTag+"\\s+([^>]*)\\s*>";
		String regxpForTagAttrib = tagAttrib+"=\"([^\"]+)\"";
		Pattern patternForTag = Pattern.compile(regxpForTag);
		Pattern patternForAttrib = Pattern.compile(regxpForTagAttrib);
		Matcher matcherForTag = patternForTag.matcher(html);
		StringBuffer sb = new StringBuffer();
		boolean result = matcherForTag.find();
		while(result){
			StringBuffer sbreplace = new StringBuffer();
			// Looks for the first tagAttrib="..." in the tag's attributes; a tag without that
			// attribute is replaced by nothing.
			Matcher matcherForAttrib = patternForAttrib.matcher(matcherForTag.group(1));
			if(matcherForAttrib.find()){
				String content = matcherForAttrib.group(1);
				// 含扩展名的视为图片
				String mstartTag = content.contains(".") ? "[#" : startTag;
				// appendReplacement keeps any attribute text before the match and drops what
				// follows it. For example, <img src="a.png" alt="x"> with tagAttrib src and endTag
				// "]" becomes "[#a.png]", while src="smile" with startTag "[/" becomes "[/smile]".
				matcherForAttrib.appendReplacement(sbreplace, Matcher.quoteReplacement(mstartTag+content+endTag));
			}
			matcherForTag.appendReplacement(sb, Matcher.quoteReplacement(sbreplace.toString()));
			result = matcherForTag.find();
		}
		matcherForTag.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * 讲特殊字符串转化为html
	 * @param text
	 * @return
	 */

	public static String transformTohtml(String text){
        // Each pass replaces one "[/body]" marker with <img src="body"/> and recurses until none
        // match; for example, "a[/x]b" becomes "a<img src=\"x\"/>b". Each marker adds one level of
        // recursion.
        String msg = text;
		Pattern p = Pattern.compile(regxp);
        Matcher m = p.matcher(text);
        if(m.find()){
        	String tmp = m.group(1);
            String tmp1 = m.group(2);
            String tmp2 = m.group(3);
            msg = transformTohtml(tmp + "<img src=\"" + tmp1 + "\"/>" + tmp2, p);
        }
        return msg;
	}
	/**
	 * 讲特殊字符串转化为html
	 * @param str
	 * @param regxp
	 * @return
	 */
	public static String transformTohtml(String str, String regxp){
		// Works the same way with a pattern from the caller, which needs three groups in before,
		// body, after order.
		String msg = str;
		Pattern p = Pattern.compile(regxp);
	    Matcher m = p.matcher(str);
	    if(m.find()){
	    	String tmp = m.group(1);
		    String tmp1 = m.group(2);
		    String tmp2 = m.group(3);
		    msg = transformTohtml(tmp + "<img src=\"" + tmp1 + "\"/>" + tmp2, p);
	    }
	    return msg;
	}

	/**
	 * The shared recursive step, which reuses the compiled pattern instead of compiling it again
	 * on each pass.
	 */
	private static String transformTohtml(String text, Pattern p){
		 String msg = text;
	     Matcher m = p.matcher(text);
	     if(m.find()){
	   	    String tmp = m.group(1);
	        String tmp1 = m.group(2);
	        String tmp2 = m.group(3);
	        msg = transformTohtml(tmp + "<img src=\"" + tmp1 + "\"/>" + tmp2, p);
	     }
	    return msg;
	}
	/**
	 * 过滤掉所有的html代码
	 * @param text
	 * @return
	 */
	public static String FilterHtml(String text){		
		// The lookahead keeps any tag whose text right after '<' starts with br or img, so "</br>"
		// is removed while "<brx>" stays. The result is trimmed.
		String regEx_html = "<(?!br|img)[^>]+>";
		Pattern p = Pattern.compile(regEx_html);
        Matcher m = p.matcher(text); 
        return m.replaceAll("").trim();
	}
	
	/**
	 * 讲特殊字符串转化为html,需要设置menubar监听事件
	 * @param text
	 * @return
	 */
	public static String transformTohtmlA(String text){
        // Deletes each "[#body]" marker, body included, and keeps the surrounding text; for
        // example, "a[#p.png]b" becomes "ab".
        String msg = text;
		Pattern p = Pattern.compile(regxp_a);
        Matcher m = p.matcher(text);
        if(m.find()){
        	String tmp = m.group(1);
            String tmp1 = m.group(2);
            String tmp2 = m.group(3);
            msg = transformTohtmlA(tmp + tmp2, p);
        }
        return msg;
	}
	
	private static String transformTohtmlA(String text, Pattern p){
		String msg = text;
	    Matcher m = p.matcher(text);
	     if(m.find()){
	   	    String tmp = m.group(1);
	        String tmp1 = m.group(2);
	        String tmp2 = m.group(3);
	        msg = transformTohtmlA(tmp + tmp2, p);
	     }
	    return msg;
	}
	/**
	 * 讲特殊字符串转化为图片url地址
	 * @param message
	 * @return
	 */

	public static String findImages(String message){
		// Markers are collected in a map first, so a repeated marker is converted once and each
		// replace call swaps every occurrence. For example, "[#a.png] [#a.png]" gives two <img
		// src="a.png"/> tags.
		HashMap<String, String> images = new HashMap<String, String>();
		String imagemsg = message;
		String regxp_img = "\\[#[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(message);
        boolean flag = m.find();
        while(flag){
			String findStr = m.group();
			String imgsrc = transformTohtml(findStr, image_regxp);
			images.put(findStr, imgsrc);
        	flag = m.find();
        }
        Set<String> keys = images.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext()){
        	String key = it.next();
        	imagemsg = imagemsg.replace(key, images.get(key));
        }
        return imagemsg;
	}
	
	/**
	 * 讲特殊字符串转化为表情图片url地址
	 * @param message
	 * @return
	 */

	public static String findEmoticon(String message){
		// Uses the same two-step approach as findImages, applied to "[/body]" emoticon markers and
		// converted through emoticon_regxp.
		HashMap<String, String> emoticons = new HashMap<String, String>();
		String emoticonmsg = message;
		String regxp_img = "\\[/[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(message);
        boolean flag = m.find();
        while(flag){
			String findStr = m.group();
			String emoticonsrc = transformTohtml(m.group(), emoticon_regxp);
			emoticons.put(findStr, emoticonsrc);
			flag = m.find();
        }
        Set<String> keys = emoticons.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext()){
        	String key = it.next();
        	emoticonmsg = emoticonmsg.replace(key, emoticons.get(key));
        }
        return emoticonmsg;
	}
}
