/*
 * ModelSim's compile service, one per injector. It runs the shared vsim compile flow with the
 * ModelSim vcom helper and reads tool output only in the ModelSim message form.
 */
package com.evrolia.hdt.toolchains.mentor;

import com.evrolia.hdt.shared.resource.Language;
import com.evrolia.hdt.toolchains.builder.external.MessageParser;
import com.evrolia.hdt.toolchains.builder.external.MessageParsers;
import com.evrolia.hdt.toolchains.vsim.AbstractVcomHelper;
import com.evrolia.hdt.toolchains.vsim.ModelSimVcomHelper;
import com.evrolia.hdt.toolchains.vsim.VSimCompilationService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class ModelSimCompilationService extends VSimCompilationService {
	@Inject
	private ModelSimVcomHelper vcomHelper;

	@Override
	protected AbstractVcomHelper getVcomHelper() {
		return vcomHelper;
	}

	@Override
	protected MessageParser[] getMessageParsers() {
		return new MessageParser[] { MessageParsers.MODELSIM };
	}

	@Override
	public String getCompilerName() {
		return "ModelSim";
	}

	/** vlog takes one file at a time. */
	@Override
	protected boolean canCompileParallel(Language language) {
		// Only VHDL compiles in parallel. Verilog and any other language compile one file at a
		// time.
		return language == Language.Vhdl;
	}

	/** Makes the compile folder's modelsim.ini, which vmap and vcom then use. */
	@Override
	protected void createIniFile(File compileDir, IProgressMonitor monitor) {
		// initVMap writes its output to the console that findConsole returns, and it runs once for
		// the compile folder before any compilation there.
		vcomHelper.initVMap(findConsole(), compileDir, monitor);
	}
}
