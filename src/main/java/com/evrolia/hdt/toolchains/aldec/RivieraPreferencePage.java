/*
 * The Riviera-PRO form of the shared vsim preference page. It reads and writes the settings of the
 * injected Riviera toolchain.
 */
package com.evrolia.hdt.toolchains.aldec;

import com.evrolia.hdt.toolchains.mentor.VsimPreferences;
import com.evrolia.hdt.toolchains.vsim.VSimPreferencePage;
import com.google.inject.Inject;

public class RivieraPreferencePage extends VSimPreferencePage {
	@Inject
	private RivieraToolchain toolchain;

	@Override
	protected RivieraToolchain getToolchain() {
		return toolchain;
	}

	@Override
	protected VsimPreferences getPreferences() {
		return toolchain.getPreferences();
	}
}
