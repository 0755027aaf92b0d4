package com.lannenia.valdelia.vendor.twitter;

/**
 * What the sign-in screen and its caller share.
 */
public final class OAuthConstants {

	/** The intent extra that carries the address the screen opens. */
	public static final String EXTRA_URL = "url";
}
