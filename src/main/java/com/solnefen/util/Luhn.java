package com.solnefen.util;

/**
 * Card and bank number checks: the Luhn (mod 10) checksum, the card brand from the leading digits
 * (IIN ranges) and the ABA routing number checksum. Numbers are expected as digits only, with the
 * display spaces already removed.
 */
public final class Luhn {

	/**
	 * Card brands told apart by getCardType. ERROR is any number that matches none of them.
	 */
	public enum CardType {
		AMEX, DINERSCLUB, DISCOVERCARD, ERROR, JCB, MASTERCARD, VISA
	}

	private Luhn() {
	}

	/**
	 * True when the number is all digits and passes the mod 10 check. Null, empty text or any
	 * character other than a digit gives false.
	 */
	public static boolean luhnValidate(String number) {
		if (!isDigits(number)) {
			return false;
		}
		int sum = 0;
		boolean doubleDigit = false;
		// From the right, every second digit is doubled, and 9 is taken off a two-digit result.
		for (int i = number.length() - 1; i >= 0; i--) {
			int digit = number.charAt(i) - '0';
			if (doubleDigit) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleDigit = !doubleDigit;
		}
		return sum % 10 == 0;
	}

	/**
	 * Brand from the leading digits and the length of a whole number, for example "34" or "37" and
	 * 15 digits for Amex. A partial number, a number of the wrong length for its prefix or text that
	 * is not all digits gives ERROR.
	 */
	public static CardType getCardType(String number) {
		if (!isDigits(number)) {
			return CardType.ERROR;
		}
		int length = number.length();
		int prefix1 = prefix(number, 1);
		int prefix2 = prefix(number, 2);
		int prefix3 = prefix(number, 3);
		int prefix4 = prefix(number, 4);
		int prefix6 = prefix(number, 6);

		if ((prefix2 == 34 || prefix2 == 37) && length == 15) {
			return CardType.AMEX;
		}
		if (prefix1 == 4 && (length == 13 || length == 16 || length == 19)) {
			return CardType.VISA;
		}
		if (((prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720))
				&& length == 16) {
			return CardType.MASTERCARD;
		}
		if ((prefix4 == 6011 || (prefix3 >= 644 && prefix3 <= 649) || prefix2 == 65
				|| (prefix6 >= 622126 && prefix6 <= 622925)) && length >= 16 && length <= 19) {
			return CardType.DISCOVERCARD;
		}
		if (prefix4 >= 3528 && prefix4 <= 3589 && length >= 16 && length <= 19) {
			return CardType.JCB;
		}
		if (((prefix3 >= 300 && prefix3 <= 305) || prefix3 == 309 || prefix2 == 36
				|| prefix2 == 38 || prefix2 == 39) && length >= 14 && length <= 19) {
			return CardType.DINERSCLUB;
		}
		return CardType.ERROR;
	}

	/**
	 * US ABA routing number check: exactly nine digits (after trimming) whose weighted sum, with
	 * the weights 3, 7, 1 repeated, is a multiple of 10. For example "011000015" passes.
	 */
	public static boolean validateRouting(String routingNumber) {
		if (routingNumber == null) {
			return false;
		}
		String number = routingNumber.trim();
		if (number.length() != 9 || !isDigits(number)) {
			return false;
		}
		int[] weights = {3, 7, 1};
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += (number.charAt(i) - '0') * weights[i % 3];
		}
		return sum % 10 == 0;
	}

	private static boolean isDigits(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first digits of the number as an int, or -1 when the number is shorter than that.
	 */
	private static int prefix(String number, int digits) {
		if (number.length() < digits) {
			return -1;
		}
		return Integer.parseInt(number.substring(0, digits));
	}
}
