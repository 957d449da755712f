// Stand-in for the opensource.jpinyin PinyinHelper the code was written against: a thin adapter
// that hands on to com.github.stuxuhai:jpinyin, whose helper is static and cannot be instantiated.
package opensource.jpinyin;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;

public class PinyinHelper {

	/** Whole-name pinyin without tones or separators, e.g. "zhangsan". */
	public String getPinYin(String text) {
		return convert(text);
	}

	static String convert(String text) {
		try {
			return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(text, "", PinyinFormat.WITHOUT_TONE);
		} catch (PinyinException e) {
			// jpinyin gives up on a character missing from its dictionary: go character by character
			// and keep such a character as it is.
			StringBuilder sb = new StringBuilder();
			for (char c : text.toCharArray()) {
				String[] p = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinArray(c, PinyinFormat.WITHOUT_TONE);
				sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(c));
			}
			return sb.toString();
		}
	}
}
