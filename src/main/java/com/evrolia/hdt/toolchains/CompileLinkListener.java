/*
 * Handles a click on a preference page's link by showing the Toolchains page. When the page sits
 * in a workbench preference container, that container switches to the Toolchains page inside the
 * current dialog. Otherwise a new preference dialog opens on the parent's shell.
 */
package com.evrolia.hdt.toolchains;

import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferencePage;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Opens the Toolchains page: in the workbench's preference dialog that holds the page, else in a new one.
 */
class CompileLinkListener extends SelectionAdapter {
	final AbstractToolchainsPreferencePage page;
	/**
	 * Gives the shell for the new dialog, which is used only when the page has no workbench
	 * container.
	 */
	final Composite parent;

	CompileLinkListener(AbstractToolchainsPreferencePage page, Composite parent) {
		this.page = page;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (page.getContainer() instanceof IWorkbenchPreferenceContainer) {
			((IWorkbenchPreferenceContainer) page.getContainer()).openPage(ToolChainsPreferencePage.ID, null);
		} else {
			PreferencesUtil.createPreferenceDialogOn(parent.getShell(), ToolChainsPreferencePage.ID, null, null).open();
		}
	}
}
