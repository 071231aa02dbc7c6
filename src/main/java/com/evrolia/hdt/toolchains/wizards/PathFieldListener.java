/*
 * Revalidates the owning wizard page whenever the directory path text changes, refreshing its
 * error message and page-complete state.
 */
package com.evrolia.hdt.toolchains.wizards;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PathFieldListener implements ModifyListener {
	final ToolchainSetupWizardPage page;
	PathFieldListener(ToolchainSetupWizardPage page) {
		this.page = page;
	}
	public void modifyText(ModifyEvent event) {
		page.validate();
	}
}
