package com.evrolia.hdt.toolchains;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

public class Util {

	public static String addExecutableExtension(String executable) {
		return System.getProperty("os.name").startsWith("Windows") ? executable + ".exe" : executable;
	}

	/**
	 * @return the value with its variables such as ${env_var:HOME} replaced, where the platform's variables
	 *         are at hand
	 */
	public static String performStringSubstitution(String value) {
		if (value == null || VariablesPlugin.getDefault() == null) {
			return value;
		}
		try {
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
		} catch (CoreException e) {
			return value;
		}
	}

	public static void persistPreferenceStore(IPreferenceStore store) {
		AbstractPreferences.persist(store);
	}
}
