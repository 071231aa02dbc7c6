/*
 * Wraps the active-toolchain provider's notifySourceChanged call, so the notice can be handed to
 * code that takes a Runnable.
 */
package com.evrolia.hdt.toolchains;

class SourceChangeNotifier implements Runnable {
	final ActiveToolChainSourceProvider provider;

	SourceChangeNotifier(ActiveToolChainSourceProvider provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		provider.notifySourceChanged();
	}
}
