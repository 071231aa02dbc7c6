/*
 * Wraps the simulator-state provider's notifySourceChanged call, so the notice can be passed
 * wherever a Runnable is expected.
 */
package com.evrolia.hdt.toolchains.builder.external;

class StateChangeRunnable implements Runnable {
	final ExternalSimulatorStateSourceProvider provider;

	StateChangeRunnable(ExternalSimulatorStateSourceProvider provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		provider.notifySourceChanged();
	}
}
