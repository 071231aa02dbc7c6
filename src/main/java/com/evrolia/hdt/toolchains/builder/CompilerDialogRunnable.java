/*
 * A Runnable that opens the configure-compilers popup over the display's active shell, so that a
 * caller can hand the work to the UI thread.
 */
package com.evrolia.hdt.toolchains.builder;

import com.evrolia.hdt.toolchains.builder.external.ConfigureCompilersPopup;

import org.eclipse.swt.widgets.Display;

/**
 * Offers the configure-compilers popup, on the UI thread.
 */
class CompilerDialogRunnable implements Runnable {
	final ExternalCompilerBuilderParticipant participant;

	CompilerDialogRunnable(ExternalCompilerBuilderParticipant participant) {
		this.participant = participant;
	}

	@Override
	public void run() {
		new ConfigureCompilersPopup(Display.getDefault().getActiveShell()).open();
	}
}
