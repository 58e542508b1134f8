package com.beltevel.myradio.pelvolio.util;

/**
 * Check phoneNum whether match to the pattern.
 * 
 */
public class PhoneNumberUtil {
	
	/**
	 * this check is not strict
	 * @param mobileNum
	 * @return
	 */
	public static boolean isPhoneNumberValid(String mobileNum) {
		// Only the length is checked, so any 11-character string passes, digits or not.
		return (mobileNum != null && mobileNum.length() == 11);
	}
}
