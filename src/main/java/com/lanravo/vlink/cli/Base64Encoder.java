package com.lanravo.vlink.cli;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a text into standard Base64 (no line breaks), the form in which passwords are stored.
 */
public class Base64Encoder {
	private final String text;

	public Base64Encoder(String text) {
		this.text = text;
	}

	public String processString() {
		// UTF-8 is used here and in Base64Decoder, so non-ASCII text round-trips.
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
