package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.AbstractToolchain;
import com.evrolia.hdt.toolchains.AbstractToolchainsPreferencePage;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;

public abstract class VSimPreferencePage extends AbstractToolchainsPreferencePage {

	protected StringFieldEditor vcomField;
	protected StringFieldEditor vlogField;
	protected StringFieldEditor vsimField;
	
	protected BooleanFieldEditor elaborateTopLevelField;
	protected BooleanFieldEditor runInGuiField;
	
	@Override
	public void init(IWorkbench workbench) {
		super.init(workbench);
		setPreferenceStore(VsimPreferences.getPreferenceStore());
	}
	
	@Override
	protected abstract AbstractToolchain getToolchain();
    
	protected abstract VsimPreferences getPreferences();
	
	@Override
	protected void createFieldEditors() {
		super.createFieldEditors();
		if (isUserConfigurableParametersAllowed()) {
			vcomField = new StringFieldEditor(
					getPreferences().argumentsVcom.getKey(),
					labels[2], getFieldEditorParent());
			addField(vcomField);
			vlogField = new StringFieldEditor(
					getPreferences().argumentsVlog.getKey(),
					labels[3], getFieldEditorParent());
			addField(vlogField);
			if (getToolchain().supportsLaunchElaboration()) {
				vsimField = new StringFieldEditor(
						getPreferences().argumentsVsim.getKey(),
						labels[4], getFieldEditorParent());
				addField(vsimField);
			}
			if (getToolchain().supportsLaunchSimulation()) {
				elaborateTopLevelField = new BooleanFieldEditor(
						getPreferences().elaborateTopLevel.getKey(),
						labels[0], getFieldEditorParent());
				addField(elaborateTopLevelField);		
				runInGuiField = new BooleanFieldEditor(
						getPreferences().runInGui.getKey(),
						labels[1], getFieldEditorParent());
				addField(runInGuiField);
			}
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		pathEditor.setStringValue(getToolchain().discoverPath());
		if (isUserConfigurableParametersAllowed()) {
			vcomField.setStringValue(getPreferences().getDefaultVcomOptions());
			vlogField.setStringValue(getPreferences().getDefaultVlogOptions());
			if (vsimField != null) {
				vsimField.setStringValue(getPreferences().getDefaultVsimOptions());
			}
		}
	}

	protected boolean isUserConfigurableParametersAllowed() {
		return true;
	}
	
	private static final String[] labels;
	
	// Decodes the encoded string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "\u00f5z\bFH\u0082\u0086\u00c4sIPO\u0095\u00c7\u00c4y\u0019\tK\u0095\u0091\u00d5zI@B\u0083\u008e\u00d7xIQI\u0099\u0093\u0090y\u0007\u0004K\u0091\u0092\u00deu\u0001MI\u0097\u001c\u00e2c\u0007\u0004S\u0098\u0082\u0090e\u0000IR\u009c\u0086\u00c4y\u001b\u0004N\u009e\u00c7\u00d9b\u001a\u0004`\u00a5\u00ae";
		int encodedLength = "\u00f5z\bFH\u0082\u0086\u00c4sIPO\u0095\u00c7\u00c4y\u0019\tK\u0095\u0091\u00d5zI@B\u0083\u008e\u00d7xIQI\u0099\u0093\u0090y\u0007\u0004K\u0091\u0092\u00deu\u0001MI\u0097\u001c\u00e2c\u0007\u0004S\u0098\u0082\u0090e\u0000IR\u009c\u0086\u00c4y\u001b\u0004N\u009e\u00c7\u00d9b\u001a\u0004`\u00a5\u00ae"
				.length();
		char segmentLength = '0';
		int offset = -1;
		decoding: while (true) {
			offset++;
			String segment = encoded.substring(offset, offset + segmentLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (currentPhase) {
							case 0:
								decoded[count++] = value;
								if ((offset += segmentLength) < encodedLength) {
									segmentLength = encoded.charAt(offset);
									break;
								}
								labels = decoded;
								break decoding;
							default:
								decoded[count++] = value;
								if ((offset += segmentLength) < encodedLength) {
									segmentLength = encoded.charAt(offset);
									continue decoding;
								}
								encoded = "\u00c6u\u0006I\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e\u0012\u00c6z\u0006C\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e\u0012\u00c6e\u0000I\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e";
								encodedLength = "\u00c6u\u0006I\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e\u0012\u00c6z\u0006C\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e\u0012\u00c6e\u0000I\u0007\u0093\u0088\u00dd{\bJC\u00d0\u008b\u00d9x\f\u001e"
										.length();
								segmentLength = '\u0012';
								offset = -1;
								break;
							}
							offset++;
							segment = encoded.substring(offset, offset + segmentLength);
							phase = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					char[] target = buffer;
					int position = index;
					while (true) {
						char current = target[position];
						int key;
						switch (index % 7) {
						case 0:
							key = 176;
							break;
						case 1:
							key = 22;
							break;
						case 2:
							key = 105;
							break;
						case 3:
							key = 36;
							break;
						case 4:
							key = 39;
							break;
						case 5:
							key = 240;
							break;
						default:
							key = 231;
							break;
						}
						target[position] = (char) (current ^ key);
						index++;
						if (limit != 0) {
							checkEnd = 1;
							break;
						}
						target = buffer;
						position = limit;
					}
				}
			}
		}
	}
}
