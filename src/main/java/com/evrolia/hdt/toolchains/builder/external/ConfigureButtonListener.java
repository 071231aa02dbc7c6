/*
 * Click handler of the configure-compilers popup. It runs ModelSim discovery, saves the result as
 * ModelSim's path, makes ModelSim the enabled compiler and closes the popup.
 */
package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.google.inject.Injector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes the ModelSim installation that was found the compiler used on save.
 */
class ConfigureButtonListener extends SelectionAdapter {
	final ConfigureCompilersPopup popup;

	ConfigureButtonListener(ConfigureCompilersPopup popup) {
		this.popup = popup;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Injector injector = ToolchainsActivator.getInstance().getInjector();
		ModelSimToolchain toolchain = injector.getInstance(ModelSimToolchain.class);
		// The path is saved before the compiler is switched, so anything that reacts to the switch
		// finds ModelSim's path already stored. The discovered value is saved as found, without
		// validation.
		toolchain.getPathPreference().saveValue(toolchain.discoverPath());
		injector.getInstance(ToolChainsPreferences.class).whichCompilerEnabled.saveValue(toolchain.getKey());
		popup.close();
	}
}
