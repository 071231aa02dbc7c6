package com.evrolia.hdt.toolchains.simulation;

import com.evrolia.hdt.toolchains.builder.external.ICompilationService;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * A launch of a simulator on a design of a project.
 */
public abstract class AbstractSimulationLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	/**
	 * @return the compilation service of the toolchain that compiles what is launched
	 */
	protected abstract ICompilationService getCompileService();

	/**
	 * @return the project the launch configuration is mapped to
	 */
	protected IProject getProject(ILaunchConfiguration configuration) throws CoreException {
		return configuration.getMappedResources()[0].getProject();
	}
}
