// Stand-in for the maker's base class of the HDL builder participants: the IDE's Xtext builder calls
// build(context, monitor) for each project build; the participants it made are kept for the clean build.
package com.evrolia.hdt.shared.ui.builder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.resource.IResourceDescription.Delta;

public abstract class HdlBuilderParticipant implements IXtextBuilderParticipant {
	static final List<HdlBuilderParticipant> participants = new CopyOnWriteArrayList<>();

	protected HdlBuilderParticipant() {
		participants.add(this);
	}

	@Override
	public void build(IBuildContext context, IProgressMonitor monitor) throws CoreException {
		build(context.getBuildType(), context.getBuiltProject(), context.getDeltas(), context.getResourceSet(), monitor);
	}

	protected abstract void build(BuildType kind, IProject project, List<Delta> deltas, ResourceSet resourceSet,
			IProgressMonitor monitor) throws CoreException;
}
