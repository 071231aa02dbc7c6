package com.evrolia.hdt.toolchains;

import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

/**
 * Makes the classes that plugin.xml names in the {@code Factory:class} form through the plug-in's injector.
 */
public class ToolchainsExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory {
	@Override
	protected Bundle getBundle() {
		return ToolchainsActivator.getInstance().getBundle();
	}

	@Override
	protected Injector getInjector() {
		return ToolchainsActivator.getInstance().getInjector();
	}
}
