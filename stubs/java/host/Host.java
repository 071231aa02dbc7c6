// Host stand-in for what the IDE's platform does at start-up: it makes the plug-in singletons the plug-in
// uses (ConsolePlugin, DebugPlugin, DebugUIPlugin), and the workspace runs each WorkspaceJob that is
// scheduled (its runInWorkspace, since WorkspaceJob.run needs the real workspace).
package host;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.ui.console.ConsolePlugin;

@SuppressWarnings("restriction")
public final class Host {
	private static boolean started;

	private Host() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		new ConsolePlugin();
		new DebugPlugin();
		new DebugUIPlugin();
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				if (event.getJob() instanceof WorkspaceJob) {
					try {
						IStatus status = ((WorkspaceJob) event.getJob()).runInWorkspace(new NullProgressMonitor());
						if (!status.isOK()) {
							System.err.println(event.getJob().getName() + ": " + status.getMessage());
						}
					} catch (CoreException e) {
						System.err.println(event.getJob().getName() + ": " + e.getMessage());
					}
					event.getJob().cancel();
				}
			}
		});
	}

	/** Waits until every scheduled job has run. */
	public static void waitForJobs() throws InterruptedException {
		Job.getJobManager().join(null, null);
	}
}
