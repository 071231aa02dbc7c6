/*
 * A FileFilter for folder listings: it accepts a directory whose whole name matches any of the
 * patterns. It rejects plain files, and it rejects everything when no patterns are given.
 */
package com.evrolia.hdt.toolchains;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the folders whose name matches one of the patterns.
 */
class DirectoryPatternFilter implements FileFilter {
	private final Pattern[] patterns;

	DirectoryPatternFilter(Pattern... patterns) {
		this.patterns = patterns;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			for (Pattern pattern : patterns) {
				if (pattern.matcher(file.getName()).matches()) {
					return true;
				}
			}
		}
		return false;
	}
}
