package melnodex.app.utils;

import java.util.regex.Pattern;

public class RegexHelper {
	/** A password needs at least 6 characters. */
	public static boolean IsPasswLength(String password) {
		return password.length() >= 6;
	}

	/** 11 digits starting with 1. */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("^[1][0-9]{10}$", mobiles);
	}
}
