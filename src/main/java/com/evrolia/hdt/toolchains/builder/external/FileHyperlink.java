/*
 * A console hyperlink to a position in a file. Activating it opens the file's editor at the line,
 * and any CoreException is logged.
 */
package com.evrolia.hdt.toolchains.builder.external;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.ide.IDE;

/**
 * A console link that opens a file in its editor at a line.
 */
class FileHyperlink implements IHyperlink {
	private static final Logger logger = Logger.getLogger(FileHyperlink.class);
	final IFile file;
	final int line;

	FileHyperlink(IFile file, int line) {
		this.file = file;
		this.line = line;
	}

	@Override
	public void linkActivated() {
		try {
			// A temporary text marker carries the line, because openEditor goes to a marker's
			// position. It is deleted right after opening, so no marker is left on the file.
			IMarker marker = file.createMarker(IMarker.TEXT);
			marker.setAttribute(IMarker.LINE_NUMBER, line);
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker);
			marker.delete();
		} catch (CoreException e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void linkEntered() {
		// nothing to show
	}

	@Override
	public void linkExited() {
		// nothing to hide
	}
}
