/*
 * Base for preference initializers that write to the plug-in's shared preference store, taken from
 * the ToolchainsActivator singleton. Each save sets the value and then flushes the store at once.
 * Subclasses supply a key prefix.
 */
package com.evrolia.hdt.toolchains;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

public abstract class AbstractPreferences extends AbstractPreferenceInitializer {
	protected static final Logger logger = Logger.getLogger(AbstractPreferences.class);

	protected abstract String getPrefix();


	public static IPreferenceStore getPreferenceStore() {
		return ToolchainsActivator.getInstance().getPreferenceStore();
	}

	/**
	 * The value must not be null, because unboxing a null Boolean throws NullPointerException.
	 */
	protected void save(String key, Boolean value) {
		IPreferenceStore preferenceStore = getPreferenceStore();
		preferenceStore.setValue(key, value.booleanValue());
		persist(preferenceStore);
	}

	protected static void persist(IPreferenceStore store) {
		// Stores that cannot be persisted keep the change only in memory.
		if (store instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				// A failed flush is only logged at debug level, and the value set in memory stays
				// in place.
				logger.debug(e.getMessage(), e);
			}
		}
	}

	public static void save(String key, String value) {
		IPreferenceStore preferenceStore = getPreferenceStore();
		// Null is written as an empty string, which also avoids passing null to the store.
		if (value == null) {
			value = "";
		}
		preferenceStore.setValue(key, value);
		persist(preferenceStore);
	}

	public static void persist() {
		persist(getPreferenceStore());
	}

}
