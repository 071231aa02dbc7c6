// Stand-in for the maker's dependency computer. The real one analyses the HDL design units; this plain
// stand-in plans the project's HDL files into library "work" in path order (VHDL-2008, Verilog-2001,
// SystemVerilog by extension), and an incremental plan compiles the changed files and deletes removed units.
package com.evrolia.hdt.shared.ui.resource;

import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.resource.CompilationCommand;
import com.evrolia.hdt.shared.resource.CompilationPlan;
import com.evrolia.hdt.shared.resource.DeleteCommand;
import com.evrolia.hdt.shared.resource.HdlVersion;
import com.evrolia.hdt.shared.resource.LibraryCommand;
import com.evrolia.hdt.shared.resource.MappingCommand;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.naming.QualifiedName;

public class HdtDependencyComputer implements IDependencyComputer {
	static final Library WORK = new Library("work");
	private boolean canDeletePrimaryUnits;
	private boolean canDeleteSecondaryUnits;

	@Override
	public void setConfiguration(boolean canDeletePrimaryUnits, boolean canDeleteSecondaryUnits) {
		this.canDeletePrimaryUnits = canDeletePrimaryUnits;
		this.canDeleteSecondaryUnits = canDeleteSecondaryUnits;
	}

	@Override
	public boolean canBuildIncrementally(Set<URI> changedUris) {
		return changedUris.stream().allMatch(uri -> versionOf(uri.fileExtension()) != null);
	}

	@Override
	public CompilationPlan createCompilationPlan(IProject project, ResourceSet resourceSet, boolean includeReferencedProjects) {
		List<URI> uris = new ArrayList<>();
		collect(project, uris);
		return plan(uris, ImmutableList.of(new LibraryCommand(WORK)), ImmutableList.of(new MappingCommand(project, WORK)),
				ImmutableList.of());
	}

	@Override
	public CompilationPlan createIncrementalCompilationPlan(Set<URI> changedUris, Set<QualifiedName> removedUnits,
			ResourceSet resourceSet, IProject project) {
		List<DeleteCommand> deletes = new ArrayList<>();
		for (QualifiedName unit : removedUnits) {
			if (unit.getSegmentCount() == 2 ? canDeletePrimaryUnits : canDeleteSecondaryUnits) {
				deletes.add(new DeleteCommand(unit));
			}
		}
		List<URI> uris = new ArrayList<>(changedUris);
		uris.removeIf(uri -> !EclipseUtils.getFile(uri).exists());
		if (uris.isEmpty() && deletes.isEmpty()) {
			return CompilationPlan.EMPTY_COMPILATION_PLAN;
		}
		return plan(uris, ImmutableList.of(), ImmutableList.of(), deletes);
	}

	private CompilationPlan plan(Collection<URI> uris, List<LibraryCommand> libraries, List<MappingCommand> mappings,
			List<DeleteCommand> deletes) {
		Map<HdlVersion, List<URI>> byVersion = new TreeMap<>();
		for (URI uri : Ordering.usingToString().sortedCopy(uris)) {
			byVersion.computeIfAbsent(versionOf(uri.fileExtension()), version -> new ArrayList<>()).add(uri);
		}
		List<CompilationCommand> commands = new ArrayList<>();
		byVersion.forEach((version, order) -> commands.add(new CompilationCommand(WORK, order, version)));
		return new CompilationPlan(libraries, mappings, commands, deletes);
	}

	private static void collect(IContainer container, List<URI> uris) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IContainer) {
					collect((IContainer) member, uris);
				} else if (member instanceof IFile && versionOf(member.getFileExtension()) != null) {
					uris.add(URI.createPlatformResourceURI(member.getFullPath().toString(), true));
				}
			}
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HdlVersion versionOf(String extension) {
		switch (extension == null ? "" : extension.toLowerCase()) {
		case "vhd":
		case "vhdl":
			return HdlVersion.VHDL_2008;
		case "v":
			return HdlVersion.VERILOG_2001;
		case "sv":
			return HdlVersion.SYSTEMVERILOG_2012;
		default:
			return null;
		}
	}
}
