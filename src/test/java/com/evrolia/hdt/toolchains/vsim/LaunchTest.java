/*
 * Compiles a project holding the one VHDL entity TOP with a toolchain's compilation service, then
 * starts a vsim launch delegate on it and waits for its process to end. Tests check the ModelSim
 * run's exit value, output and environment, how vsim arguments follow the run-in-GUI and
 * extra-argument preferences, and that an ALINT launch leaves its messages as markers on the
 * source. Each test first calls TestPlugin.activate with the tool it needs.
 */
package com.evrolia.hdt.toolchains.vsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.toolchains.TestPlugin;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;

import host.Host;
import host.LaunchConfiguration;
import host.Workspace;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ModelSim simulation and the ALINT launches, on a project compiled by their toolchain.
 */
class LaunchTest {
	@TempDir
	File dir;

	static final String TOP = "entity top is\nend entity top;\n\narchitecture sim of top is\n  signal unused : bit;\nbegin\n"
			+ "  process\n  begin\n    report \"hello from top\";\n    wait;\n  end process;\nend architecture sim;\n";

	/**
	 * Must run before a launch: vsim loads work.top from the libraries this compilation writes.
	 */
	IProject compiledProject(String name, VsimToolchain toolchain) throws Exception {
		IProject project = TestPlugin.project(dir, name, "top.vhd", TOP);
		toolchain.getCompilationService().compileAll(project, new ResourceSetImpl(),
				TestPlugin.get(ExternalCompilerCompileDirectoryManager.class), new NullProgressMonitor());
		return project;
	}

	/**
	 * The architecture "" gives no architecture attribute value, as in the ModelSim test; the
	 * delegate is called directly on the new launch, and the loop polls every 50 ms with no
	 * timeout until the first process ends.
	 */
	static IProcess launch(AbstractVsimLaunchConfigurationDelegate delegate, IProject project, String architecture) throws Exception {
		ILaunchConfiguration configuration = LaunchConfiguration.create("top", project,
				Map.of("launch.library", "work", "launch.designUnit", "top", "launch.architecture", architecture));
		ILaunch launch = LaunchConfiguration.launch(configuration, ILaunchManager.RUN_MODE);
		delegate.launch(configuration, ILaunchManager.RUN_MODE, launch, new NullProgressMonitor());
		// Relies on the delegate having added a process; with none this index throws.
		IProcess process = launch.getProcesses()[0];
		while (!process.isTerminated()) {
			Thread.sleep(50);
		}
		return process;
	}

	@Test
	void modelSimLaunchRunsTheDesignUnitInTheProject() throws Exception {
		TestPlugin.activate("modelsim");
		ModelSimVsimLaunchConfigurationDelegate delegate = TestPlugin.get(ModelSimVsimLaunchConfigurationDelegate.class);
		IProject project = compiledProject("launch1", TestPlugin.get(com.evrolia.hdt.toolchains.mentor.ModelSimToolchain.class));
		IProcess process = launch(delegate, project, "");
		assertEquals(0, process.getExitValue());
		assertTrue(process.getStreamsProxy().getOutputStreamMonitor().getContents().contains("hello from top"));

		// Every entry must be NAME=value with a non-empty name; PATH must be the ModelSim folder,
		// a file separator, the path separator, then the inherited PATH.
		List<String> environment = Arrays.asList(delegate.getSystemEnvironmentVariables(project));
		assertTrue(environment.stream().allMatch(entry -> entry.indexOf('=') > 0), environment.toString());
		assertTrue(environment.contains("PATH=" + TestPlugin.MODELSIM + File.separator + File.pathSeparator + System.getenv("PATH")));
		// The second element of the project's ini arguments must equal the MODELSIM variable.
		String ini = TestPlugin.get(ModelSimVcomHelper.class).getModelSimIniArguments(project).get(1);
		assertTrue(environment.contains("MODELSIM=" + ini));
	}

	@Test
	void vsimArgumentsFollowTheModeAndTheArchitecture() {
		TestPlugin.activate("modelsim");
		ModelSimVsimLaunchConfigurationDelegate delegate = TestPlugin.get(ModelSimVsimLaunchConfigurationDelegate.class);
		String vsim = TestPlugin.MODELSIM + File.separator + "vsim";
		// Default: console mode "-c", the unit without an architecture, and a do-script that runs
		// to the end and quits.
		assertEquals(List.of(vsim, "-c", "work.top", "-do", "run -all; quit -f"),
				Arrays.asList(delegate.getArguments("work", "top", "", null)));
		// These preferences are shared, so the finally block restores the defaults for the other
		// tests.
		delegate.vsimPreferences.runInGui.saveValue(true);
		delegate.vsimPreferences.argumentsVsim.saveValue("-t ns");
		try {
			// The extra arguments are split at whitespace and come first; the GUI mode drops "-c"
			// and the do-script, and the architecture is added in parentheses.
			assertEquals(List.of(vsim, "-t", "ns", "-gui", "work.top(rtl)"), Arrays.asList(delegate.getArguments("work", "top", "rtl", null)));
		} finally {
			delegate.vsimPreferences.runInGui.saveValue(false);
			delegate.vsimPreferences.argumentsVsim.saveValue("");
		}
	}

	@Test
	void alintLaunchTurnsItsMessagesIntoMarkers() throws Exception {
		TestPlugin.activate("riviera");
		IProject project = compiledProject("launch2", TestPlugin.get(com.evrolia.hdt.toolchains.aldec.RivieraToolchain.class));
		launch(TestPlugin.get(AlintVsimLaunchConfigurationDelegate.class), project, "sim");
		// Markers are made by jobs, so the test waits for them before reading.
		Host.waitForJobs();
		// Each marker becomes "file:line:severity:code", with -1 and "" where an attribute is
		// missing.
		List<String> markers = Workspace.findMarkers(project, AlintVsimLaunchConfigurationDelegate.MARKER_ID).stream()
				.map(marker -> marker.getResource().getName() + ":" + marker.getAttribute(IMarker.LINE_NUMBER, -1) + ":"
						+ marker.getAttribute(IMarker.SEVERITY, -1) + ":" + marker.getAttribute("code", ""))
				.collect(Collectors.toList());
		assertEquals(List.of("top.vhd:5:" + IMarker.SEVERITY_WARNING + ":ALINT_UNUSED"), markers);
	}
}
