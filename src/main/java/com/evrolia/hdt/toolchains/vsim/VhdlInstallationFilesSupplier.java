/*
 * Function0 returning an immutable set of the vlib, vmap, vcom and vdel executable names, each
 * with the platform's executable extension added by Util, as the files a VHDL compile needs in the
 * installation folder.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.Util;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.eclipse.xtext.xbase.lib.Functions.Function0;

/**
 * The executables a VHDL compile needs in the installation folder.
 */
class VhdlInstallationFilesSupplier implements Function0<Set<String>> {
	@Override
	public Set<String> apply() {
		return ImmutableSet.of(Util.addExecutableExtension(AbstractVcomHelper.VLIB_EXE),
				Util.addExecutableExtension(AbstractVcomHelper.VMAP_EXE), Util.addExecutableExtension(AbstractVcomHelper.VCOM_EXE),
				Util.addExecutableExtension(AbstractVcomHelper.VDEL_EXE));
	}
}
