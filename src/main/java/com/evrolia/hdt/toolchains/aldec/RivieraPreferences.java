/*
 * Riviera's vsim settings, kept under keys that begin with "riviera.".
 */
package com.evrolia.hdt.toolchains.aldec;

import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

public class RivieraPreferences extends VsimPreferences {
	@Override
	protected String getPrefix() {
		return "riviera.";
	}
}
