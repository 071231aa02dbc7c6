// Stand-in for the maker's HDL library of the library mapping: a library known by its name.
package com.evrolia.hdt.shared.librarymapping;

public class Library {
	private final String libraryName;

	public Library(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getLibraryName() {
		return libraryName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Library && ((Library) obj).libraryName.equals(libraryName);
	}

	@Override
	public int hashCode() {
		return libraryName.hashCode();
	}
}
