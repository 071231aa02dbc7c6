/*
 * Stream listener that appends each chunk of text a stream monitor reports to the StringBuffer it
 * was given. It also keeps the launch delegate in a package-visible field for code in the same
 * package.
 */
package com.evrolia.hdt.toolchains.vsim;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Collects what a launched process writes to its standard output.
 */
class StdoutCollector implements IStreamListener {
	final AlintVsimLaunchConfigurationDelegate delegate;
	private final StringBuffer output;

	StdoutCollector(AlintVsimLaunchConfigurationDelegate delegate, StringBuffer output) {
		this.delegate = delegate;
		this.output = output;
	}

	@Override
	public void streamAppended(String text, IStreamMonitor monitor) {
		output.append(text);
	}
}
