/*
 * Rechecks the page's path on each change to the field's text, so the page's valid state follows
 * every edit.
 */
package com.evrolia.hdt.toolchains;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PathModifyListener implements ModifyListener {
	final AbstractToolchainsPreferencePage page;

	PathModifyListener(AbstractToolchainsPreferencePage page) {
		this.page = page;
	}

	@Override
	public void modifyText(ModifyEvent event) {
		page.checkPath();
	}
}
