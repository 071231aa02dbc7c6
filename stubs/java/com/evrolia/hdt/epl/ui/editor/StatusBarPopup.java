// Stand-in for the maker's small popup shown near the status bar: a JFace popup with a title.
package com.evrolia.hdt.epl.ui.editor;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class StatusBarPopup extends PopupDialog {

	public StatusBarPopup(Shell shell, String title) {
		super(shell, SWT.RESIZE | SWT.ON_TOP, true, false, false, false, false, title, null);
	}
}
