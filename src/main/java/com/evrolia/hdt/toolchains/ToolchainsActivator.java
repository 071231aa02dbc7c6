/*
 * The plug-in object. Constructing it records it as the static instance, and it owns a Guice
 * injector whose one binding maps the Xtext language-name constant to the plug-in id. The
 * toolchain list is built from that injector on first use and kept, and getToolChain searches it
 * by key.
 */
package com.evrolia.hdt.toolchains;

import com.evrolia.hdt.toolchains.aldec.RivieraToolchain;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;

import java.util.List;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.Constants;

/**
 * The plug-in: its injector and the toolchains it offers; its preference store is the platform's.
 */
public class ToolchainsActivator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.evrolia.hdt.toolchains";

	private static ToolchainsActivator instance;

	private final Injector injector = Guice.createInjector(binder -> binder.bind(String.class)
			.annotatedWith(Names.named(Constants.LANGUAGE_NAME)).toInstance(PLUGIN_ID));
	private List<IToolchain> toolChains;

	public ToolchainsActivator() {
		instance = this;
	}

	public static ToolchainsActivator getInstance() {
		return instance;
	}

	public Injector getInjector() {
		return injector;
	}

	public synchronized List<IToolchain> getToolChains() {
		// Synchronized, so callers racing on first use all get the one list. Its order is
		// disabled, ModelSim, then Riviera-PRO.
		if (toolChains == null) {
			toolChains = ImmutableList.of(injector.getInstance(DisabledToolchain.class),
					injector.getInstance(ModelSimToolchain.class), injector.getInstance(RivieraToolchain.class));
		}
		return toolChains;
	}

	public IToolchain getToolChain(String key) {
		for (IToolchain toolchain : getToolChains()) {
			if (toolchain.getKey().equals(key)) {
				return toolchain;
			}
		}
		// Returns null when no toolchain has the key, for example when a stored key is unknown.
		return null;
	}
}
