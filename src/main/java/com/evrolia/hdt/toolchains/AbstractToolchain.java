/*
 * Base toolchain that counts as available only when the licence check through the injected
 * tweaking service and the subclass's settings check both pass. Elaboration support follows
 * simulation support unless a subclass overrides it.
 */
package com.evrolia.hdt.toolchains;

import com.google.inject.Inject;
import com.evrolia.hdt.shared.ui.tweaking.ITweakingService;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItems;

public abstract class AbstractToolchain implements IToolchain {

	/**
	 * This must be injected before isAvailable is called; otherwise the licence check throws
	 * NullPointerException.
	 */
	@Inject
	ITweakingService tweakingService;

	@Override
	public final boolean isAvailable() {
		// The settings check runs only after the licence check passes.
		if (isLicenseAvailable() && isAvailableBasedOnSettings()) {
			return true;
		}
		return false;
	}

	// defaults to the simulation support; subclasses may override this
	public boolean supportsLaunchElaboration() {
		return supportsLaunchSimulation();
	}

	protected boolean isLicenseAvailable() {
		return tweakingService.check(TweakingItems.externalCompiler);
	}

	protected abstract boolean isAvailableBasedOnSettings();
}
