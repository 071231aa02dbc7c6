/*
 * Base of the per-tool vsim settings. Each subclass gives only a key prefix, and the constructor
 * makes six preferences in the shared store with keys such as "modelsim.path" or
 * "riviera.vcomArguments". The getters read through these preferences, and split turns a saved
 * option string into command-line arguments.
 */
package com.evrolia.hdt.toolchains.mentor;

import com.evrolia.hdt.toolchains.AbstractPreferences;
import com.evrolia.hdt.toolchains.BooleanPreference;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.StringPreference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The settings of a vsim-based toolchain: its installation folder, the options of its tools and how it
 * launches a simulation.
 */
public abstract class VsimPreferences extends AbstractPreferences {
	public final IPreference<String> pathPreference;
	public final IPreference<String> argumentsVcom;
	public final IPreference<String> argumentsVlog;
	public final IPreference<String> argumentsVsim;
	public final IPreference<Boolean> elaborateTopLevel;
	public final IPreference<Boolean> runInGui;

	/**
	 * getPrefix and the default-option methods are called here, before any subclass field is set,
	 * so an override must not rely on subclass state. The subclasses shown return constants.
	 */
	protected VsimPreferences() {
		IPreferenceStore store = getPreferenceStore();
		pathPreference = new StringPreference(getPrefix() + "path", store, "");
		argumentsVcom = new StringPreference(getPrefix() + "vcomArguments", store, getDefaultVcomOptions());
		argumentsVlog = new StringPreference(getPrefix() + "vlogArguments", store, getDefaultVlogOptions());
		argumentsVsim = new StringPreference(getPrefix() + "vsimArguments", store, getDefaultVsimOptions());
		elaborateTopLevel = new BooleanPreference(getPrefix() + "elaborateTopLevel", store, true);
		runInGui = new BooleanPreference(getPrefix() + "runInGui", store, false);
	}

	@Override
	public void initializeDefaultPreferences() {
		// Persists the store in which the constructor's preferences registered their defaults.
		persist(getPreferenceStore());
	}

	public String getExternalCompilerPath() {
		return pathPreference.getValue();
	}

	public boolean isElaborateTopLevel() {
		return elaborateTopLevel.getValue();
	}

	public String getDefaultVcomOptions() {
		return "-quiet";
	}

	public String getDefaultVlogOptions() {
		return "-quiet";
	}

	public String getDefaultVsimOptions() {
		return "";
	}

	/**
	 * @return the options of a command line, split at white space
	 */
	public static List<String> split(String arguments) {
		// Null, empty or blank input gives an empty list. Other input is trimmed and split at runs
		// of white space, so "  -quiet  -93 " gives [-quiet, -93]. Quoted options that contain
		// spaces are split as well, and the list returned has a fixed size.
		if (arguments == null || arguments.trim().isEmpty()) {
			return Collections.emptyList();
		}
		return Arrays.asList(arguments.trim().split("\\s+"));
	}
}
