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
	private Boolean externalSimulatorEnabled;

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
		EXTERNAL_SIMULATOR_STATE = decryptConstant("");
	} 

	@Inject
	public ExternalSimulatorStateSourceProvider(
			ToolChainsPreferences preferences) {
		ToolChainsPreferences.getPreferenceStore().addPropertyChangeListener(this);
		this.preferences = preferences;
	}

	public Boolean isExternalSimulatorEnabled() {
		if (externalSimulatorEnabled == null) {
			externalSimulatorEnabled = readPreferenceEnabled();
		}
		return externalSimulatorEnabled;
	}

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
		Map currentState = ImmutableMap.of(EXTERNAL_SIMULATOR_STATE,
				isExternalSimulatorEnabled());
		return currentState;
	}

	@Override
	public String[] getProvidedSourceNames() {
		String[] sourceNames = new String[] { EXTERNAL_SIMULATOR_STATE };
		return sourceNames;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// only react when the preference value differs from the cached state
		boolean wasEnabled = isExternalSimulatorEnabled();
		boolean shouldBeEnabled = readPreferenceEnabled();
		if (wasEnabled != shouldBeEnabled) {
			setExternalSimulatorEnabled(readPreferenceEnabled());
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
