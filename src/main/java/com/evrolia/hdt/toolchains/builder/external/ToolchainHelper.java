package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.shared.ui.builder.IPreprocessorConfigurationAccess;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.console.MessageConsole;

/**
 * Runs the executables of a toolchain installation and checks that installation.
 */
public abstract class ToolchainHelper {
	@Inject
	protected ProcessExecutorService processExecutorService;

	/** Bound by the IDE's Verilog support where it is installed. */
	@Inject(optional = true)
	private IPreprocessorConfigurationAccess preprocessorConfigurationAccess;

	/**
	 * @return the name of the toolchain's own ini file in a project, or "" if it has none
	 */
	public abstract String getIniFileName();

	public abstract Set<String> validateVhdlInstallation(@Nullable File installDir);

	public abstract Set<String> validateVerilogInstallation(@Nullable File installDir);

	public Iterable<String> execWithConsole(File workingDirectory, MessageConsole console, IProgressMonitor monitor,
			String... command) {
		return processExecutorService.execWithConsole(workingDirectory, console, monitor, command);
	}

	/**
	 * @return the names of the expected files that the installation folder lacks
	 */
	protected Set<String> validateInstallation(File installDir, Set<String> expectedFiles) {
		Set<String> missing = new TreeSet<>();
		for (String name : expectedFiles) {
			if (!new File(installDir, name).isFile()) {
				missing.add(name);
			}
		}
		return missing;
	}

	public IFile getIFile(URI uri, IProject project) {
		return project.getFile(new Path(uri.toPlatformString(true)).removeFirstSegments(1));
	}

	@Nullable
	protected IPreprocessorConfigurationAccess getPreprocessorConfigurationAccess() {
		return preprocessorConfigurationAccess;
	}

	protected String file2Argument(IResource resource) {
		return resource.getLocation().toOSString();
	}

	protected List<String> toArgumentList(List<URI> files) {
		return files.stream().map(uri -> file2Argument(EclipseUtils.getFile(uri))).collect(Collectors.toList());
	}
}
