// Host stand-in for what the IDE's platform does at start-up: it makes the display on the calling thread and
// the plug-in singletons the plug-in uses (ConsolePlugin, DebugPlugin, DebugUIPlugin, and ResourcesPlugin
// with a workspace object, which OSGi would hand it: a WorkspaceJob asks for it when made; it is left empty
// but for its root, whose projects are the host's, since making a real one needs the running platform), and
// the workspace runs each WorkspaceJob that is scheduled (its runInWorkspace, since WorkspaceJob.run needs
// the opened workspace). It makes the plug-in with an in-memory preference store, since the platform's own
// store needs the running platform.
package host;

import com.evrolia.hdt.toolchains.ToolchainsActivator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public final class Host {
	private static boolean started;

	private Host() {
	}

	/** Starts the host and makes the plug-in. */
	public static ToolchainsActivator startPlugin() {
		start();
		IPreferenceStore store = new PreferenceStore();
		return new ToolchainsActivator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Display.getDefault();
		try {
			setWorkspace();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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

	private static void setWorkspace() throws ReflectiveOperationException {
		ResourcesPlugin resources = new ResourcesPlugin();
		Constructor<?> customizer = Class.forName(ResourcesPlugin.class.getName() + "$WorkspaceInitCustomizer")
				.getDeclaredConstructor(ResourcesPlugin.class, BundleContext.class);
		customizer.setAccessible(true);
		Object workspaceTracker = customizer.newInstance(resources, null);
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object emptyWorkspace = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), RootedWorkspace.class);
		set(workspaceTracker, "workspace", emptyWorkspace);
		set(resources, "workspaceInitCustomizer", workspaceTracker);
		Field plugin = ResourcesPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, resources);
	}

	private static void set(Object object, String field, Object value) throws ReflectiveOperationException {
		Field declared = object.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(object, value);
	}

	/** The workspace object: its root answers the host's projects. */
	private static class RootedWorkspace extends org.eclipse.core.internal.resources.Workspace {
		@Override
		public IWorkspaceRoot getRoot() {
			return (IWorkspaceRoot) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { IWorkspaceRoot.class },
					(root, method, args) -> {
						if (!method.getName().equals("getProject")) {
							throw new UnsupportedOperationException(method.toString());
						}
						return Workspace.getProject((String) args[0]);
					});
		}
	}

	/** Waits until every scheduled job has run. */
	public static void waitForJobs() throws InterruptedException {
		Job.getJobManager().join(null, null);
	}
}
