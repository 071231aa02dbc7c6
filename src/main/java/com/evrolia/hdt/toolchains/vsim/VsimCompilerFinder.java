package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.CompilerFinder;
import com.evrolia.hdt.toolchains.Util;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the folder of an installed vcom.
 */
public class VsimCompilerFinder extends CompilerFinder {
	private static final Pattern INSTALLATION = Pattern.compile("modelsim.*|questasim.*|riviera.*|aldec.*|mentor.*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * @return the folder of the vcom on the PATH, else of the first in the tools' default installation folders
	 */
	@Nullable
	public static File getDefaultVComLocation() {
		String vcom = Util.addExecutableExtension(AbstractVcomHelper.VCOM_EXE);
		File onPath = findOnPath(ImmutableSet.of(vcom));
		if (onPath != null) {
			return onPath;
		}
		for (String root : getDefaultRoots()) {
			for (File installation : findDirectories(new File(root), INSTALLATION)) {
				for (File binaries : findDirectories(installation, BIN_DIR)) {
					if (new File(binaries, vcom).isFile()) {
						return binaries;
					}
				}
			}
		}
		return null;
	}

	private static List<String> getDefaultRoots() {
		return ImmutableList.of("C:\\", "/opt", "/usr/local", System.getProperty("user.home"));
	}
}
