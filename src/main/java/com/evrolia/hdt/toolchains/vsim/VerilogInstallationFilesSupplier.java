/*
 * Function0 returning an immutable set of the vlib, vmap and vlog executable names, each passed
 * through Util.addExecutableExtension, as the files a Verilog compile needs in the installation
 * folder.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.Util;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.eclipse.xtext.xbase.lib.Functions.Function0;

/**
 * The executables a Verilog compile needs in the installation folder.
 */
class VerilogInstallationFilesSupplier implements Function0<Set<String>> {
	@Override
	public Set<String> apply() {
		return ImmutableSet.of(Util.addExecutableExtension(AbstractVcomHelper.VLIB_EXE),
				Util.addExecutableExtension(AbstractVcomHelper.VMAP_EXE), Util.addExecutableExtension(AbstractVcomHelper.VLOG_EXE));
	}
}
