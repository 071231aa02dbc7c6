/*
 * Carries two final strings, error output and standard output, together as one immutable value.
 */
package com.evrolia.hdt.toolchains.builder.external;

public class ProcessExecutorResult {
	public final String errOutput;
	public final String stdOutput;

	public final static ProcessExecutorResult EMPTY_RESULT = new ProcessExecutorResult("","");

	/**
	 * Error output comes first and standard output second, so swapped arguments would mix up the
	 * two streams.
	 */
	public ProcessExecutorResult(String errOutput, String stdOutput) {
		this.errOutput = errOutput;
		this.stdOutput = stdOutput;
	}
}
