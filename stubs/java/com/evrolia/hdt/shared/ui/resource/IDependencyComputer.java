// Stand-in for the maker's dependency computer interface: turns a project's HDL files into a compilation plan.
package com.evrolia.hdt.shared.ui.resource;

import com.evrolia.hdt.shared.resource.CompilationPlan;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.naming.QualifiedName;

public interface IDependencyComputer {

	void setConfiguration(boolean canDeletePrimaryUnits, boolean canDeleteSecondaryUnits);

	boolean canBuildIncrementally(Set<URI> changedUris);

	CompilationPlan createCompilationPlan(IProject project, ResourceSet resourceSet, boolean includeReferencedProjects);

	CompilationPlan createIncrementalCompilationPlan(Set<URI> changedUris, Set<QualifiedName> removedUnits,
			ResourceSet resourceSet, IProject project);
}
