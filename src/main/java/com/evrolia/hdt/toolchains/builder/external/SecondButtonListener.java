/*
 * The popup's second button. It closes the popup, then opens a new preference dialog with no
 * parent shell on the Toolchains page, where the compiler used on save is chosen.
 */
package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferencePage;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the Toolchains preferences, where the compiler used on save is chosen.
 */
class SecondButtonListener extends SelectionAdapter {
	final ConfigureCompilersPopup popup;

	SecondButtonListener(ConfigureCompilersPopup popup) {
		this.popup = popup;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The popup closes first, so it is gone before the preference dialog's open call blocks.
		popup.close();
		PreferencesUtil.createPreferenceDialogOn(null, ToolChainsPreferencePage.ID, null, null).open();
	}
}
