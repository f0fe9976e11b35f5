/*
 * Holds one city record: a numeric id, two name strings, a pinyin spelling and three sort or
 * search helper strings, all reached through plain getters and setters with no derived values.
 */
package melnodex.app.bean;

public class CityDetailBean {
	/**
	 * An int, so an unset id reads as 0.
	 */
	private int id;
	private String city_pinyin;
	private String city_name;
	private String city_name2;
	private String sortLetters;
	private String fillPinyin;
	private String letterPinyin;
	

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getCity_pinyin() {
		return city_pinyin;
	}


	public void setCity_pinyin(String city_pinyin) {
		this.city_pinyin = city_pinyin;
	}


	public String getCity_name() {
		return city_name;
	}


	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}


	public String getCity_name2() {
		return city_name2;
	}


	public void setCity_name2(String city_name2) {
		this.city_name2 = city_name2;
	}


	public String getSortLetters() {
		return sortLetters;
	}


	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}


	public String getFillPinyin() {
		return fillPinyin;
	}


	public void setFillPinyin(String fillPinyin) {
		this.fillPinyin = fillPinyin;
	}


	public String getLetterPinyin() {
		return letterPinyin;
	}


	public void setLetterPinyin(String letterPinyin) {
		this.letterPinyin = letterPinyin;
	}


	@Override
	public String toString() {
		// Prints only id, city_pinyin and the two names; sortLetters, fillPinyin and letterPinyin
		// do not appear in the output.
		return "CityDetailBean [id=" + id + ", city_pinyin=" + city_pinyin
				+ ", city_name=" + city_name + ", city_name2=" + city_name2
				+ "]";
	}
	
	
	
}
