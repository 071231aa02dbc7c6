package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.base.Objects;

import org.eclipse.xtext.diagnostics.Severity;

public class ExternalMarker {
	private final String fileLocation;
	private final Severity severity;
	private final int line;
	private final String code;
	private final String message;
	private static String decryptConstant(String encryptedString) {
		char[] chars = encryptedString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key = 103; break;
			case 1: key = 85; break;
			case 2: key = 60; break;
			case 3: key = 143; break;
			case 4: key = 18; break;
			case 5: key = 100; break;
			default: key = 157; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	  
	public static final String ID; 
	static
	{
		ID = decryptConstant("\u0004:Q\u00a1w\u0012\u00ef\b9U\u00ee<\f\u00f9\u0013{H\u00e0}\b\u00fe\u000f4U\u00e1aJ\u00f8\u001f!Y\u00fd|\u0005\u00f1$:Q\u00ff{\b\u00f8\u0015\u0018]\u00fdy\u0001\u00ef");
	} 

	public ExternalMarker(String fileLocation, Severity severity,
			String errorCode, int line, String message) {
		this.fileLocation = fileLocation;
		this.severity = severity;
		this.code = errorCode;
		this.line = line;
		this.message = message;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public int getLine() {
		return line;
	}

	public String getCode() {
		return code;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof ExternalMarker) {
			ExternalMarker that = (ExternalMarker) obj;
			return Objects.equal(this.fileLocation, that.fileLocation)
					&& Objects.equal(this.line, that.line)
					&& Objects.equal(this.code, that.code)
					&& Objects.equal(this.severity, that.severity)
					&& Objects.equal(this.message, that.message);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fileLocation, line, code, severity, message);
	}

}
