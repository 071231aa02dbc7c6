/*
 * Exposes one workbench source variable saying whether the external simulator is enabled, kept in
 * step with the tool chain preference store. The value is cached and read lazily from the injected
 * preferences. Any change in the store is compared against the cache; when they differ, the cache
 * is updated and a StateChangeRunnable is queued on the display thread. The listener added in the
 * constructor is removed only in dispose.
 */
package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class ExternalSimulatorStateSourceProvider extends AbstractSourceProvider
		implements IPropertyChangeListener {

	private final ToolChainsPreferences preferences;
	/**
	 * Null means not yet read, and the getter then loads it from the preferences; a non-null cache
	 * changes only through the setter or propertyChange.
	 */
	private Boolean externalSimulatorEnabled;

	/**
	 * Each character is XORed with one of seven keys chosen by its index modulo 7, and the result
	 * is interned.
	 */
	private static String decryptConstant(String encryptedString) {
		char[] chars = encryptedString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key = 215; break;
			case 1: key = 167; break;
			case 2: key = 195; break;
			case 3: key = 84; break;
			case 4: key = 198; break;
			case 5: key = 238; break;
			default: key = 16; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	  
	public final static String EXTERNAL_SIMULATOR_STATE; 
	static
	{
		EXTERNAL_SIMULATOR_STATE = decryptConstant("\u00b4\u00c8\u00aez\u00a3\u0098b\u00b8\u00cb\u00aa5\u00e8\u0086t\u00a3\u0089\u00b7;\u00a9\u0082s\u00bf\u00c6\u00aa:\u00b5\u00c0u\u00af\u00d3\u00a6&\u00a8\u008f|\u0084\u00ce\u00ae!\u00aa\u008fd\u00b8\u00d5\u0086:\u00a7\u008c|\u00b2\u00c3");
	} 

	@Inject
	public ExternalSimulatorStateSourceProvider(
			ToolChainsPreferences preferences) {
		ToolChainsPreferences.getPreferenceStore().addPropertyChangeListener(this);
		this.preferences = preferences;
	}

	/**
	 * Never returns null, because a null cache is refilled from readPreferenceEnabled, whose
	 * primitive result is boxed; the unboxing in propertyChange and the ImmutableMap.of call,
	 * which rejects null values, depend on this.
	 */
	public Boolean isExternalSimulatorEnabled() {
		if (externalSimulatorEnabled == null) {
			externalSimulatorEnabled = readPreferenceEnabled();
		}
		return externalSimulatorEnabled;
	}

	/**
	 * Passing null clears the cache, so the next read goes back to the preferences.
	 */
	public void setExternalSimulatorEnabled(Boolean externalSimulatorEnabled) {
		this.externalSimulatorEnabled = externalSimulatorEnabled;
	}

	@Override
	public void dispose() {
		ToolChainsPreferences.getPreferenceStore().removePropertyChangeListener(this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getCurrentState() {
		return ImmutableMap.of(EXTERNAL_SIMULATOR_STATE,
				isExternalSimulatorEnabled());
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { EXTERNAL_SIMULATOR_STATE };
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// only react when the preference value differs from the cached state
		boolean wasEnabled = isExternalSimulatorEnabled();
		boolean shouldBeEnabled = readPreferenceEnabled();
		if (wasEnabled != shouldBeEnabled) {
			setExternalSimulatorEnabled(readPreferenceEnabled());
			// The runnable runs later on the display thread via asyncExec, not inside this
			// listener call.
			Display.getDefault().asyncExec(new StateChangeRunnable(this));
		}
	}

	void notifySourceChanged() {
		fireSourceChanged(ISources.WORKBENCH, EXTERNAL_SIMULATOR_STATE, isExternalSimulatorEnabled());
	}

	private boolean readPreferenceEnabled() {
		return preferences.isExternalSimulatorEnabled();
	}

}
