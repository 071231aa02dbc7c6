// Stand-in for the maker's compilation plan command: compile files, in order, into a library.
package com.evrolia.hdt.shared.resource;

import com.evrolia.hdt.shared.librarymapping.Library;

import java.util.List;

import org.eclipse.emf.common.util.URI;

public class CompilationCommand {
	private final Library library;
	private final List<URI> compilationOrder;
	private final HdlVersion version;

	public CompilationCommand(Library library, List<URI> compilationOrder, HdlVersion version) {
		this.library = library;
		this.compilationOrder = compilationOrder;
		this.version = version;
	}

	public Library getLibrary() {
		return library;
	}

	public List<URI> getCompilationOrder() {
		return compilationOrder;
	}

	public HdlVersion getVersion() {
		return version;
	}
}
