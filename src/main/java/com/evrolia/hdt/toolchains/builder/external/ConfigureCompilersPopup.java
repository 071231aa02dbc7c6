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
		int count = decryptSegments("\u00d9\u0081\u00d5\u00a4\u001c\u0000\u00b0\u00e8\u008b\u000e\u00ca\u009c\u00de\u00a4\u0010\u0015\u00a0\u00f4\u008d\u00de\u00b1[I\u00eb", 9, decoded, 0);
		decryptSegments("\u00db\u00ce\u00f6\u00ad\u0011\u0002\u00a9\u00c9\u0087\u00d6\u00e2\u0003\u0004\u00aa\u00f7\u00ce\u00cc\u00a3\u0006G\u00a3\u00f5\u009b\u00d5\u00a6U\b\u00ab\u00ba\u009a\u00d3\u00ab\u0006G\u00a6\u00f5\u0083\u00cb\u00b7\u0001\u0002\u00b7\u00b4\u00ce\u00f8\u00ad\u0018\u0017\u00ac\u00f6\u008b\u009b\u00ad\u001bG\u00b6\u00fb\u0098\u00de\u00e2\u0002\u000e\u00b1\u00f2\u00ce\u00d2\u00b6J\u0013\u00d9\u0081\u00d5\u00a4\u001c\u0000\u00b0\u00e8\u008b\u009b\u00a1\u001a\n\u00b5\u00f3\u0082\u00de\u00b0\u0006", 68, decoded, count);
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
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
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
