// Stand-in for the maker's stream helper.
package com.evrolia.hdt.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreams {
	public static String toStringAndCloseIO(InputStream stream) throws IOException {
		try (InputStream in = stream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
