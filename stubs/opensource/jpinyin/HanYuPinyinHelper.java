// Stand-in for the opensource.jpinyin HanYuPinyinHelper the code was written against: a thin
// adapter that hands on to com.github.stuxuhai:jpinyin (through PinyinHelper).
package opensource.jpinyin;

public class HanYuPinyinHelper {

	/** Pinyin without tones or separators; characters that are not Chinese stay as they are. */
	public String toHanyuPinyin(String text) {
		return PinyinHelper.convert(text);
	}
}
