package com.evrolia.hdt.toolchains.vsim;

/**
 * Collects what a launched process writes to its error output.
 */
class StderrCollector extends StdoutCollector {
	StderrCollector(AlintVsimLaunchConfigurationDelegate delegate, StringBuffer output) {
		super(delegate, output);
	}
}
