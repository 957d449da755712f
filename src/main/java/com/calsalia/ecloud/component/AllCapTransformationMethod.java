package com.calsalia.ecloud.component;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters of a text field as capitals; the text itself keeps what was typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
