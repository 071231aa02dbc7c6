// Stand-in for the maker's compilation plan: the commands an external compiler runs, in order.
package com.evrolia.hdt.shared.resource;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.eclipse.emf.common.util.URI;

public class CompilationPlan {
	public static final CompilationPlan EMPTY_COMPILATION_PLAN = new CompilationPlan(ImmutableList.of(),
			ImmutableList.of(), ImmutableList.of(), ImmutableList.of());

	private final List<LibraryCommand> libraryCommands;
	private final List<MappingCommand> mappingCommands;
	private final List<CompilationCommand> compilationCommands;
	private final List<DeleteCommand> deleteCommands;

	public CompilationPlan(List<LibraryCommand> libraryCommands, List<MappingCommand> mappingCommands,
			List<CompilationCommand> compilationCommands, List<DeleteCommand> deleteCommands) {
		this.libraryCommands = libraryCommands;
		this.mappingCommands = mappingCommands;
		this.compilationCommands = compilationCommands;
		this.deleteCommands = deleteCommands;
	}

	public List<LibraryCommand> getLibraryCommands() {
		return libraryCommands;
	}

	public List<MappingCommand> getMappingCommands() {
		return mappingCommands;
	}

	public List<CompilationCommand> getCompilationCommands() {
		return compilationCommands;
	}

	public List<DeleteCommand> getDeleteCommands() {
		return deleteCommands;
	}

	public Iterable<URI> getAllUris() {
		return Iterables.concat(Iterables.transform(compilationCommands, CompilationCommand::getCompilationOrder));
	}
}
