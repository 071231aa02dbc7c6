package com.evrolia.hdt.toolchains.builder.external;

/**
 * The parts of a compiler message that a {@link MessageParser} reads.
 */
public enum MessageField {
	SEVERITY, FILE_LOCATION, LINE_NO, ISSUE_CODE, MESSAGE
}
