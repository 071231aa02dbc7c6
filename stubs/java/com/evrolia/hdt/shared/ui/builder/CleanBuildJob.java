// Stand-in for the maker's clean-build job: cleans and fully rebuilds every project of the host workspace
// through the HDL builder participants.
package com.evrolia.hdt.shared.ui.builder;

import host.BuildContext;
import host.Workspace;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.BuildType;

public class CleanBuildJob extends Job {

	public CleanBuildJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			for (IProject project : Workspace.getProjects()) {
				for (HdlBuilderParticipant participant : HdlBuilderParticipant.participants) {
					participant.build(new BuildContext(project, BuildType.CLEAN), monitor);
					participant.build(new BuildContext(project, BuildType.FULL), monitor);
				}
			}
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}
}
