/*
 * Builds the -work and file arguments for vcom and vlog. The injected RivieraPreferences object is
 * returned as the VsimPreferences the parent helper reads, and its vlog argument string is split
 * into words here.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.toolchains.aldec.RivieraPreferences;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;

/**
 * Aldec's tools: those of the Riviera-PRO installation, which keep their library mapping without an ini file.
 */
public class AldecVcomHelper extends AbstractVcomHelper {
	@Inject
	private RivieraPreferences preferences;

	@Override
	public VsimPreferences getVsimPreferences() {
		return preferences;
	}

	@Override
	public String getIniFileName() {
		// An empty name is returned rather than null.
		return "";
	}

	@Override
	public List<String> getVcomArguments(IProject project, Library library, List<String> currentArguments) {
		// The library is selected with -work ahead of the caller's arguments: for library work and
		// arguments [-quiet] the list is [-work, work, -quiet].
		List<String> arguments = Lists.newArrayList("-work", library.getLibraryName());
		arguments.addAll(currentArguments);
		return arguments;
	}

	@Override
	public List<String> getVlogArguments(IProject project, Library library, List<URI> files) {
		List<String> arguments = Lists.newArrayList("-work", library.getLibraryName());
		// The preference's vlog string is split into separate arguments and placed after -work and
		// before the file list.
		arguments.addAll(VsimPreferences.split(preferences.argumentsVlog.getValue()));
		arguments.addAll(toArgumentList(files));
		return arguments;
	}

	@Override
	protected String getVerilogVersionArgument(String version) {
		// Only the exact string SystemVerilog2012 selects -sv; any other version, including null,
		// falls back to -v2k5.
		return "SystemVerilog2012".equals(version) ? "-sv" : "-v2k5";
	}
}
