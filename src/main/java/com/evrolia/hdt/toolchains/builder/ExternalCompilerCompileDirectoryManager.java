/*
 * Manages the directory tree where the external compiler writes its output: a top directory
 * holding one directory per project, each with named subdirectories. The top directory is created
 * lazily on first access, cached in a field, and wiped and recreated at creation. `clear` deletes
 * it and resets the field, so the next access builds a fresh one. A null top directory means
 * creation failed, and some callers report false instead of building paths.
 */
package com.evrolia.hdt.toolchains.builder;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;

@Singleton
@NonNullByDefault
public class ExternalCompilerCompileDirectoryManager {

	private static final Logger logger = Logger.getLogger(ExternalCompilerCompileDirectoryManager.class);

	private final static String mkdirsFailedMessage;
	/**
	 * Null until the first successful `getCompileTopDirectory`, and null again after `clear`.
	 */
	private File compileTopDirectory = null;

	@Inject
	ToolChainsPreferences toolChainsPreferences;
	public static boolean verbose = false;

	private static final String[] STRINGS;

	static {
		// the strings are stored encrypted in two blocks, one string after another,
		// each but the first of a block preceded by its length
		String[] decoded = new String[7];
		int count = 0;
		String[] packedBlocks = { "2|\u00ba\u009e\u00c8Kv(v\u00af\u00b7\u00f3P~*q\u00a2\u00be\u0011\u0019w\u00bb\u00b7\u00d4\u001f}5l\u00ee\u00bf\u00d5Sv.}\u00ee$\u0019w\u00bb\u00b7\u00d4\u001f}5l\u00ee\u00b8\u00c2Zr.}\u00ee\u00af\u00d8Z39w\u00a3\u00ab\u00d9Svz~\u00a1\u00b7\u00d4Zaz#\u0019w\u00bb\u00b7\u00d4\u001f}5l\u00ee\u00b8\u00c2Zr.}\u00ee\u00af\u00d8Z39w\u00a3\u00ab\u00d9Svz~\u00a1\u00b7\u00d4Za(\u0019w\u00bb\u00b7\u00d4\u001f}5l\u00ee\u00b8\u00c2Zr.}\u00ee\u00af\u00d8Z39w\u00a3\u00ab\u00d9Svz~\u00a1\u00b7\u00d4Zaz~\u00a1\u00a9\u0090", "\u0019w\u00bb\u00b7\u00d4\u001f}5l\u00ee\u00b8\u00c2Zr.}\u00ee\u00af\u00d8Z38y\u00bd\u00be\u0090\\|7h\u00a7\u00b7\u00d5\u001fu5t\u00aa\u00be\u00c2\u001f|<8\u00ba\u00b3\u00d5\u001f`?l\u00ba\u00b2\u00deX`\u0019\u0019y\u00a0\u00b5\u00dfK36q\u00bd\u00af\u0090K{?8\u00a8\u00b2\u00dcZ`zw\u00a8\u00fb" };
		// Each block has its own first chunk length; `count` continues across blocks, so the
		// second block's strings follow the first's in `decoded`.
		int[] firstLengths = { '\u0012', '8' };
		for (int block = 0; block < packedBlocks.length; block++) {
			String packed = packedBlocks[block];
			int packedLength = packed.length();
			int chunkLength = firstLengths[block];
			int position = 0;
			while (true) {
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
					case 0:
						key = 90;
						break;
					case 1:
						key = 24;
						break;
					case 2:
						key = 206;
						break;
					case 3:
						key = 219;
						break;
					case 4:
						key = 176;
						break;
					case 5:
						key = 63;
						break;
					default:
						key = 19;
						break;
					}
					chars[index] = (char) (chars[index] ^ key);
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= packedLength) {
					break;
				}
				chunkLength = packed.charAt(position);
				position++;
			}
		}
		STRINGS = decoded;
		mkdirsFailedMessage = STRINGS[5];
	}

	/**
	 * On an IOException it logs and returns null, leaving the field unset so the next call tries
	 * again.
	 */
	public File getCompileTopDirectory() {
		if (compileTopDirectory == null) {
			try {
				compileTopDirectory = createTopDirectory();
			} catch (IOException e) {
				logger.error(STRINGS[3], e);
			}
		}
		return compileTopDirectory;
	}

	/**
	 * A failed `mkdirs` is only logged, so the returned directory may not exist.
	 */
	public File getCompileDirectory(IProject project, String subdirectoryName) {
		File compileDirectory = resolveCompileDirectory(project, subdirectoryName);
		if (!compileDirectory.exists()) {
			boolean success = compileDirectory.mkdirs();
			if (!success) {
				logger.warn(STRINGS[4] + subdirectoryName);
			}
		}
		return compileDirectory;
	}

	public boolean compileDirectoryExists(IProject project, String subdirectoryName) {
		File compileTopDirectory = getCompileTopDirectory();
		if (compileTopDirectory == null) {
			return false;
		}
		File compileDirectory = resolveCompileDirectory(project, subdirectoryName);
		return compileDirectory.exists();
	}

	/**
	 * Resolves to top/projectName/subdirectoryName.
	 */
	private File resolveCompileDirectory(IProject project, String subdirectoryName) {
		return makeChild(getCompileTopDirectory(), project.getName(), subdirectoryName);
	}

	/**
	 * Deletes the project's directory with all its subdirectories, and returns false when no top
	 * directory can be made.
	 */
	public boolean clearCompileDirectory(IProject project) {
		File compileTopDirectory = getCompileTopDirectory();
		if (compileTopDirectory == null) {
			return false;
		}
		File compileProjectDirectory = makeChild(compileTopDirectory, project.getName());
		return deleteDirectory(compileProjectDirectory);
	}

	/**
	 * For example, parent `/tmp/x` with children `p` and `work` gives `/tmp/x/p/work` on a system
	 * using `/`.
	 */
	public static final File makeChild(File parentDirectory, String... children) {
		return new File(parentDirectory.getAbsolutePath() + File.separatorChar
				+ Joiner.on(File.separatorChar).join(children));
	}

	public void clear() {
		if (compileTopDirectory != null) {
			deleteDirectory(compileTopDirectory);
			compileTopDirectory = null;
		}
	}

	/**
	 * Uses the preferred base directory plus a fixed name, or else a unique name from
	 * `createTempFile`. Whatever exists at that path, including the temp file just created, is
	 * then deleted and replaced by an empty directory.
	 */
	private File createTopDirectory() throws IOException {
		File compileTopDirectory = null;
		String compileDirectory = toolChainsPreferences.getExternalCompilerBaseCompileDirectory();
		if (compileDirectory != null) {
			compileDirectory += File.separator + STRINGS[0];
			compileTopDirectory = new File(compileDirectory);
			boolean mkdirsResult = compileTopDirectory.mkdirs();
			if (!mkdirsResult) {
				// This is only logged: the path is deleted and made again below, so this outcome
				// alone does not stop creation.
				logger.error(mkdirsFailedMessage);
			}
		}
		if (compileTopDirectory == null) {
			compileTopDirectory = File.createTempFile(STRINGS[0], "");
		}
		boolean deleteResult;
		try {
			// A leftover directory is removed recursively and a file is deleted. If the preferred
			// path's `mkdirs` failed and nothing exists there, `deleteIfExists` returns false and
			// the exception below is thrown.
			deleteResult = compileTopDirectory.isDirectory() ? deleteDirectory(compileTopDirectory)
					: Files.deleteIfExists(compileTopDirectory.toPath());
		} catch (IOException ioException) {
			throw new IOException(
					STRINGS[2]
							+ compileTopDirectory.getAbsolutePath() + " " + ioException);
		}
		if (!deleteResult) {
			throw new IOException(
					STRINGS[2]
							+ compileTopDirectory.getAbsolutePath());
		}
		// `mkdir` is enough here, since the parent already exists from the earlier `mkdirs` or the
		// temp file.
		boolean mkdirResult = compileTopDirectory.mkdir();
		if (!mkdirResult) {
			throw new IOException(
					STRINGS[2]
							+ compileTopDirectory.getAbsolutePath());
		}
		compileTopDirectory.deleteOnExit();
		return compileTopDirectory;
	}

	/**
	 * Deletes recursively, but the result of deleting a child directory is ignored, and a failed
	 * file deletion is only logged. The final `delete` returns false if anything is left inside or
	 * the directory never existed.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			// `listFiles` returns null when the path is not a directory or cannot be read, so a
			// plain delete is attempted instead.
			if (files == null) {
				logger.warn(STRINGS[6] + directory.getAbsolutePath());
				return directory.delete();
			}

			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
					continue;
				}
				if (!file.delete()) {
					logger.warn(STRINGS[1] + file.getAbsolutePath());
				}
			}
		}
		return directory.delete();
	}
}
