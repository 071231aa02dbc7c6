/*
 * ModelSim's vsim settings, kept under keys that begin with "modelsim.".
 */
package com.evrolia.hdt.toolchains.mentor;

public class ModelSimPreferences extends VsimPreferences {
	@Override
	protected String getPrefix() {
		return "modelsim.";
	}
}
