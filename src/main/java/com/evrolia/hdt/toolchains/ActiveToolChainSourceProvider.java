package com.evrolia.hdt.toolchains;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class ActiveToolChainSourceProvider extends AbstractSourceProvider implements IPropertyChangeListener {

	public final static String ACTIVE_TOOLCHAIN;

	private ToolChainsPreferences preferences;

	@Inject
	public ActiveToolChainSourceProvider(ToolChainsPreferences preferences) {
		ToolChainsPreferences.getPreferenceStore().addPropertyChangeListener(this);
		this.preferences = preferences;
		currentKey = getActiveKey();
	}

	@Override
	public void dispose() {
		ToolChainsPreferences.getPreferenceStore().removePropertyChangeListener(this);
	}

	String currentKey;

	@Override
	public Map<String, String> getCurrentState() {
		return ImmutableMap.of(ACTIVE_TOOLCHAIN, currentKey);
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { ACTIVE_TOOLCHAIN };
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String activeKey = getActiveKey();
		if (activeKey != null && !activeKey.equals(currentKey)) {
			currentKey = activeKey;
			Display.getDefault().asyncExec(new SourceChangeNotifier(this));
		}
	}

	void notifySourceChanged() {
		fireSourceChanged(ISources.WORKBENCH, ACTIVE_TOOLCHAIN, currentKey);
	}

	private String getActiveKey() {
		IToolchain toolchain = preferences.getActiveToolchain();
		if (toolchain == null) {
			return strings[1];
		}
		return toolchain.getKey();
	}

	private static final String[] strings;

	static {
		final String[] strs = new String[2];
		int strIndex = 0;
		String data = "V\u00ca\u00fb\u00da\u00acc\u00b1Z\u00c9\u00ff\u0095\u00e7}\u00a7A\u008b\u00e2\u009b\u00a6y\u00a0]\u00c4\u00ff\u009a\u00ba;\u00a2V\u00d1\u00ff\u0082\u00acV\u00acX\u00d5\u00ff\u0098\u00acg\u0005[\u00ca\u00f3\u008c\u00bd";
		int lIndex2 = data.length();
		int i = -1;
		int strLen = 41;
		char data2[];
		do {
			data2 = data.substring(++i, i + strLen).toCharArray();
			for (int j = 0, data2len = data2.length; j < data2len; data2[j] ^= (char) (j % 7 == 0 ? 53 : j % 7 == 1 ? 165
					: j % 7 == 2 ? 150 : j % 7 == 3 ? 244 : j % 7 == 4 ? 201 : j % 7 == 5 ? 21 : 195), j++) {
			}
			final String intern = new String(data2).intern();
			strs[strIndex++] = intern;
			i += strLen;
			if (i < lIndex2) {
				strLen = data.charAt(i);
			} else {
				break;
			}
		} while (true);
		strings = strs;
		ACTIVE_TOOLCHAIN = strings[0];
	}
}
