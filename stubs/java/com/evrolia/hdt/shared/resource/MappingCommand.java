// Stand-in for the maker's compilation plan command: map a library of a project.
package com.evrolia.hdt.shared.resource;

import com.evrolia.hdt.shared.librarymapping.Library;

import org.eclipse.core.resources.IProject;

public class MappingCommand {
	private final IProject project;
	private final Library library;

	public MappingCommand(IProject project, Library library) {
		this.project = project;
		this.library = library;
	}

	public IProject getProject() {
		return project;
	}

	public Library getLibrary() {
		return library;
	}
}
