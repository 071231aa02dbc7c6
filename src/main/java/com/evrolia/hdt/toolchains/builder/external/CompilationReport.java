package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.collect.Multimap;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Represents the result of a external compiler run. Stores the compiled files
 * and the markers produced by the run.
 */
public class CompilationReport {
	private final Set<IFile> compiledFiles;
	private final Multimap<IResource, ExternalMarker> markers;

	public CompilationReport(Set<IFile> compiledFiles, Multimap<IResource, ExternalMarker> markers) {
		this.compiledFiles = compiledFiles;
		this.markers = markers;
	}

	public Multimap<IResource, ExternalMarker> getMarkers() {
		return markers;
	}

	public Set<IFile> getCompiledFiles() {
		return compiledFiles;
	}
}
