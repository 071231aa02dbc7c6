package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Provides a service to compile sources
 */
@NonNullByDefault
public interface ICompilationService {

	/**
	 * Clean all compiled files for the given project.
	 * 
	 * @param project
	 *            The active project.
	 * @param resourceSet
	 * @param compileDirectoryManager
	 */
	public void cleanAll(IProject project, ResourceSet resourceSet,
			ExternalCompilerCompileDirectoryManager compileDirectoryManager,
			IProgressMonitor monitor);

	/**
	 * Compile all files of the given project.
	 * 
	 * @param resourceSet
	 * @param compileDirectoryManager
	 */
	public CompilationReport compileAll(IProject project,
			ResourceSet resourceSet,
			ExternalCompilerCompileDirectoryManager compileDirectoryManager,
			IProgressMonitor monitor);

	/**
	 * Compile a set of given files of the project.
	 * 
	 * @param project
	 *            The project owning the files.
	 * @param resourceSet
	 * @param compileDirectoryManager
	 * @param updatedResources
	 *            The uris of all resources to compile.
	 */
	public CompilationReport compileIncremental(IProject project,
			ResourceSet resourceSet,
			ExternalCompilerCompileDirectoryManager compileDirectoryManager,
			Set<URI> updatedResources, Set<QualifiedName> changedEObjects,
			IProgressMonitor monitor);

	/**
	 * Validates the installation of the compiler.
	 * 
	 * @param executable
	 *            The executable to test.
	 * @return A list of errors. Should be empty if installation is correct.
	 */
	public Set<String> validateInstallation(@Nullable File executable);

	/**
	 * Returns if this CompilationService can compile resources for this
	 * project.
	 * 
	 * @param project
	 *            The project of witch the resources need to be compiled.
	 * @return true if it can compile.
	 */
	public boolean canCompile(IProject project);

	/**
	 * Returns the name of the compiler.
	 * 
	 * @return The compiler name.
	 */
	public String getCompilerName();
}
