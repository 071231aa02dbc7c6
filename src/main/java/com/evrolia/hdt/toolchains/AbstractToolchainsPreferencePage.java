package com.evrolia.hdt.toolchains;

import com.google.inject.Inject;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.xtext.ui.editor.preferences.AbstractPreferencePage;

public abstract class AbstractToolchainsPreferencePage extends AbstractPreferencePage {
	private static final Logger logger = Logger.getLogger(AbstractToolchainsPreferencePage.class);
	protected DirectoryFieldEditor pathEditor;

	@Inject
	ToolChainsPreferences preferences;

	protected abstract IToolchain getToolchain();

	@Override
	protected void createFieldEditors() {
		IToolchain toolchain = getToolchain();
		if (toolchain == null) {
			logger.error(strings[0], new Throwable());
			return;
		}
		IPreference<String> pathPreference = toolchain.getPathPreference();
		String name = toolchain.getName();
		pathEditor = new PathFieldEditor(this, pathPreference.getKey(), name + strings[1], getFieldEditorParent());
		pathEditor.getTextControl(getFieldEditorParent()).addModifyListener(new PathModifyListener(this));
		addField(pathEditor);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control result = super.createContents(parent);
		addCompileLink(parent);
		return result;
	}

	private void addCompileLink(Composite parent) {
		if (getToolchain() != null && getToolchain().supportsSaveTimeCompile()) {
			Link link = new Link(parent, SWT.NONE);
			String message = strings[2];
			link.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
			link.setText(message);
			link.addSelectionListener(new CompileLinkListener(this, parent));
		}
	}

	@Override
	protected void performDefaults() {
		if (pathEditor != null) {
			pathEditor.setStringValue(getToolchain().discoverPath());
		}
	}

	final boolean checkPath() {
		String errMsg = getToolchain().validatePath(Util.performStringSubstitution(pathEditor.getStringValue()));
		setErrorMessage(errMsg);
		setValid(errMsg == null);
		return isValid();
	}

	private static final String[] strings;

	static {
		final String[] strs = new String[3];
		int strIndex = 0;
		String data = "\u00c2\u008c3\u008b66\n\u00ef\u008br\u00967y\u0015\u00e9\u0097\u0015\u00ac\u008a}\u008c-8\n\u00e0\u0082g\u009667F\u00ea\u008c\u007f\u009b<+\\?\u00cf\u008b|\u0090*<F\u00f8\u008bv\u00df:6\u000b\u00fc\u008a\u007f\u009a+y\u0013\u00ff\u0086w\u00df67F\u00ff\u0082e\u009ay6\b\u00ac\u0097{\u009aye\u0007\u00b2\u00b7|\u00905:\u000e\u00ed\u008a}\u008cev\u0007\u00b2\u00c3c\u009e><H";
		int lIndex2 = data.length();
		int i = -1;
		int strLen = 16;
		char data2[];
		do {
			data2 = data.substring(++i, i + strLen).toCharArray();
			for (int j = 0, data2len = data2.length; j < data2len; data2[j] ^= (char) (j % 7 == 0 ? 140 : j % 7 == 1 ? 227
					: j % 7 == 2 ? 19 : j % 7 == 3 ? 255 : j % 7 == 4 ? 89 : j % 7 == 5 ? 89 : 102), j++) {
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
	}
}
