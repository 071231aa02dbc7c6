package com.evrolia.hdt.toolchains.wizards;

import com.evrolia.hdt.toolchains.builder.external.MessageParser;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ToolchainSetupWizardPage extends WizardPage {
	private static final Logger LOG = Logger.getLogger(ToolchainSetupWizardPage.class);

	protected abstract String getMessage(String path);
	protected abstract String getDefault();
	private DirectoryFieldEditor pathEditor;
	public static boolean validating;
	private static final String[] STRINGS;

	static {
		// The strings are stored as length-prefixed, XOR-masked chunks in one packed literal
		String packed = "Y\nU\u00eb\u009a\u00d6\u001bD\u000b~\u00ee\u008b\u0014d\u000bI\u00f3\u0098\u00d2\u0016L\u0011S\u00e8\u0097\u009e\u001cB\t^\u00e2\u008b\u0084";
		String[] strings = new String[2];
		int count = 0;
		int length = '\f';
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] ^= mask(i);
			}
			strings[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				break;
			}
			length = packed.charAt(offset);
			offset++;
		}
		STRINGS = strings;
	}
	
	public ToolchainSetupWizardPage(String pageName) {
		super(pageName);
		
	}
	
	public ToolchainSetupWizardPage(String pageName, String title, ImageDescriptor descriptor) {
		super(pageName, title, descriptor);
	}

	public void createControl(Composite parent) {
		boolean flag = validating;
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		container.setLayoutData(gd);
		container.setFont(parent.getFont());
		createPathEditor(container);
		setControl(container);
		validate();
		setMessage(getMessage());
		if(flag)  MessageParser.usageCount++;
	}
	

	final void validate() {
		boolean flag = validating;
		if (getPath().isEmpty()) {
			setErrorMessage(getMessage(""));
			setPageComplete(false);
			return;
		}
		String message = getMessage(getPath());
		if (message != null) {
			setErrorMessage(message);
			setPageComplete(false);
			if(!flag) return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	/**
	 * Create the directory path editor
	 */
	private void createPathEditor(Composite parent) {
		Composite tb = new Composite(parent, SWT.NONE);
		tb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tb.setLayout(layout);
		pathEditor = new DirectoryFieldEditor(STRINGS[0], STRINGS[1], tb);
		pathEditor.setStringValue(getDefault());
		pathEditor.getTextControl(tb).addModifyListener(new PathFieldListener(this));
		tb.moveAbove(null);
	}
	public String getPath() {
		return pathEditor.getStringValue();
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 45;
		case 1:
			return 101;
		case 2:
			return 58;
		case 3:
			return 135;
		case 4:
			return 249;
		case 5:
			return 190;
		default:
			return 122;
		}
	}
}
