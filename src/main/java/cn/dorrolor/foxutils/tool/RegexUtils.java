package cn.dorrolor.foxutils.tool;

import java.util.regex.Pattern;

/**
 * Regular-expression checks.
 */
public class RegexUtils {

	/** A mobile number (11 digits starting with 1) or a landline number with its area code. */
	private static final String PHONE_OR_MOBILE = "(\\+?86)?1\\d{10}|0\\d{2,3}-?\\d{7,8}";

	private static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

	/** True when the regex is found in the input; "$" in the regex anchors it at the end. */
	public static boolean compare(String input, String regex) {
		// The regex is compiled on each call. find needs no full match, so "b" is found in "abc".
		return Pattern.compile(regex).matcher(input).find();
	}

	public static boolean isPhoneOrMobileNumber(String text) {
		// String.matches needs the whole text to fit one alternative. That is an optional "+86" or
		// "86", then 1 and ten digits; or "0", a 2- or 3-digit area code, an optional "-" and 7 or
		// 8 digits.
		return text != null && text.matches(PHONE_OR_MOBILE);
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches(EMAIL);
	}
}
