package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.inject.Singleton;
import com.evrolia.hdt.annotations.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.xtext.xbase.lib.MapExtensions;

@Singleton
@Log
public class ProcessExecutorService {

	/** Strings used by this class, stored XOR-encoded as length-prefixed segments. */
	private static final String[] STRINGS = new String[5];

	static {
		int next = decode("\u001b\u001e\u0086\bNS\u00c3\u00ef\u00fb\u0094.I\u0005gR\u0099\u00c1\u00bb", 3, STRINGS, 0);
		decode("xO\u00d3\u00f1\u00b1\u00d0)TT\u0086\u00ef\u00b0\u0091#\u001bT\u00ce\u00f8\u00f5\u0084(TL\u0081\u00ee\u00f5\u009f2OP\u00d3\u00e9\u0018xO\u00d3\u00f1\u00b1\u00d0)TT\u0086\u00ee\u00a1\u00915O\u0000\u00d2\u00f5\u00b0\u00d03TO\u00ca", 32, STRINGS, next);
	}

	private final ExecutorService executor = Executors
			.newCachedThreadPool();

	/**
	 * @return result of a process
	 */
	public ProcessExecutorResult exec(ProcessBuilder processBuilder,
			IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		Process p = null;
		try {
			p = processBuilder.start();
		} catch (IOException e) {
			logger.error(STRINGS[4], e);
			return ProcessExecutorResult.EMPTY_RESULT;
		}
		final Process process = p;
		Future<String> errorStream = executor.submit(
				() -> inputstream2String(process.getErrorStream()));

		Future<String> inputStream = executor.submit(
				() -> inputstream2String(process.getInputStream()));
		boolean finished = false;
		while (!monitor.isCanceled() && !finished && !Thread.currentThread().isInterrupted()) {
			try {
				process.exitValue();
				finished = true;
			} catch (IllegalThreadStateException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
			}
		}
		if (!finished) {
			process.destroy();
			throw new OperationCanceledException(getContent(inputStream) + "\n"+ getContent(errorStream));
		} else {
			return new ProcessExecutorResult(getContent(errorStream), getContent(inputStream));
		}
	}
	
	private final static Logger logger = Logger.getLogger(ProcessExecutorService.class);

	public Iterable<String> execWithConsole(File compileDirectory,
			MessageConsole console, IProgressMonitor monitor,
			String... processBuilderCommand) {
		return runProcess(compileDirectory, console.newMessageStream(),
				monitor, System.getenv(), processBuilderCommand);
	}

	public Iterable<String> execWithConsole(File compileDirectory,
			MessageConsole console, IProgressMonitor monitor,
			Set<String> filteredEnvironmentVariables,
			String... processBuilderCommand) {

		final Map<String, String> env = System.getenv();
		final Map<String, String> filteredEnv = MapExtensions.filter(env, (key, value) -> !filteredEnvironmentVariables.contains(key));
		return runProcess(compileDirectory, console.newMessageStream(),
				monitor, filteredEnv, processBuilderCommand);
	}

	public Iterable<String> execWithConsole(File compileDirectory,
			MessageConsole console, IProgressMonitor monitor,
			Map<String, String> environment,
			String... processBuilderCommand) {
		return runProcess(compileDirectory, console.newMessageStream(),
				monitor, environment, processBuilderCommand);
	}

	public Iterable<String> execWithoutConsole(File compileDirectory,
			IProgressMonitor monitor, String... processBuilderCommand) {
		return runProcess(compileDirectory, null, monitor,
				System.getenv(), processBuilderCommand);
	}

	private Iterable<String> runProcess(File compileDirectory,
			MessageConsoleStream console, IProgressMonitor monitor,
			Map<String, String> environment, String[] processBuilderCommand) {
		if (console != null) {
			final String commandLine;
			if (compileDirectory == null) {
				commandLine = System.getProperty(STRINGS[1]);
			} else {
				commandLine = compileDirectory.getAbsolutePath() + STRINGS[0] + String.join(" ", processBuilderCommand);
			}
			console.println(commandLine);
		}
		final ProcessBuilder processBuilder = new ProcessBuilder()
				.directory(compileDirectory).command(processBuilderCommand);
		final Map<String, String> buildEnvironment = processBuilder
				.environment();
		buildEnvironment.clear();
		buildEnvironment.putAll(environment);
		ProcessExecutorResult processExecutorResult = exec(processBuilder,
				monitor);

		if (console != null) {
			console.println(processExecutorResult.stdOutput);
			console.println(processExecutorResult.errOutput);
		}
		return Iterables.concat(splitLines(processExecutorResult.stdOutput),
				splitLines(processExecutorResult.errOutput));
	}

	private final static Pattern LINE_SPLIT_PATTERN = Pattern.compile(STRINGS[2]);

	private Iterable<String> splitLines(String lines) {
		return Splitter.on(LINE_SPLIT_PATTERN).split(lines);
	}

	public String getContent(Future<String> f) {
		String result = "";
		try {
			result = f.get().trim();
		} catch (Exception e) {
			logger.error(e);
		}
		return result;
	}

	private static final int BUFFER_SIZE = 65536;

	public String inputstream2String(final InputStream inputStream) {
		char[] buffer = new char[BUFFER_SIZE];
		StringBuilder out = new StringBuilder();
		try (Reader in = new InputStreamReader(inputStream, Charsets.UTF_8)) {
			int rsz;
			do {
				rsz = in.read(buffer, 0, buffer.length);
				if (rsz > 0) {
					out.append(buffer, 0, rsz);
				}
			} while (rsz >= 0);
		} catch (UnsupportedEncodingException e) {
			return "";
		} catch (IOException e) {
			logger.error(STRINGS[3], e);
			return "";
		}
		return out.toString();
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
			return 59;
		case 1:
			return 32;
		case 2:
			return 166;
		case 3:
			return 157;
		case 4:
			return 213;
		case 5:
			return 240;
		default:
			return 71;
		}
	}
}
