// Stand-in for the maker's compilation plan command: create a library.
package com.evrolia.hdt.shared.resource;

import com.evrolia.hdt.shared.librarymapping.Library;

public class LibraryCommand {
	private final Library library;

	public LibraryCommand(Library library) {
		this.library = library;
	}

	public Library getLibrary() {
		return library;
	}
}
