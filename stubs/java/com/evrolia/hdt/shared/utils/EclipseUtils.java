// Stand-in for the maker's workspace helpers, answered by the host workspace stand-in (host.Workspace).
package com.evrolia.hdt.shared.utils;

import host.Workspace;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

public class EclipseUtils {

	/** @return the workspace file of a platform resource or file URI, or null */
	public static IFile getFile(URI uri) {
		if (uri.isPlatformResource()) {
			return Workspace.getFile(new Path(uri.toPlatformString(true)));
		}
		return uri.isFile() ? Workspace.getFileForLocation(new File(uri.toFileString())) : null;
	}

	public static IProject getProject(URI uri) {
		IFile file = getFile(uri);
		return file == null ? null : file.getProject();
	}

	public static boolean hasCircularProjectReferences(IProject project) throws CoreException {
		return reaches(project, project, new HashSet<>());
	}

	private static boolean reaches(IProject from, IProject target, Set<IProject> visited) throws CoreException {
		for (IProject referenced : from.getReferencedProjects()) {
			if (referenced.equals(target) || visited.add(referenced) && reaches(referenced, target, visited)) {
				return true;
			}
		}
		return false;
	}
}
