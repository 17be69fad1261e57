/*
 * Extends the platform phone number helper with formatPhoneNumber, which cuts an international
 * number down to its last eleven characters and returns other input unchanged.
 */
package cn.dorrolor.foxutils.tool;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;

/**
 * 电话号码工具类
 */
@SuppressWarnings("deprecation")
public class PhoneNumberUtils extends android.telephony.PhoneNumberUtils {
	/**
	 * log标志
	 */
	public static final String TAG = "FoxUtils-PhoneNumberUtils";
	/**
	 * "+"字符串
	 */
	public static final String PLUS = "+";
	/**
	 * 默认电话号码有效长度
	 */
	public static final int PHONE_NUMBER_LENGTH = 11;

	/**
	 * 规格化电话号码
	 * 
	 * @param originPhoneNumber
	 * @return
	 */
	public static String formatPhoneNumber(String originPhoneNumber) {
		// Input that StringUtils.isEmpty reports as empty yields null rather than a string.
		if (StringUtils.isEmpty(originPhoneNumber)) {
			return null;
		}
		int numberLength = originPhoneNumber.length();
		// 本身号码的长度就是11，直接返回原本的值
		if (numberLength == PHONE_NUMBER_LENGTH) {
			return originPhoneNumber;
		}
		// For a 14-character "+86" number, substring(3, 14) keeps the final eleven digits.
		if (numberLength > PHONE_NUMBER_LENGTH
				&& originPhoneNumber.startsWith(PLUS)) {
			// 取出去除"+"符号等之后的具体的号码
			String validNumber = originPhoneNumber.substring(numberLength
					- PHONE_NUMBER_LENGTH, numberLength);
			FLog.d(TAG, validNumber);
			return validNumber;
		}
		// Shorter numbers, and longer ones without a leading "+", come back unchanged.
		return originPhoneNumber;
	}

}
