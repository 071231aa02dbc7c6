/*
 * Boolean preference bound to one key in a given store. The constructor registers the default with
 * the store, so getValue returns it until a value is saved. Each save is flushed through
 * Util.persistPreferenceStore.
 */
package com.evrolia.hdt.toolchains;

import org.eclipse.jface.preference.IPreferenceStore;

public class BooleanPreference implements IPreference<Boolean> {
	private final String key;
	private final Boolean defaultValue;
	private final IPreferenceStore store;

	public BooleanPreference(String key, IPreferenceStore store, Boolean defaultValue) {
		this.key = key;
		this.store = store;
		this.defaultValue = defaultValue;
		// A null defaultValue throws NullPointerException here.
		store.setDefault(key, defaultValue.booleanValue());
	}

	@Override
	public Boolean getValue() {
		return store.getBoolean(key);
	}

	@Override
	public void saveValue(Boolean value) {
		// A null value throws NullPointerException when unboxed.
		store.setValue(key, value.booleanValue());
		Util.persistPreferenceStore(store);
	}

	@Override
	public Boolean getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}
}
