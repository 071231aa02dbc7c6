/*
 * Tests the handler that toggles the external compiler and the two source providers that menus use
 * to follow the active compiler. The toggle is checked through the saved preferences and the jobs
 * it schedules. Each source provider is checked through the states it announces to a listener
 * while the enabled-compiler preference changes, with the UI event loop running until a state
 * arrives.
 */
package com.evrolia.hdt.toolchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.shared.ui.builder.CleanBuildJob;
import com.evrolia.hdt.toolchains.builder.ToggleExternalCompilerHandler;
import com.evrolia.hdt.toolchains.builder.external.ExternalSimulatorStateSourceProvider;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISourceProviderListener;
import org.junit.jupiter.api.Test;

/**
 * The toggle command and the menu state sources that follow the active compiler.
 */
class ToggleAndSourcesTest {

	@Test
	void toggleDisablesTheCompilerAndReEnablesItOnlyWhenAvailable() throws Exception {
		ToolChainsPreferences preferences = TestPlugin.activate("modelsim");
		ToggleExternalCompilerHandler handler = TestPlugin.get(ToggleExternalCompilerHandler.class);
		// The first toggle turns modelsim off, records it as the disabled compiler and schedules a
		// clean build.
		List<Job> jobs = TestPlugin.jobsScheduledBy(() -> handler.execute(new ExecutionEvent()));
		assertEquals(DisabledToolchain.KEY, preferences.whichCompilerEnabled.getValue());
		assertEquals("modelsim", preferences.whichCompilerDisabled.getValue());
		assertTrue(jobs.stream().anyMatch(CleanBuildJob.class::isInstance));

		// without a licence ModelSim is not available, so it stays disabled
		handler.execute(new ExecutionEvent());
		assertEquals(DisabledToolchain.KEY, preferences.whichCompilerEnabled.getValue());
	}

	/** @return the states a source provider announces when the active compiler changes to the key */
	List<Map<?, ?>> statesWhileActivating(AbstractSourceProvider provider, String key) {
		// A copy-on-write list lets the wait loop read the states while the callbacks add to them.
		List<Map<?, ?>> states = new CopyOnWriteArrayList<>();
		ISourceProviderListener listener = new ISourceProviderListener() {
			@Override
			public void sourceChanged(int priority, String name, Object value) {
				// A single-variable change is stored as a one-entry map, so both callback forms
				// compare alike.
				states.add(Map.of(name, value));
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void sourceChanged(int priority, Map values) {
				// A multi-variable change is stored as the map the provider passes.
				states.add(values);
			}
		};
		provider.addSourceProviderListener(listener);
		// Saving the preference is what should make the provider announce a new state.
		TestPlugin.get(ToolChainsPreferences.class).whichCompilerEnabled.saveValue(key);
		// Waits at most ten seconds; if nothing is announced, the returned list is empty and the
		// caller's assertion fails.
		TestPlugin.dispatchUntil(() -> !states.isEmpty());
		// The listener is removed before returning, so later preference changes in other tests are
		// not recorded in this list.
		provider.removeSourceProviderListener(listener);
		provider.dispose();
		return states;
	}

	@Test
	void activeToolchainSourceFollowsTheActiveCompiler() {
		TestPlugin.activate(DisabledToolchain.KEY);
		ActiveToolChainSourceProvider provider = TestPlugin.get(ActiveToolChainSourceProvider.class);
		// getCurrentState reports the active key under the ACTIVE_TOOLCHAIN variable.
		assertEquals(Map.of(ActiveToolChainSourceProvider.ACTIVE_TOOLCHAIN, DisabledToolchain.KEY), provider.getCurrentState());
		// Switching to riviera must produce exactly one announcement carrying the new key.
		assertEquals(List.of(Map.of(ActiveToolChainSourceProvider.ACTIVE_TOOLCHAIN, "riviera")),
				statesWhileActivating(provider, "riviera"));
	}

	@Test
	void externalSimulatorSourceFollowsTheActiveCompiler() {
		TestPlugin.activate("riviera");
		ExternalSimulatorStateSourceProvider provider = TestPlugin.get(ExternalSimulatorStateSourceProvider.class);
		// With riviera active the provider reports false; switching to modelsim must announce true
		// exactly once.
		assertEquals(false, provider.isExternalSimulatorEnabled());
		String name = ExternalSimulatorStateSourceProvider.EXTERNAL_SIMULATOR_STATE;
		assertEquals(List.of(Map.of(name, true)), statesWhileActivating(provider, "modelsim"));
	}
}
