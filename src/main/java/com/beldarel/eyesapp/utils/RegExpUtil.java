/*
 * Checks strings against fixed regular expressions. Each method compiles its pattern on every call
 * and uses matches(), so the whole string must fit, not just a prefix.
 */
package com.beldarel.eyesapp.utils;

import java.util.regex.Pattern;

public class RegExpUtil {
	
	public static boolean isNumeric(String str) {
		if (Utils.isBlank(str))
			return false;

		Pattern pattern = Pattern.compile("^[0-9]+");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Exactly eleven digits, the first being 1.
	 */
	public static boolean isPhoneNo(String tel) {
		return Pattern.compile("^1\\d{10}$").matcher(tel).matches();
	}
	
	public static boolean isEmail(String email) {
		return Pattern
				.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
				.matcher(email).matches();
	}
	
	
	public static boolean isContract(String contract) {
		return Pattern.compile("[a-zA-Z0-9_]{1,30}").matcher(contract).matches();
	}

	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by X or x.
	 */
	public static boolean isIDCard(String idcard) {
			return Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$").matcher(idcard).matches();
	}
	
	/**
	 * Word characters, hyphens, whitespace and CJK ideographs U+4E00 to U+9FA5, 1 to 100 long;
	 * isName allows at most 15.
	 */
	public static boolean isAddress(String address) {
		return Pattern
				.compile("^[\\w\\-\\x{4e00}-\\x{9fa5}\\s]{1,100}$")
				.matcher(address).matches();

	}
	
	public static boolean isName(String name) {
		return Pattern.compile("^[\\w\\-\\x{4e00}-\\x{9fa5}\\s]{1,15}$")
				.matcher(name).matches();
	}
}
