/*
 * Looks up the compilation service of the tool chain currently chosen in the preferences; Guice
 * binds this interface to the nested default implementation unless another binding is given.
 */
package com.evrolia.hdt.toolchains.builder.external;

import com.google.inject.ImplementedBy;
import com.google.inject.Inject;
import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.IToolchain;
import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import org.eclipse.core.resources.IProject;

@ImplementedBy(ICompilationServiceProvider.CompilationServiceProvider.class)
@NonNullByDefault
public interface ICompilationServiceProvider {

	class CompilationServiceProvider implements ICompilationServiceProvider {

		@Inject
		private ToolChainsPreferences toolChainsPreferences;

		@Override
		public @Nullable ICompilationService getCompilationService(IProject project) {
			// The choice comes only from the whichCompilerEnabled preference, and the project
			// argument is not consulted; a name with no registered tool chain yields null rather
			// than an exception.
			String whichCompilerEnabled = toolChainsPreferences.whichCompilerEnabled.getValue();
			ToolchainsActivator activator = ToolchainsActivator.getInstance();
			IToolchain toolChain = activator.getToolChain(whichCompilerEnabled);
			if(toolChain == null) {
				return null;
			}
			return toolChain.getCompilationService();
		}
	}

	public @Nullable ICompilationService getCompilationService(IProject project);
}
