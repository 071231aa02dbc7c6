// Stand-in for the maker's compilation plan command: delete a design unit (library.unit[.architecture]).
package com.evrolia.hdt.shared.resource;

import org.eclipse.xtext.naming.QualifiedName;

public class DeleteCommand {
	private final QualifiedName designUnitName;

	public DeleteCommand(QualifiedName designUnitName) {
		this.designUnitName = designUnitName;
	}

	public QualifiedName getDesignUnitName() {
		return designUnitName;
	}
}
