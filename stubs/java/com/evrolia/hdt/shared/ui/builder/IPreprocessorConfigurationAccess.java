// Stand-in for the maker's Verilog preprocessor configuration access (include paths of a project).
package com.evrolia.hdt.shared.ui.builder;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface IPreprocessorConfigurationAccess {

	interface Configuration {
		List<String> getIncludePaths();
	}

	Configuration getConfiguration(IProject project);

	Iterable<IResource> getResources(List<String> paths);
}
