/*
 * Typed access for reading and saving one preference stored under its key.
 */
package com.evrolia.hdt.toolchains;

public interface IPreference<E> {

	E getValue();
	
	void saveValue(E newValue);
	
	E getDefaultValue();

	String getKey();

}
