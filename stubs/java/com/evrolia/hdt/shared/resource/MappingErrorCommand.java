// Stand-in for the maker's compilation plan command: a library mapping that could not be made.
package com.evrolia.hdt.shared.resource;

import com.evrolia.hdt.shared.librarymapping.Library;

import org.eclipse.core.resources.IProject;

public class MappingErrorCommand extends MappingCommand {
	private final String message;

	public MappingErrorCommand(IProject project, Library library, String message) {
		super(project, library);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
