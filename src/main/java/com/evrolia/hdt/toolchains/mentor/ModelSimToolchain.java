/*
 * The ModelSim toolchain, one per injector: a vsim toolchain with ModelSim's settings and compile
 * service under the key "modelsim". It compiles and can also launch simulations.
 */
package com.evrolia.hdt.toolchains.mentor;

import com.evrolia.hdt.toolchains.vsim.ModelSimVsimLaunchConfigurationDelegate;
import com.evrolia.hdt.toolchains.vsim.VsimToolchain;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ModelSimToolchain extends VsimToolchain {
	@Inject
	private ModelSimPreferences preferences;
	@Inject
	private ModelSimCompilationService compilationService;

	@Override
	public ModelSimPreferences getPreferences() {
		return preferences;
	}

	@Override
	public ModelSimCompilationService getCompilationService() {
		return compilationService;
	}

	@Override
	public boolean supportsLaunchSimulation() {
		return true;
	}

	@Override
	public String getName() {
		return "ModelSim";
	}

	@Override
	public String getKey() {
		return "modelsim";
	}

	/**
	 * Returns the id of the ModelSim vsim launch delegate, the launch type used because this
	 * toolchain supports simulation.
	 */
	@Override
	public String getLaunchConfigurationID() {
		return ModelSimVsimLaunchConfigurationDelegate.ID;
	}
}
