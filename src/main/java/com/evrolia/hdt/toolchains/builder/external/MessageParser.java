/*
 * Turns one line of external compiler output into an ExternalMarker. A regular expression is
 * matched against the trimmed line, its capture groups are mapped by position onto MessageField
 * keys, missing fields fall back to per-parser defaults, and the marker message is prefixed with
 * the compiler name and a fixed separator.
 */
package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.collect.Maps;
import com.evrolia.hdt.shared.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.xtext.diagnostics.Severity;

public class MessageParser {

	public MessageParser(String compilerName, Pattern pattern, MessageField... fieldKeys) {
		this(compilerName, pattern, Collections.<MessageField, String>emptyMap(), fieldKeys);
	}

	public MessageParser(String compilerName, Pattern pattern, Map<MessageField, String> defaultValues, MessageField... fieldKeys) {
		this.compilerName = compilerName;
		this.pattern = pattern;
		this.defaultValues = defaultValues;
		this.fieldKeys = fieldKeys;
		// Groups are counted on a matcher over empty input; the check that every group has a field
		// key runs only when assertions are enabled.
		int groupCount = pattern.matcher("").groupCount();
		boolean patternAndMappingAlign = groupCount == fieldKeys.length;
		assert patternAndMappingAlign;
	}

	private final Pattern pattern;
	private final MessageField[] fieldKeys;
	private final Map<MessageField, String> defaultValues;
	protected final String compilerName;
	public static int usageCount = 0;
	
	public Pattern getPattern() {
		return this.pattern;
	}

	@Nullable
	public Map<MessageField, String> parse(String message) {
		// Returns null unless find succeeds and the last search hit the end of the trimmed input.
		// Group i goes to fieldKeys[i-1]: with keys (FILE_LOCATION, LINE_NO, MESSAGE), group 2
		// fills LINE_NO, and a group that took no part is stored as null.
		Matcher matcher = this.pattern.matcher(message.trim());
		if (!matcher.find() || !matcher.hitEnd())
			return null;

		int groupCount = matcher.groupCount();
		Map<MessageField, String> result = Maps.newHashMap();
		for (int group = 1; group <= groupCount; group++)
			result.put(fieldKeys[group - 1], matcher.group(group));
		return result;
	}

	@Nullable
	public String getValueOrDefault(Map<MessageField, String> parsedMessage, MessageField key) {
		// A null here, whether the key is absent or its group did not match, falls back to the
		// default; the value found is trimmed, and null is returned only when neither exists.
		String value = parsedMessage.get(key);
		
		if (value == null) {
			value = this.defaultValues.get(key);
		}
		
		return value != null ? value.trim() : null;
	}

	public String getPrefix() {
			return this.compilerName + separator;
	}

	public Severity getSeverity(String severity) {
		return MessageParsers.getSeverity(severity);
	}

	@Nullable
	public ExternalMarker getMarker(String message) {
		Map<MessageField, String> parsedMessage = parse(message);
		if (parsedMessage != null) {
			String fileLocation = parsedMessage.get(MessageField.FILE_LOCATION);
			String severity = getValueOrDefault(parsedMessage, MessageField.SEVERITY);
			String lineNo = getValueOrDefault(parsedMessage, MessageField.LINE_NO);
			String markerMessage = getPrefix()+getValueOrDefault(parsedMessage, MessageField.MESSAGE);
			String issueCode = getValueOrDefault(parsedMessage, MessageField.ISSUE_CODE);
			
			// A marker needs a severity and a line number from the match or the defaults; a
			// missing issue code becomes an empty string, while the file location gets no default
			// and may be null.
			if (severity != null && lineNo != null) {
				if (issueCode == null) issueCode = "";
					return new ExternalMarker(fileLocation, getSeverity(severity), issueCode, MessageParsers.getInt(lineNo), markerMessage);
			}
		}
		return null;
	}

	private static String decryptConstant(String encryptedString) {
		char[] chars = encryptedString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key = 216; break;
			case 1: key = 148; break;
			case 2: key = 73; break;
			case 3: key = 15; break;
			case 4: key = 222; break;
			case 5: key = 129; break;
			default: key = 168; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String separator;
	static {separator = decryptConstant("\u00e2\u00b4");}
}
