package melnodex.app.utils;

import java.util.Calendar;

/**
 * Age, Chinese zodiac animal and star sign of a "yyyy-MM-dd" birthday; "" when the birthday is empty
 * or not a date.
 */
public class AstrologyUtils {

	private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	/** The sign that a month starts in, and (next entry) the one from its change day on. */
	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	private static final int[] CHANGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** Full years up to today, e.g. "30岁". */
	public static String getAge(String birthday) {
		int[] d = parse(birthday);
		if (d == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - d[0];
		int month = now.get(Calendar.MONTH) + 1;
		if (month < d[1] || (month == d[1] && now.get(Calendar.DAY_OF_MONTH) < d[2])) {
			age--;
		}
		return age + "岁";
	}

	/** Animal of the birth year (1900 was a year of the rat), e.g. "马". */
	public static String getzodiac(String birthday) {
		int[] d = parse(birthday);
		return d == null ? "" : String.valueOf(ZODIAC.charAt(((d[0] - 1900) % 12 + 12) % 12));
	}

	/** Western star sign, e.g. "白羊座". */
	public static String date2Astrology(String birthday) {
		int[] d = parse(birthday);
		if (d == null || d[1] < 1 || d[1] > 12) {
			return "";
		}
		return d[2] < CHANGE_DAYS[d[1] - 1] ? SIGNS[d[1] - 1] : SIGNS[d[1]];
	}

	/** {year, month, day}, or null. */
	private static int[] parse(String date) {
		if (date == null) {
			return null;
		}
		String[] parts = date.trim().split("[-/ ]");
		try {
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
		} catch (RuntimeException e) {
			return null;
		}
	}
}
