/*
 * The Riviera-PRO toolchain, one per injector: a vsim toolchain with Riviera's settings and
 * Aldec's compile service. It compiles and checks designs but offers no simulation launch.
 */
package com.evrolia.hdt.toolchains.aldec;

import com.evrolia.hdt.toolchains.vsim.AldecCompilationService;
import com.evrolia.hdt.toolchains.vsim.VsimToolchain;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class RivieraToolchain extends VsimToolchain {
	@Inject
	private RivieraPreferences preferences;
	@Inject
	private AldecCompilationService compilationService;

	@Override
	public RivieraPreferences getPreferences() {
		return preferences;
	}

	@Override
	public AldecCompilationService getCompilationService() {
		return compilationService;
	}

	@Override
	public boolean supportsLaunchSimulation() {
		return false;
	}

	@Override
	public String getName() {
		return "Riviera-PRO";
	}

	@Override
	public String getKey() {
		return "riviera";
	}

	/**
	 * Returns null because this toolchain has no launch configuration of its own, in line with
	 * supportsLaunchSimulation returning false.
	 */
	@Override
	public String getLaunchConfigurationID() {
		return null;
	}
}
