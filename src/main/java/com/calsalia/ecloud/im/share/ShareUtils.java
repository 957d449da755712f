/*
 * Fetches web pages and picks image addresses out of them, reads the size of a remote file, and
 * builds or parses the JSON strings used when sharing articles, text and images. getHtml pulls a
 * page through readInputStream, and getImgs then scans that text with regular expressions, while
 * getImgsToJsoup fetches and parses a page itself. The JSON helpers come in matching pairs:
 * list2Json with json2List, and share2Json with getShareText and getShareSingleImage, each pair
 * sharing fixed key names. Most helpers catch their own exceptions and return an empty string,
 * empty list or null instead of throwing.
 */
package com.calsalia.ecloud.im.share;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.calsalia.ecloud.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareUtils {

	/**
	 * 解析一个url的html文本
	 */
	public String getHtml(String path) throws Exception {
		// The path must be a full URL, or a MalformedURLException is thrown before any connection
		// is opened.
		URL url = new URL(path);
		// 使用HttpUrlConnection打开连接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream inStream = null;
		try {
			// 设置请求的方式
			conn.setRequestMethod("GET");
			// 设置超时的时间
			conn.setConnectTimeout(5000);
			// Both the connect and read waits are capped at five seconds, so a slow server
			// surfaces as an exception to the caller.
			conn.setReadTimeout(5000);
			// 3获取网页的html文本
			inStream = conn.getInputStream();
			// 要讲上述的流装成一个byte数组
			byte[] data = readInputStream(inStream);

			// 4.把byte【】转成字符串，要指定编码
			String html = new String(data, "utf-8");
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return html;
		} finally {
			// readInputStream has already closed this stream, so this second close only covers a
			// failure before the read finished.
			if (inStream != null) {
				inStream.close();
			}
			conn.disconnect();
		}

	}

	/**
	 * 此方法按照map的value获取map的key
	 */

	public static String getKeyByValue(Map map, String value) {
		// Stays empty when no entry matches, so callers cannot tell a missing value from a key
		// that is itself empty.
		String keys = "";
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object entryValue = entry.getValue();
			String obj = entryValue == null ? null : entryValue.toString();
			// Entries with a null value are skipped, so a null search value never matches.
			if (obj != null && obj.equals(value)) {
				// The loop does not stop at a match, so with duplicate values the last key in
				// iteration order wins; a key that is not a String throws ClassCastException.
				keys = (String) entry.getKey();
			}
		}
		return keys;
	}

	/**
	 * 将一个流装成byte数组
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {

		// 创建输出流
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1, holding the whole stream in memory.
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buf)) != -1) {
			outStream.write(buf, 0, len);
		}
		// Closes the caller's stream, so the caller must not use it afterwards.
		inStream.close();
		// 讲流全部写入到系统内存
		return outStream.toByteArray();

	}

	/**
	 * 通过jsoup解析文本中的绝对路径的图片
	 */
	public List<String> getImgsToJsoup(String html) throws IOException {
		List<String> strings = new ArrayList<String>();
		// The argument is used as the address to fetch, not as page text; Jsoup downloads and
		// parses it here.
		Document document = Jsoup.connect(html).ignoreContentType(true).get();
		Elements elements = document.select("[src]");
		for (Element element : elements) {
			// abs:src turns a relative src into an absolute address against the page URL; matching
			// is a plain substring test, so "jpg" anywhere in the address counts.
			if ((element.attr("abs:src").contains("logo")) || (element.attr("abs:src").contains("jpg")) || (element.attr("abs:src").contains("png"))) {
				// The check runs before adding, so at most three addresses come back: after the
				// third is added, the next match returns.
				if (strings.size() > 2) {
					return strings;
				}
				strings.add(element.attr("abs:src"));
			}
		}
		return strings;
	}

	/**
	 * 通过正则表达式获取文本中绝对路径下的图片
	 */
	public List<String> getImgs(String html) {
		List<String> list = new ArrayList<>();
		List<String> list2 = new ArrayList<>();
		String regex;
		// This pattern needs a colon right after "http", so it never matches https addresses;
		// those are found by the second pattern below.
		regex = "http://[\\d\\w.\\/\\-\\?\\=]+";
		Pattern pa = Pattern.compile(regex);
		Matcher ma = pa.matcher(html);
		while (ma.find()) {
			String imgurl = ma.group();
			// Only plain http addresses are also kept for containing "cms-bucket"; the https pass
			// tests just "png", "jpg" and "logo".
			if (imgurl.contains("cms-bucket")) {
				list.add(imgurl);
			} else if (imgurl.contains("logo")) {
				list.add(imgurl);
			} else if (imgurl.contains("png") || imgurl.contains("jpg")) {
				list.add(imgurl);
			}
		}
		String newregex = "https://[\\d\\w.\\/\\-\\?\\=]+";
		Pattern pa2 = Pattern.compile(newregex);
		Matcher ma2 = pa2.matcher(html);
		while (ma2.find()) {
			String imgurl = ma2.group();
			if (imgurl.contains("png") || imgurl.contains("jpg")) {
				list.add(imgurl);
			} else if (imgurl.contains("logo")) {
				list.add(imgurl);
			}
		}
		// 去除重复的地址
		List<String> temp = new ArrayList<String>();
		// Removes duplicates while keeping first-seen order; each contains call scans the list, so
		// cost grows with the square of the match count.
		for (String i : list) {
			if (!temp.contains(i)) {
				temp.add(i);
			}
		}
		return temp;
	}

	/**
	 * getFileSize:(获取文件大小, 单位KB)
	 */
	public static String getFileSize(String filePath) throws MalformedURLException {
		HttpURLConnection urlcon = null;
		String size = "";
		DecimalFormat fnum = new DecimalFormat("#0.000");
		URL url = new URL(filePath);
		try {
			urlcon = (HttpURLConnection) url.openConnection();
			// getContentLength connects and returns -1 when the server sends no length, which
			// formats as "-0.001"; 2048 bytes gives "2.000".
			double compute = (urlcon.getContentLength()) / (1024.0);
			size = fnum.format(compute);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlcon.disconnect();
		}
		return size;
	}


	/**
	 * 文章分享拓展为json格式([含有是否公开属性])
	 */
	public static String info2JSon(String userCode, String pubWordsContent, String workoID,
								   String articleUrl,String workoFrom,
								   String articleIconUrl, String articleTile,
								   String articleContent, String isAnonymous, String data, String rangeName, int ranges) {
		String result;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pubUserName", userCode);
			jsonObject.put("pubWordsContent", pubWordsContent);
			// pubImages holds the string "[]", not a JSON array, since toString is applied first.
			jsonObject.put("pubImages", new JSONArray().toString());
			jsonObject.put("workoID", workoID);
			jsonObject.put("workoFrom", workoFrom);
			// articleUrl must not be null, because toString is called on it.
			jsonObject.put("articleUrl", articleUrl.toString());
			jsonObject.put("articleIconUrl", articleIconUrl);
			jsonObject.put("articleTitle", articleTile);
			jsonObject.put("articleContent", articleContent);
			// isArticle is 1 here and 0 in uploadImage, which marks the two kinds of post apart.
			jsonObject.put("isArticle", 1);
			jsonObject.put("isAnonymous", isAnonymous);   //添加公开属性
			jsonObject.put("pubTime", data);
			jsonObject.put("ranges", ranges);
			jsonObject.put("rangeName", rangeName);
			System.out.println(jsonObject.toString());
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A null result means building the JSON failed.
			result = null;
		}
		return result;
	}


	/**
	 * 将图片地址列表转换为json格式
	 */
	public static String list2Json(List<String> list) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (String item : list) {
			try {
				jsonArray.put(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// json2List reads this same key back, so both must change together.
			jsonObject.put("LongForShareImagesData", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 从json中解析出图片地址列表
	 */
	public static List<String> json2List(String imgsJson) {
		List<String> list = new ArrayList<>();
		try {
			JSONObject jsonObjecta = new JSONObject(imgsJson);
			JSONArray jsArray = jsonObjecta.getJSONArray("LongForShareImagesData");
			for (int i = 0; i < jsArray.length(); i++) {
				// Elements are added one at a time, so a failure partway returns the entries read
				// so far.
				String jsObject = jsArray.getString(i);
				list.add(jsObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 *分享文本和单图到story的json拓展
	 */
	public static String share2Json(String Textcontent, String SingleImgContent) {
		JSONObject jsonObjecta = new JSONObject();
		try {
			// getShareText and getShareSingleImage read these two keys back.
			jsonObjecta.put("TextNameUrl", Textcontent);
			jsonObjecta.put("SingleName", SingleImgContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjecta.toString();
	}

	public static String getShareText(String json) {
		String content = "";
		try {
			JSONObject jsonObjecta = new JSONObject(json);
			// A missing key or invalid JSON leaves the result empty.
			content = jsonObjecta.getString("TextNameUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String getShareSingleImage(String json) {
		String content = "";
		try {
			JSONObject jsonObjecta = new JSONObject(json);
			content = jsonObjecta.getString("SingleName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String image2Base64(String srcpath){
		String result = "";
		Bitmap bitmapa = ImageUtil.decodeImage(srcpath);
		ByteArrayOutputStream byterout = null;
		try {
			byterout = new ByteArrayOutputStream();
			// Compresses to JPEG at quality 40 out of 100, trading detail for a smaller upload.
			bitmapa.compress(Bitmap.CompressFormat.JPEG, 40, byterout);
			byterout.flush();
			byte[] bytes = byterout.toByteArray();
			byterout.close();
			// NO_WRAP keeps the Base64 text on one line so it can be embedded in a single field.
			result = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("ln","转换失败");
		}
		return result;
	}

	/**
	 * 上传图片的内容拓展为json格式([含有是否公开属性])
	 */
	public static String uploadImage(String userCode, String pubWordsContent, String isAnonymous, String data, List<String> lists, String rangeName, int ranges) {
		String result;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pubUserName", userCode);
			jsonObject.put("pubWordsContent", pubWordsContent);
			// Uses the Java list's own toString, so ["a.jpg","b.png"] becomes the unquoted string
			// "[a.jpg, b.png]", not a JSON array.
			jsonObject.put("pubImages", lists.toString());
			jsonObject.put("workoID", "");
			// Image posts carry no article, so article fields are empty, the source is fixed to
			// "OUTER_SHARE", and articleContent is left out.
			jsonObject.put("workoFrom", "OUTER_SHARE");
			jsonObject.put("articleUrl", "");
			jsonObject.put("articleIconUrl", "");
			jsonObject.put("articleTitle", "");
			jsonObject.put("isArticle", 0);
			jsonObject.put("isAnonymous", isAnonymous);
			jsonObject.put("pubTime", data);
			jsonObject.put("ranges", ranges);
			jsonObject.put("rangeName", rangeName);
			System.out.println(jsonObject.toString());
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
