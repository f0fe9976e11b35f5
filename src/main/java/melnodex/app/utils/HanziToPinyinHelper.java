/*
 * Turns Chinese text into toneless pinyin, either in full or as initials only, and builds the
 * alphabet index of customer name initials. Both string methods convert one char at a time through
 * getCharacterPinYin. That method uses one shared output format and result array, both held by the
 * lazily created singleton.
 */
package melnodex.app.utils;

import melnodex.app.bean.CustomerBean;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinyinHelper {

	private HanyuPinyinOutputFormat format = null;
	/**
	 * Holds the readings from the latest successful lookup.
	 */
	private String[] pinyin;

	private static class HanziToPinyinHolder {
        public static final HanziToPinyinHelper instance = new HanziToPinyinHelper();
    }

	public HanziToPinyinHelper() {
		format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		pinyin = null;
	}

	public final static HanziToPinyinHelper getInstance() {
        return HanziToPinyinHolder.instance;
    }

	/**
	 * Returns the first reading pinyin4j lists for the char, so a character with several readings
	 * always yields that same one; a non-Chinese char gives null.
	 */
	public String getCharacterPinYin(char c){
		try {
    	    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);  
    	} catch (BadHanyuPinyinOutputFormatCombination e) { 
    	    e.printStackTrace();
    	}
    	if(pinyin == null) return null;
    	return pinyin[0];
	}
	
	public String getStringPinYin(String str){
		StringBuilder sb = new StringBuilder();
		String tempPinyin;
		for (int i = 0; i < str.length(); ++i) {
			tempPinyin = getCharacterPinYin(str.charAt(i));
			// Non-Chinese chars pass through lowercased, so "张San" gives "zhangsan" here and "zs"
			// in getShortPinYin.
			if(tempPinyin == null){
				sb.append(str.toLowerCase().charAt(i));
			}else{
				sb.append(tempPinyin);
			}
		}
		return sb.toString(); 
	}
	

	public String getShortPinYin(String str){
		StringBuilder sb = new StringBuilder();
		String tempPinyin;
		for (int i = 0; i < str.length(); ++i) {
			tempPinyin = getCharacterPinYin(str.charAt(i));
			if(tempPinyin == null){
				sb.append(str.toLowerCase().charAt(i));
			}else{
				sb.append(tempPinyin.charAt(0));
			}
		}
		return sb.toString(); 
	}
	
	public static String[] getFirstList(List<CustomerBean> customers){
		List<String> mFirsts = new ArrayList<String>();
		for(CustomerBean c : customers){
			// Each customer needs a non-empty short pinyin, because substring throws on an empty
			// one; any initial that is not a letter, such as a digit, is grouped under "#".
			String first = c.getShort_pinyin().substring(0,1).toUpperCase();
			if(!first.matches("[A-Z]")){
				first = "#";
			}
			// Keeps the order of first appearance without duplicates, so initials b, a, 1, b give
			// [B, A, #].
			if(!mFirsts.contains(first)){
				mFirsts.add(first);
			}
		}
		// "#" always goes last
		if(mFirsts.contains("#")){
			mFirsts.remove("#");
		    mFirsts.add("#");
		}
	    return mFirsts.toArray(new String[mFirsts.size()]);
	}
}
