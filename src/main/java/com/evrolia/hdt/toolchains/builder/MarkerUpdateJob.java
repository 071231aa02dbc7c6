package com.evrolia.hdt.toolchains.builder;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.evrolia.hdt.shared.utils.InputStreams;
import com.evrolia.hdt.toolchains.builder.external.CompilationReport;
import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.AbstractLineTracker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.xtext.diagnostics.Severity;

/**
 * Job responsible for updating the markers for all source files inside a user's project.
 */
class MarkerUpdateJob extends WorkspaceJob {
    private final IProject iProject;
    private final CompilationReport compilationReport;
    private final Set<URI> deletedResources;
    final ExternalCompilerBuilderParticipant participant;

    MarkerUpdateJob( ExternalCompilerBuilderParticipant participant, String name, IProject fileProject,
			CompilationReport compilationReport,
			Set<URI> deletedResources) {
        super( name );
        this.participant = participant;
        iProject = fileProject;
		this.compilationReport = compilationReport;
		this.deletedResources = deletedResources;
    }

    @Override
    public IStatus runInWorkspace( @Nullable IProgressMonitor monitor ) {
		clearMarkers(iProject);
		
		// Clear Markers for all compiled files
		boolean verbose = ExternalCompilerCompileDirectoryManager.verbose ;
		Iterator<IFile> compiledFiles = compilationReport.getCompiledFiles().iterator();
		while (compiledFiles.hasNext()) {
			clearMarkers(compiledFiles.next());
		}
    	
		// Clear Markers for all deleted files
		Iterator<URI> deletedFiles = deletedResources.iterator();
		while (deletedFiles.hasNext()) {
            clearMarkers( EclipseUtils.getFile( deletedFiles.next() ) );
        }
		
		// Add Markers for compiled Files
		Multimap<IResource, ExternalMarker> markers = compilationReport.getMarkers();
		AbstractLineTracker tracker = new DefaultLineTracker();
		Iterator<IResource> resources = markers.keySet().iterator();
		while (resources.hasNext()) {
			IResource iResource = resources.next();
			if (iResource.exists()){
				try {
					Map<Severity, Integer> map = ImmutableMap.of(Severity.ERROR, IMarker.SEVERITY_ERROR, Severity.WARNING, IMarker.SEVERITY_WARNING);
					
					Iterator<ExternalMarker> externalMarkers = markers.get(iResource).iterator();
					for (boolean firstMarker = verbose; firstMarker || externalMarkers.hasNext(); firstMarker = false) {
						ExternalMarker externalMarker = externalMarkers.next();
						IMarker marker = iResource.createMarker( markerStrings[12] );
						marker.setAttribute(markerStrings[7], map.get(externalMarker.getSeverity()));
						int line = externalMarker.getLine();
						marker.setAttribute( markerStrings[3], line );
						String errorLocation = markerStrings[9]+line+" "+iResource.getFullPath().toString();
						marker.setAttribute( markerStrings[6], errorLocation);
						setMarkerOffsets(iResource,externalMarker,marker,tracker);
						String message = externalMarker.getMessage();
						if (!externalMarker.getCode().isEmpty()) {
							message += markerStrings[2] + externalMarker.getCode();
						}
						marker.setAttribute( markerStrings[1], message );
						marker.setAttribute(markerStrings[11], externalMarker.getCode());
						
					}
				} catch ( CoreException e ) {
					ExternalCompilerBuilderParticipant.logger.error( markerStrings[8], e );
				}
			}
		}
        return Status.OK_STATUS;
    }

	private void setMarkerOffsets(IResource iResource, ExternalMarker externalMarker, IMarker marker,
								  AbstractLineTracker tracker) throws CoreException {
		// If no marker offsets can be set, don't add them.
		if(!(iResource instanceof IFile)){return;}
		try {
			InputStream contents = ((IFile) iResource).getContents();
			String contentsString = InputStreams.toStringAndCloseIO(contents);
			tracker.set(contentsString);
			IRegion lineInformation = tracker.getLineInformation(externalMarker.getLine());
			marker.setAttribute(markerStrings[4], lineInformation.getOffset()-1);
			marker.setAttribute(markerStrings[0], lineInformation.getOffset()-1);
		} catch (IOException e) {
			return;
		} catch (CoreException e) {
			return;
		} catch (BadLocationException e) {
			ExternalCompilerBuilderParticipant.logger.error(markerStrings[5], e);
		}
	}

	private static final String[] markerStrings;

	// decodes the two packed strings
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "\u00dby\u0099\u00f7\u001f\u00dc\u00ca\u0007\u00d5t\u008b\u00f6;\u00d5\u00cb\u0003\u0098<\u00d8\n\u00d4x\u0096\u00e0\u0014\u00c7\u00c3\u00dat\u008a\t\u00dby\u0099\u00f7\t\u00c6\u00cf\u00cae\u001e\u00f5p\u008a\u00ee?\u00c0\u008e\u00d4x\u0096\u00e0z\u00db\u00dd\u0098~\u008d\u00f1z\u00dd\u00c8\u0098e\u0090\u00e0z\u00d4\u00c7\u00d4t\b\u00d4~\u009b\u00e4.\u00db\u00c1\u00d6\b\u00cbt\u008e\u00e0(\u00db\u00da\u00c1\"\u00fb~\u008d\u00e9>\u0092\u00c0\u00d7e\u00d8\u00e6(\u00d7\u00cf\u00cct\u00d8\u00e4z\u00d1\u00c1\u00d5a\u0091\u00e9?\u00c0\u008e\u00d5p\u008a\u00ee?\u00c0\u0005\u00d4x\u0096\u00e0z$\u00fb~\u008d\u00e9>\u0092\u00c0\u00d7e\u00d8\u00e66\u00d7\u00cf\u00ca1\u008c\u00ed?\u0092\u00cd\u00d7|\u0088\u00ec6\u00d7\u00dc\u0098|\u0099\u00f71\u00d7\u00dc\u00cb";
		int packedLength = "\u00dby\u0099\u00f7\u001f\u00dc\u00ca\u0007\u00d5t\u008b\u00f6;\u00d5\u00cb\u0003\u0098<\u00d8\n\u00d4x\u0096\u00e0\u0014\u00c7\u00c3\u00dat\u008a\t\u00dby\u0099\u00f7\t\u00c6\u00cf\u00cae\u001e\u00f5p\u008a\u00ee?\u00c0\u008e\u00d4x\u0096\u00e0z\u00db\u00dd\u0098~\u008d\u00f1z\u00dd\u00c8\u0098e\u0090\u00e0z\u00d4\u00c7\u00d4t\b\u00d4~\u009b\u00e4.\u00db\u00c1\u00d6\b\u00cbt\u008e\u00e0(\u00db\u00da\u00c1\"\u00fb~\u008d\u00e9>\u0092\u00c0\u00d7e\u00d8\u00e6(\u00d7\u00cf\u00cct\u00d8\u00e4z\u00d1\u00c1\u00d5a\u0091\u00e9?\u00c0\u008e\u00d5p\u008a\u00ee?\u00c0\u0005\u00d4x\u0096\u00e0z$\u00fb~\u008d\u00e9>\u0092\u00c0\u00d7e\u00d8\u00e66\u00d7\u00cf\u00ca1\u008c\u00ed?\u0092\u00cd\u00d7|\u0088\u00ec6\u00d7\u00dc\u0098|\u0099\u00f71\u00d7\u00dc\u00cb"
		        .length();
		char partLength = '\u0007';
		int offset = -1;
		boolean lastPacked = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 184;
						break;
					case 1:
						key = 17;
						break;
					case 2:
						key = 248;
						break;
					case 3:
						key = 133;
						break;
					case 4:
						key = 90;
						break;
					case 5:
						key = 178;
						break;
					default:
						key = 174;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
			} else if (!lastPacked) {
				packed = "\u00db~\u009c\u00e01\u00db~\u0095\u00ab?\u00c4\u00dc\u00d7}\u0091\u00e4t\u00da\u00ca\u00cc?\u008c\u00ea5\u00de\u00cd\u00d0p\u0091\u00eb)\u009c\u00cb\u00c0e\u009d\u00f74\u00d3\u00c2\u00fb~\u0095\u00f53\u00de\u00cb\u00ca\\\u0099\u00f71\u00d7\u00dc";
				packedLength = "\u00db~\u009c\u00e01\u00db~\u0095\u00ab?\u00c4\u00dc\u00d7}\u0091\u00e4t\u00da\u00ca\u00cc?\u008c\u00ea5\u00de\u00cd\u00d0p\u0091\u00eb)\u009c\u00cb\u00c0e\u009d\u00f74\u00d3\u00c2\u00fb~\u0095\u00f53\u00de\u00cb\u00ca\\\u0099\u00f71\u00d7\u00dc"
				        .length();
				partLength = '\u0004';
				offset = -1;
				lastPacked = true;
			} else {
				break;
			}
		}
		markerStrings = decoded;
	}

	private void clearMarkers(IResource iFile) {
		try {
			if (iFile == null) {return;}
			if (!iFile.isAccessible()){return;}
			iFile.deleteMarkers(markerStrings[12], false, IResource.DEPTH_ZERO); 
		} catch (CoreException e) {
			ExternalCompilerBuilderParticipant.logger.error(markerStrings[10], e);
		}
	}

}
