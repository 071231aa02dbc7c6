/*
 * Base toolchain for vsim-style installations. It discovers a default tool folder through
 * VsimCompilerFinder, checks a chosen folder by asking the compilation service which required
 * files it lacks, and reports availability from the saved path after variable substitution.
 * Subclasses supply the preferences and the compilation service.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.AbstractToolchain;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.Util;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

import java.io.File;
import java.util.Set;

/**
 * A toolchain of vsim-based tools (vlib, vmap, vcom, vlog, vdel, vsim) in one installation folder.
 */
public abstract class VsimToolchain extends AbstractToolchain {

	public abstract VsimPreferences getPreferences();

	@Override
	public abstract VSimCompilationService getCompilationService();

	@Override
	public String discoverPath() {
		File location = VsimCompilerFinder.getDefaultVComLocation();
		// When no installation is found, an empty path is returned rather than null.
		return location == null ? "" : location.getPath();
	}

	@Override
	public String validatePath(String path) {
		// An empty or null path counts as valid (no message), so a cleared field is not flagged as
		// an error.
		if (path == null || path.isEmpty()) {
			return null;
		}
		File folder = new File(path);
		if (!folder.isDirectory()) {
			return "The folder " + path + " does not exist";
		}
		// The compilation service returns the names of the files the folder lacks; for a folder
		// holding none of the VHDL tools, the message lists all four names, joined with ", ".
		Set<String> missing = getCompilationService().validateInstallation(folder);
		return missing.isEmpty() ? null : "The folder " + path + " lacks " + String.join(", ", missing);
	}

	@Override
	public boolean supportsSaveTimeCompile() {
		return true;
	}

	@Override
	public IPreference<String> getPathPreference() {
		return getPreferences().pathPreference;
	}

	@Override
	protected boolean isAvailableBasedOnSettings() {
		String path = Util.performStringSubstitution(getPreferences().getExternalCompilerPath());
		// An empty substituted path is rejected here even though validatePath accepts it, so an
		// unset path never makes the toolchain available.
		return !path.isEmpty() && validatePath(path) == null;
	}
}
