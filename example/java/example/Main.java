// The example host: plays the IDE that loads the plug-in (makes the plug-in, its injector and toolchains,
// the workspace and the launches) and runs the plug-in's jobs from their starts, as its command line says:
//   prefs | wizard | popup | build <folder> | toggle | simulate <folder> <unit> [<arch>] | alint <folder> <unit> [<arch>]
// The toolchains point at the tool stand-ins in stubs/tools.
package example;

import com.evrolia.hdt.toolchains.aldec.RivieraPreferencePage;
import com.evrolia.hdt.toolchains.aldec.RivieraToolchain;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerBuilderParticipant;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;
import com.evrolia.hdt.toolchains.builder.ToggleExternalCompilerHandler;
import com.evrolia.hdt.toolchains.builder.external.ConfigureCompilersPopup;
import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;
import com.evrolia.hdt.toolchains.mentor.ModelSimPreferencePage;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferencePage;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.evrolia.hdt.toolchains.vsim.AbstractVsimLaunchConfigurationDelegate;
import com.evrolia.hdt.toolchains.vsim.AlintVsimLaunchConfigurationDelegate;
import com.evrolia.hdt.toolchains.vsim.ModelSimVsimLaunchConfigurationDelegate;
import com.evrolia.hdt.toolchains.vsim.VsimToolchain;
import com.evrolia.hdt.toolchains.wizards.ToolchainSetupWizardPage;
import com.google.inject.Injector;

import host.BuildContext;
import host.Host;
import host.LaunchConfiguration;
import host.Workspace;

import java.io.File;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.xtext.ui.editor.preferences.AbstractPreferencePage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.BuildType;

public class Main {
	/**
	 * Set once at the start of main and read later by launch, so the compile-folder manager comes
	 * from the same injector that made the toolchains.
	 */
	private static Injector injector;

	/**
	 * Every command first saves both toolchains' path preferences as absolute folders under
	 * stubs/tools, resolved against the working directory, so the program must start in the folder
	 * that holds stubs. A missing args[0] throws ArrayIndexOutOfBoundsException, and an unknown
	 * one throws IllegalArgumentException.
	 */
	public static void main(String[] args) throws Exception {
		injector = Host.startPlugin().getInjector();
		ToolChainsPreferences preferences = injector.getInstance(ToolChainsPreferences.class);
		ModelSimToolchain modelsim = injector.getInstance(ModelSimToolchain.class);
		RivieraToolchain riviera = injector.getInstance(RivieraToolchain.class);
		// saveValue persists the store at once, so these paths are stored before any page, popup,
		// build or launch below reads them.
		modelsim.getPathPreference().saveValue(new File("stubs/tools/modelsim").getAbsolutePath());
		riviera.getPathPreference().saveValue(new File("stubs/tools/riviera").getAbsolutePath());
		NullProgressMonitor monitor = new NullProgressMonitor();
		switch (args[0]) {
		case "prefs":
			// The Toolchains page sits at the root with the ModelSim and Riviera-PRO pages under
			// it. Each page comes from the injector, so its injected toolchain field is filled.
			PreferenceManager manager = new PreferenceManager();
			PreferenceNode toolchains = node("Toolchains", injector.getInstance(ToolChainsPreferencePage.class));
			manager.addToRoot(toolchains);
			toolchains.add(node("ModelSim", injector.getInstance(ModelSimPreferencePage.class)));
			toolchains.add(node("Riviera-PRO", injector.getInstance(RivieraPreferencePage.class)));
			// With no parent shell, open blocks until the dialog closes. waitForJobs then lets any
			// jobs the pages started finish before main returns.
			new PreferenceDialog(null, manager).open();
			Host.waitForJobs();
			break;
		case "wizard":
			// The page's message is a prompt while the path is empty and the toolchain's verdict
			// on the path otherwise. Its default is the discovered installation. performFinish
			// saves nothing and returns true, so Finish only closes the dialog.
			new WizardDialog(null, new Wizard() {
				{
					addPage(new ToolchainSetupWizardPage("modelsim", "ModelSim installation", null) {
						@Override
						protected String getMessage(String path) {
							return path.isEmpty() ? "Choose the ModelSim installation folder" : modelsim.validatePath(path);
						}

						@Override
						protected String getDefault() {
							return modelsim.discoverPath();
						}
					});
				}

				@Override
				public boolean performFinish() {
					return true;
				}
			}).open();
			break;
		case "popup":
			Shell shell = new Shell();
			ConfigureCompilersPopup popup = new ConfigureCompilersPopup(shell);
			popup.open();
			// Pumps SWT events until the popup's shell is gone or disposed, then prints the
			// compiler that the popup's buttons left enabled.
			while (popup.getShell() != null && !popup.getShell().isDisposed()) {
				if (!Display.getDefault().readAndDispatch()) {
					Display.getDefault().sleep();
				}
			}
			System.out.println("active compiler: " + preferences.whichCompilerEnabled.getValue());
			break;
		case "build":
			// ModelSim is made the active compiler before a full build of the args[1] folder, and
			// only markers of the external compiler's type are printed.
			preferences.whichCompilerEnabled.saveValue(modelsim.getKey());
			IProject project = Workspace.openProject(new File(args[1]));
			injector.getInstance(ExternalCompilerBuilderParticipant.class).build(new BuildContext(project, BuildType.FULL), monitor);
			Host.waitForJobs();
			printMarkers(project, ExternalMarker.ID);
			break;
		case "toggle":
			preferences.whichCompilerEnabled.saveValue(modelsim.getKey());
			System.out.println("active compiler: " + preferences.whichCompilerEnabled.getValue());
			// Starting from ModelSim, the handler runs twice and the active compiler is printed
			// after each run, so the output shows where one toggle leads and where a second one
			// returns.
			for (int i = 0; i < 2; i++) {
				injector.getInstance(ToggleExternalCompilerHandler.class).execute(new ExecutionEvent());
				System.out.println("toggled, active compiler: " + preferences.whichCompilerEnabled.getValue());
			}
			Host.waitForJobs();
			break;
		case "simulate":
			preferences.whichCompilerEnabled.saveValue(modelsim.getKey());
			launch(modelsim, injector.getInstance(ModelSimVsimLaunchConfigurationDelegate.class), args);
			break;
		case "alint":
			// Riviera becomes the active compiler for the lint launch. The markers are then looked
			// up on the project that has the name of the args[1] folder.
			preferences.whichCompilerEnabled.saveValue(riviera.getKey());
			launch(riviera, injector.getInstance(AlintVsimLaunchConfigurationDelegate.class), args);
			printMarkers(Workspace.getProject(new File(args[1]).getName()), AlintVsimLaunchConfigurationDelegate.MARKER_ID);
			break;
		default:
			throw new IllegalArgumentException(args[0]);
		}
	}

	/**
	 * Readies a page without a workbench, using the one title both as the page's title and as the
	 * node's id.
	 */
	private static PreferenceNode node(String title, AbstractPreferencePage page) {
		page.init(null);
		page.setTitle(title);
		return new PreferenceNode(title, page);
	}

	/** Compiles the project with the toolchain (behind the licence check), then launches the design unit. */
	private static void launch(VsimToolchain toolchain, AbstractVsimLaunchConfigurationDelegate delegate, String[] args)
			throws Exception {
		IProject project = Workspace.openProject(new File(args[1]));
		// Every file is compiled before the launch, so the design unit is in the library when the
		// delegate runs.
		toolchain.getCompilationService().compileAll(project, new ResourceSetImpl(),
				injector.getInstance(ExternalCompilerCompileDirectoryManager.class), new NullProgressMonitor());
		// The name joins the command and the unit, for example "simulate tb_top". The library is
		// always work, and the architecture is "" when only three arguments are given.
		ILaunchConfiguration configuration = LaunchConfiguration.create(args[0] + " " + args[2], project, Map.of(
				"launch.library", "work", "launch.designUnit", args[2], "launch.architecture", args.length > 3 ? args[3] : ""));
		// The host's launch object is made first, and the delegate then adds its process to it.
		ILaunch launch = LaunchConfiguration.launch(configuration, ILaunchManager.RUN_MODE);
		delegate.launch(configuration, ILaunchManager.RUN_MODE, launch, new NullProgressMonitor());
		// Takes the first process, so the delegate must have added at least one. It is polled
		// every 100 ms until it ends, and then its whole output and exit value are printed.
		IProcess process = launch.getProcesses()[0];
		while (!process.isTerminated()) {
			Thread.sleep(100);
		}
		System.out.println(process.getStreamsProxy().getOutputStreamMonitor().getContents());
		System.out.println("exit value: " + process.getExitValue());
		Host.waitForJobs();
	}

	private static void printMarkers(IProject project, String type) {
		// The markers are queried twice, once for the count and once for the list. A marker
		// without a line or severity prints -1, and one without a message prints an empty text.
		System.out.println(Workspace.findMarkers(project, type).size() + " markers of type " + type + " in " + project.getName());
		for (IMarker marker : Workspace.findMarkers(project, type)) {
			System.out.println("marker: " + marker.getResource().getFullPath() + " line " + marker.getAttribute(IMarker.LINE_NUMBER, -1)
					+ " severity " + marker.getAttribute(IMarker.SEVERITY, -1) + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
		}
	}
}
