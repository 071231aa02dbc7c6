package com.evrolia.hdt.toolchains.builder.external;

import static com.evrolia.hdt.toolchains.builder.external.MessageField.FILE_LOCATION;
import static com.evrolia.hdt.toolchains.builder.external.MessageField.ISSUE_CODE;
import static com.evrolia.hdt.toolchains.builder.external.MessageField.LINE_NO;
import static com.evrolia.hdt.toolchains.builder.external.MessageField.MESSAGE;
import static com.evrolia.hdt.toolchains.builder.external.MessageField.SEVERITY;

import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.diagnostics.Severity;

/**
 * The message forms of the external tools, and the lookup of the files they name.
 */
public final class MessageParsers {

	/** ModelSim's vcom and vlog: {@code ** Error: /p/a.vhd(12): (vcom-1136) Unknown identifier "x".} */
	public static final MessageParser MODELSIM = new MessageParser("ModelSim",
			Pattern.compile("\\*\\* (Error|Warning|Note|Fatal)(?: \\(suppressible\\))?: (.+?)\\((\\d+)\\): (?:\\((v[a-z]+-\\d+)\\) )?(.*)"),
			SEVERITY, FILE_LOCATION, LINE_NO, ISSUE_CODE, MESSAGE);

	/** Aldec's compilers: {@code Error: COMP96_0015 /p/a.vhd : (12, 3): ';' expected.} */
	public static final MessageParser ALDEC = new MessageParser("Riviera-PRO",
			Pattern.compile("(Error|Warning): (?:([A-Z0-9]+_\\d+) )?(.+?) : \\((\\d+), \\d+\\): (.*)"),
			SEVERITY, ISSUE_CODE, FILE_LOCATION, LINE_NO, MESSAGE);

	/** ALINT's elaboration: {@code # ALINT: Error: /p/a.vhd (12): ELAB_1: message} */
	public static final MessageParser ALINT_ELABORATION = new MessageParser("ALINT",
			Pattern.compile("# ALINT: (Error|Warning|Info): (.+?) \\((\\d+)\\): (\\w+): (.*)"),
			SEVERITY, FILE_LOCATION, LINE_NO, ISSUE_CODE, MESSAGE);

	/** ALINT's rule checks: {@code ALINT_UNUSED [Warning] /p/a.vhd:12: message} */
	public static final MessageParser ALINTPRO = new MessageParser("ALINT",
			Pattern.compile("(\\w+) \\[(Error|Warning|Info)\\] (.+?):(\\d+): (.*)"),
			ISSUE_CODE, SEVERITY, FILE_LOCATION, LINE_NO, MESSAGE);

	public static final List<MessageParser> allMessageParsers = ImmutableList.of(MODELSIM, ALDEC, ALINT_ELABORATION, ALINTPRO);

	private static final Map<File, IFile> foundFiles = new ConcurrentHashMap<>();

	private MessageParsers() {
	}

	public static Severity getSeverity(String severity) {
		switch (severity.toLowerCase()) {
		case "error":
		case "fatal":
			return Severity.ERROR;
		case "warning":
			return Severity.WARNING;
		default:
			return Severity.INFO;
		}
	}

	public static int getInt(String number) {
		return Integer.parseInt(number);
	}

	/**
	 * @return the existing workspace file at a location named by a tool running in the compile folder, else
	 *         the project's file at that relative location if it exists, else null
	 */
	@Nullable
	public static IFile findFileInWorkspace(String location, File compileDirectory, IProject project) {
		IFile file = find(resolve(location, compileDirectory));
		if (file == null && !new File(location).isAbsolute() && project.getFile(location).exists()) {
			return project.getFile(location);
		}
		return file;
	}

	/**
	 * @return the existing workspace file at a location named by a tool running in the compile folder, or
	 *         null; files once found are remembered
	 */
	@Nullable
	public static IFile cachedFindFileInWorkspace(String location, File compileDirectory) {
		File resolved = resolve(location, compileDirectory);
		IFile file = foundFiles.get(resolved);
		if (file == null) {
			file = find(resolved);
			if (file != null) {
				foundFiles.put(resolved, file);
			}
		}
		return file;
	}

	private static File resolve(String location, File compileDirectory) {
		File file = new File(location);
		return (file.isAbsolute() ? file : new File(compileDirectory, location)).getAbsoluteFile();
	}

	@Nullable
	private static IFile find(File location) {
		IFile file = EclipseUtils.getFile(URI.createFileURI(location.getPath()));
		return file != null && file.exists() ? file : null;
	}
}
