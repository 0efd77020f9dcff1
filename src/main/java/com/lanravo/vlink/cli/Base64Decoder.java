/*
 * Decodes standard Base64 into a UTF-8 string; malformed input makes the JDK decoder throw
 * IllegalArgumentException, which is rethrown as a checked Base64FormatException carrying the same
 * message.
 */
package com.lanravo.vlink.cli;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes standard Base64 back into the text that Base64Encoder encoded.
 */
public class Base64Decoder {
	private final String encoded;

	public Base64Decoder(String encoded) {
		this.encoded = encoded;
	}

	public String processString() throws Base64FormatException {
		try {
			return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage());
		}
	}
}
