/*
 * A string setting kept in a preference store under a fixed key. The constructor registers the
 * default in the store, so getValue returns the default until a value is saved. Each save persists
 * the whole store at once.
 */
package com.evrolia.hdt.toolchains;

import org.eclipse.jface.preference.IPreferenceStore;

public class StringPreference implements IPreference<String> {
	private final String key;
	private final String defaultValue;
	private final IPreferenceStore store;

	public StringPreference(String key, IPreferenceStore store, String defaultValue) {
		this.key = key;
		this.store = store;
		this.defaultValue = defaultValue;
		store.setDefault(key, defaultValue);
	}

	@Override
	public String getValue() {
		return store.getString(key);
	}

	@Override
	public void saveValue(String value) {
		store.setValue(key, value);
		Util.persistPreferenceStore(store);
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}
}
