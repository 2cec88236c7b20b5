package com.solnefen.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks a field with one '*' per character instead of the platform's dots, and never shows the
 * last typed character. The text itself is left unchanged; only what is drawn is masked.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new AsteriskCharSequence(source);
	}

	/**
	 * Reads the length from the live source, so the mask follows the text as it is edited.
	 */
	private static class AsteriskCharSequence implements CharSequence {
		private final CharSequence source;

		AsteriskCharSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			return '*';
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return new AsteriskCharSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			StringBuilder masked = new StringBuilder();
			for (int i = 0; i < length(); i++) {
				masked.append('*');
			}
			return masked.toString();
		}
	}
}
