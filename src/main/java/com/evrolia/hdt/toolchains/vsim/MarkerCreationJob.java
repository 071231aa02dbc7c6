package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;
import com.evrolia.hdt.toolchains.builder.external.MessageParsers;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class MarkerCreationJob extends WorkspaceJob { 

		final AlintVsimLaunchConfigurationDelegate delegate;
		private final IProject topLevelProject;
		private final List<ExternalMarker> markers;
		private static final String[] STRINGS;

		static {
			// The strings are stored as length-prefixed, XOR-masked chunks in two packed literals
			String[] strings = new String[10];
			int count = 0;
			count = unpack("3\u000f\u00adh\u00f1\u00b3:9\n,\u0003\u00b5h\u00cd\u00af#\"\u000f\u00a9\b,\u0005\u00b8l\u00f7\u00b3!.&#\u0005\u00b6#\u00e6\u00ac</\u0006\u00b2l\u00ad\u00b2*4D\u00afb\u00ec\u00b6-(\u000b\u00b2c\u00f0\u00f4/,\u0003\u00b5y\u00ce\u00bb<+\u000f\u00a9\u0005,\u0003\u00b5h\u00a3\u0003`G\u00fb\"\u0003\u0005\u00aea\u00e7\u00fa /\u001e\u00fbn\u00f1\u00bf/4\u000f\u00fby\u00eb\u00bfn\u0001&\u0092C\u00d7\u00fa#!\u0018\u00b0h\u00f1\u00a9\u0007-\u000f\u00a8~\u00e2\u00bd+", '\b', strings, count);
			unpack("#\u0005\u00bfh\u00047\u0005\u00a9f", '\u0004', strings, count);
			STRINGS = strings;
		}
		
		MarkerCreationJob(AlintVsimLaunchConfigurationDelegate delegate, String name, IProject topLevelProject,
				List<ExternalMarker> markers) {
			super(name);
			this.delegate = delegate;
			this.topLevelProject = topLevelProject;
			this.markers = markers;
		}
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			try {
				topLevelProject.deleteMarkers(STRINGS[3], true, IResource.DEPTH_INFINITE);

				for (ExternalMarker marker : markers) {
					IFile file = MessageParsers.cachedFindFileInWorkspace(marker.getFileLocation(),
								delegate.getWorkingDirectory(null, topLevelProject));
					
					if(file == null) {
						file = MessageParsers.cachedFindFileInWorkspace(marker.getFileLocation(), new File(delegate.getWorkingDirectory(null, topLevelProject), STRINGS[9]));
						if(file == null) 
							continue;
					}
					
					IMarker ideMarker = file.createMarker(STRINGS[3]);
					ideMarker.setAttribute(STRINGS[0], delegate.toMarkerSeverity(marker.getSeverity()));
					ideMarker.setAttribute(STRINGS[1], marker.getLine());
					ideMarker.setAttribute(STRINGS[2], STRINGS[4] + marker.getLine() + " " + file.getFullPath());
		
					String message = marker.getMessage();
					if(!marker.getCode().isEmpty()) {
						message += STRINGS[5] + marker.getCode();
					}
					ideMarker.setAttribute(STRINGS[7], message);
					ideMarker.setAttribute(STRINGS[8], marker.getCode());
				}
			} catch(CoreException exception) {
				AlintVsimLaunchConfigurationDelegate.LOG.error(STRINGS[6], exception);
			}
			
			return Status.OK_STATUS;
		}

		private static int unpack(String packed, char firstLength, String[] target, int count) {
			int length = firstLength;
			int offset = 0;
			while (true) {
				char[] chars = packed.substring(offset, offset + length).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					chars[i] ^= mask(i);
				}
				target[count++] = new String(chars).intern();
				offset += length;
				if (offset >= packed.length()) {
					return count;
				}
				length = packed.charAt(offset);
				offset++;
			}
		}

		private static int mask(int index) {
			switch (index % 7) {
			case 0:
				return 64;
			case 1:
				return 106;
			case 2:
				return 219;
			case 3:
				return 13;
			case 4:
				return 131;
			case 5:
				return 218;
			default:
				return 78;
			}
		}
}
