package com.evrolia.hdt.toolchains.builder.external;

import org.eclipse.xtext.diagnostics.Severity;

/**
 * Represents an external marker which relates to a configuration issue.
 */
public class ExternalConfigurationIssueMarker extends ExternalMarker {

	public static final String MESSAGE_SUFFIX;
	
	private static String decryptConstant(String encryptedString) {
		char[] chars = encryptedString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key = 218; break;
			case 1: key = 123; break;
			case 2: key = 205; break;
			case 3: key = 170; break;
			case 4: key = 43; break;
			case 5: key = 188; break;
			default: key = 89; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	static {MESSAGE_SUFFIX = decryptConstant("\u00faS\u00ae\u00c2N\u00df2\u00fa\u000f\u00a5\u00cf\u000b\u00c86\u00b5\u0017\u00ae\u00c2J\u00d57\u00fa\b\u00a8\u00de_\u00d57\u00bd\b\u00e4");}

	public ExternalConfigurationIssueMarker(String filename, Severity severity,
			String errorCode, int lineNumber, String message) {
		super(filename, severity, errorCode, lineNumber, message);
	}

	@Override
	public String getMessage() {
		String originalErrorMessage = super.getMessage();
		if (originalErrorMessage == null) {
			return null;
		}
		return originalErrorMessage+MESSAGE_SUFFIX;
	}

}
