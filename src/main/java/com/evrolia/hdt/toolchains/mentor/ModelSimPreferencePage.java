/*
 * The ModelSim form of the shared vsim preference page. It reads and writes the settings of the
 * injected ModelSim toolchain.
 */
package com.evrolia.hdt.toolchains.mentor;

import com.evrolia.hdt.toolchains.vsim.VSimPreferencePage;
import com.google.inject.Inject;

public class ModelSimPreferencePage extends VSimPreferencePage {
	@Inject
	private ModelSimToolchain toolchain;

	@Override
	protected ModelSimToolchain getToolchain() {
		return toolchain;
	}

	@Override
	protected VsimPreferences getPreferences() {
		return toolchain.getPreferences();
	}
}
