package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class PatternMatchListener implements IPatternMatchListener {

	private static final Logger logger = Logger
			.getLogger(PatternMatchListener.class);

	/** Strings used by this class, stored XOR-encoded as length-prefixed segments. */
	private static final String[] STRINGS = new String[3];

	static {
		decode("\u00ce+\u001d\u00ab\u000e\u001c\u00e5 \u001c\u00b0\u0019\u00ac\u0092\u00c9;I\u00bd\u0019\u00e8\u00dc\u00c7o\n\u00b3\u0013\u00ff\u0093\u00ca*I\u00b0\u0014\u00e2\u0097#\u00e5 \u0007\u00af\u0012\u00e0\u0099\u0086#\u0000\u00b2\u0018\u00ac\u0095\u00d5o\u0006\u00a9\t\u00ac\u0093\u00c0o\u001d\u00b4\u0018\u00ac\u0098\u00c9,\u001c\u00b1\u0018\u00e2\u0088", 5, STRINGS, 0);
	}

	private final MessageParser messageParser;

	public PatternMatchListener(MessageParser messageParser) {
		this.messageParser = messageParser;
	}

	private File compileDirectory = null;

	/**
	 * Lazily resolves the compile directory through
	 * {@link ExternalCompilerCompileDirectoryManager#getCompileDirectory(IProject, String)}.
	 */
	private File getCompileDirectory() {
		if (this.compileDirectory == null) {
			ExternalCompilerCompileDirectoryManager compilerCompileDirectoryManager = ToolchainsActivator.getInstance()
					.getInjector().getInstance(ExternalCompilerCompileDirectoryManager.class);
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			String projectName = STRINGS[0];
			IProject project = root.getProject(projectName);
			this.compileDirectory = compilerCompileDirectoryManager.getCompileDirectory(project, projectName);
		}
		return compileDirectory;
	}

	@Override
	public void matchFound(PatternMatchEvent event) {
		if (event == null) {
			return;
		}

		final TextConsole textConsole = (TextConsole) event.getSource();
		final int startOffset = event.getOffset();
		final int matchLength = event.getLength();
		String errorMessageLine;
		try {
			errorMessageLine = textConsole.getDocument().get(
					startOffset, matchLength);
		} catch (BadLocationException e) {
			logger.error(STRINGS[2], e);
			return;
		}
		Map<MessageField, String> map = messageParser.parse(errorMessageLine);
		if (map == null) {
			return;
		}
		final String sourceFile = messageParser.getValueOrDefault(map, MessageField.FILE_LOCATION);
		if (sourceFile == null) {
			return;
		}
		int line = Integer.parseInt(messageParser.getValueOrDefault(map, MessageField.LINE_NO));

		final IFile file = MessageParsers
				.cachedFindFileInWorkspace(sourceFile, getCompileDirectory());
		if (file == null) {
			return;
		}

		final IHyperlink link = new FileHyperlink(file, line);
		try {
			textConsole.addHyperlink(link, startOffset, matchLength);
		} catch (BadLocationException e) {
			logger.error(STRINGS[1], e);
		}

	}

	@Override
	public void connect(TextConsole console) {
		// nothing to connect
	}

	@Override
	public void disconnect() {

	}

	@Override
	public String getPattern() {
		return messageParser.getPattern().pattern();
	}

	@Override
	public String getLineQualifier() {
		return null;
	}

	@Override
	public int getCompilerFlags() {
		return messageParser.getPattern().flags();
	}

	/**
	 * Decodes the segments of {@code data} into {@code target} starting at
	 * {@code start}; every segment after the first is preceded by its length.
	 *
	 * @return the index after the last decoded string
	 */
	private static int decode(String data, int firstLength, String[] target, int start) {
		int index = start;
		int position = 0;
		int length = firstLength;
		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ keyAt(i));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return index;
			}
			length = data.charAt(position);
			position++;
		}
	}

	private static int keyAt(int i) {
		switch (i % 7) {
		case 0:
			return 166;
		case 1:
			return 79;
		case 2:
			return 105;
		case 3:
			return 220;
		case 4:
			return 125;
		case 5:
			return 140;
		default:
			return 252;
		}
	}

}
