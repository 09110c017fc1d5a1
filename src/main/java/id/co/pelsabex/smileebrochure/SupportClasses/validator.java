package id.co.pelsabex.smileebrochure.SupportClasses;

public class validator {

	public static boolean isNotEmptyValidator(String strValue, int intMinLength) {
		// False when the value is null, empty or shorter than intMinLength characters.
		return strValue != null && strValue.length() > 0 && strValue.length() >= intMinLength;
	}
}
