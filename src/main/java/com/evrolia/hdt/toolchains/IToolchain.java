package com.evrolia.hdt.toolchains;

import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.builder.external.ICompilationService;

public interface IToolchain {

	/**
	 * @return default path if possible
	 */
	public String discoverPath();

	/**
	 * @param pathStr
	 * @return error message or null
	 */
	public String validatePath(String pathStr);

	public boolean supportsSaveTimeCompile();

	/**
	 * @return true if launch configurations can use this toolchain to run a
	 *         simulator
	 */
	public boolean supportsLaunchSimulation();

	public String getName();

	public String getKey();

	public @Nullable
	ICompilationService getCompilationService();

	public String getLaunchConfigurationID();

	public boolean isAvailable();

	public IPreference<String> getPathPreference();

}
