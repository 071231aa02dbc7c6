package com.evrolia.hdt.toolchains.builder.external;

import com.evrolia.hdt.epl.ui.editor.StatusBarPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigureCompilersPopup extends StatusBarPopup {
	private static final String[] labels;

	private static String decryptConstant(String encryptedString) {
		char[] chars = encryptedString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key = 154; break;
			case 1: key = 238; break;
			case 2: key = 187; break;
			case 3: key = 194; break;
			case 4: key = 117; break;
			case 5: key = 103; break;
			default: key = 197; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// The packed string holds segments, each after the first prefixed by its length.
	private static int decryptSegments(String packed, int firstLength, String[] target, int index) {
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			target[index++] = decryptConstant(packed.substring(position, position + segmentLength));
			position += segmentLength;
			if (position >= packed.length()) {
				return index;
			}
			segmentLength = packed.charAt(position);
			position++;
		}
	}

	static {
		String[] decoded = new String[4];
		int count = decryptSegments("", 9, decoded, 0);
		decryptSegments("", 68, decoded, count);
		labels = decoded;
	}

	public ConfigureCompilersPopup(Shell shell) {
		super(shell, labels[3]);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl_container = new GridLayout();
		gl_container.numColumns = 3;
		container.setLayout(gl_container);
		
		Label label = new Label(container, SWT.NONE);
		label.setText(labels[2]);
		GridData gd_label = new GridData(GridData.FILL_BOTH, SWT.CENTER, true, true, 2, 1);
		gd_label.horizontalSpan = 3;
		label.setLayoutData(gd_label);
		
		Button configureButton = new Button(container, SWT.NONE);
		configureButton.setText(labels[0]);
		configureButton.addSelectionListener(new ConfigureButtonListener(this));
		configureButton.setLayoutData(new GridData(GridData.FILL_BOTH));

		Button showGlobalCompilerPropertiesPage = new Button(container, SWT.NONE);
		showGlobalCompilerPropertiesPage.setText(labels[1]);
		showGlobalCompilerPropertiesPage
				.addSelectionListener(new SecondButtonListener(this));
		showGlobalCompilerPropertiesPage.setLayoutData(new GridData(GridData.FILL_BOTH));

		return container;
	}


}
