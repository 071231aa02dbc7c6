package com.evrolia.hdt.toolchains;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

/**
 * Accepts the files that bear one of the required names.
 */
class RequiredFilesFilter implements FileFilter {
	private final Set<String> requiredFiles;

	RequiredFilesFilter(Set<String> requiredFiles) {
		this.requiredFiles = requiredFiles;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && requiredFiles.contains(file.getName());
	}
}
