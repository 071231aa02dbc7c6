// Stand-in for the maker's VHDL EMF package: only the LibraryUnit class the builder asks for.
package com.evrolia.hdt.vhdl.vhdl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;

public final class VhdlPackage {
	public static final VhdlPackage eINSTANCE = new VhdlPackage();

	private final EClass libraryUnit = EcoreFactory.eINSTANCE.createEClass();

	private VhdlPackage() {
		libraryUnit.setName("LibraryUnit");
	}

	public EClass getLibraryUnit() {
		return libraryUnit;
	}
}
