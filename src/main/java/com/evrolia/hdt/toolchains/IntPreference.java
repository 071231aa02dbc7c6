/*
 * Integer preference bound to one key. It does not register a default; if the store has no entry
 * for the key, the constructor writes the default and persists it at once.
 */
package com.evrolia.hdt.toolchains;

import org.eclipse.jface.preference.IPreferenceStore;

public class IntPreference implements IPreference<Integer> {
	private final String key;
	private final Integer defaultValue;
	private final IPreferenceStore store;

	public IntPreference(String key, IPreferenceStore store, Integer defaultValue) {
		this.key = key;
		this.store = store;
		this.defaultValue = defaultValue;
		// An existing entry is kept, so building a second instance with another default does not
		// overwrite a stored value.
		if (!store.contains(key)) {
			saveValue(defaultValue);
		}
	}

	@Override
	public Integer getValue() {
		// If the store has no entry for the key, this falls back to the field's default.
		if (store.contains(key)) {
			return store.getInt(key);
		} else {
			return defaultValue;
		}
	}

	@Override
	public void saveValue(Integer value) {
		// A null value throws NullPointerException when unboxed.
		store.setValue(key, value.intValue());
		Util.persistPreferenceStore(store);
	}

	@Override
	public Integer getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}
}
