/*
 * Compilation service that reuses the vsim compile flow of VSimCompilationService, supplying the
 * injected AldecVcomHelper, MessageParsers.ALDEC for reading tool output, and a fixed compiler
 * name string.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.builder.external.MessageParser;
import com.evrolia.hdt.toolchains.builder.external.MessageParsers;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AldecCompilationService extends VSimCompilationService {
	@Inject
	private AldecVcomHelper vcomHelper;

	@Override
	protected AbstractVcomHelper getVcomHelper() {
		return vcomHelper;
	}

	@Override
	protected MessageParser[] getMessageParsers() {
		return new MessageParser[] { MessageParsers.ALDEC };
	}

	@Override
	public String getCompilerName() {
		return "Riviera-PRO";
	}
}
