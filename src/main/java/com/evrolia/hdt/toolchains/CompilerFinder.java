package com.evrolia.hdt.toolchains;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.shared.annotations.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@NonNullByDefault
public class CompilerFinder {

	@Nullable
	public static File findOnPath(Set<String> filesGoal) {
		Map<String, String> e = System.getenv();
		Set<String> keys = Sets.newHashSet();
		for (String key : e.keySet()) {
			if (strings[0].equals(key.toLowerCase())) {
				keys.add(key);
			}
		}
		for (String key : keys) {
			Iterable<String> dirs = Splitter.on(File.pathSeparator).split(e.get(key));
			for (String dirStr : dirs) {
				File dir = new File(dirStr);
				if (dir.exists() && dir.isDirectory()) {
					File[] files = dir.listFiles(new RequiredFilesFilter(filesGoal));
					if (files == null) {
						continue;
					}
					if (files.length == filesGoal.size()) {
						return dir;
					}
				}
			}
		}
		return null;
	}

	protected static final Pattern BIN_DIR;

	/**
	 * @return the entries of 'dir' accepted by the pattern filter, or an empty
	 *         list if 'dir' cannot be listed
	 */
	public static List<File> findDirectories(final File dir, final Pattern... regExes) {
		File[] dirs = dir.listFiles(new DirectoryPatternFilter(regExes));
		if (dirs == null) {
			return Lists.newArrayList();
		}
		return Arrays.asList(dirs);
	}

	private static final String[] strings;

	static {
		final String[] strs = new String[2];
		int strIndex = 0;
		String data = "\u00b9\u0012`\u00fe8\u00ab\u001az\u00ea\u001fp\u00b1\u00faAh\u00e1\u0001w\u00e9\u00fd\u000fx\u00ff\u0006l\u00a7\u00b5\u001f}\u00f8\u001da\u0080\u00b1K\"\u00c9^-\u00a3\u00a5\u001az\u00e3\u0010x\u00b3\u00a6\u0016y\u00ea\u001fp\u00b1\u00faAu\u00fa\u0007|\u00b2";
		int lIndex2 = data.length();
		int i = -1;
		int strLen = 4;
		char data2[];
		do {
			data2 = data.substring(++i, i + strLen).toCharArray();
			for (int j = 0, data2len = data2.length; j < data2len; data2[j] ^= (char) (j % 7 == 0 ? 201 : j % 7 == 1 ? 115
					: j % 7 == 2 ? 20 : j % 7 == 3 ? 150 : j % 7 == 4 ? 104 : j % 7 == 5 ? 25 : 223), j++) {
			}
			final String intern = new String(data2).intern();
			strs[strIndex++] = intern;
			i += strLen;
			if (i < lIndex2) {
				strLen = data.charAt(i);
			} else {
				break;
			}
		} while (true);
		strings = strs;
		BIN_DIR = Pattern.compile(strings[1], Pattern.CASE_INSENSITIVE);
	}

}
