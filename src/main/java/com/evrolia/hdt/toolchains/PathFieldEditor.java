package com.evrolia.hdt.toolchains;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A folder field whose value is checked by the page's toolchain instead of as a plain existing folder.
 */
class PathFieldEditor extends DirectoryFieldEditor {
	private final AbstractToolchainsPreferencePage page;

	PathFieldEditor(AbstractToolchainsPreferencePage page, String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		this.page = page;
	}

	@Override
	protected boolean checkState() {
		return page.checkPath();
	}
}
