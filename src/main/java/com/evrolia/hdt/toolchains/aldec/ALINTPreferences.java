package com.evrolia.hdt.toolchains.aldec;

import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

/**
 * The settings of ALINT runs through Aldec's vsim.
 */
public class ALINTPreferences extends VsimPreferences {
	@Override
	protected String getPrefix() {
		return "alint.";
	}
}
