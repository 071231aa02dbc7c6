/*
 * Runs the save-time compile against the stub tools and checks its results. These are markers on
 * failing files, clearing when the compiler is not licensed, the per-run marker limit and
 * file-by-file retry of failing batches. They also include include paths from a preprocessor
 * configuration, a reused base compile directory, incremental builds and the dialog offered for a
 * broken installation. Most tests call build, which gets a report from the compilation service,
 * hands it to a MarkerUpdateJob and waits for jobs so that markers can be read. Projects are
 * created under a fresh temporary folder with distinct names.
 */
package com.evrolia.hdt.toolchains.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.shared.ui.builder.IPreprocessorConfigurationAccess;
import com.evrolia.hdt.toolchains.DisabledToolchain;
import com.evrolia.hdt.toolchains.TestPlugin;
import com.evrolia.hdt.toolchains.builder.external.CompilationReport;
import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;
import com.evrolia.hdt.toolchains.builder.external.ICompilationService;
import com.evrolia.hdt.toolchains.builder.external.ICompilationServiceProvider;
import com.evrolia.hdt.toolchains.mentor.ModelSimCompilationService;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.google.inject.Guice;
import com.google.inject.Injector;

import host.BuildContext;
import host.Host;
import host.Workspace;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Button;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.BuildType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The save-time compile: from the compilation service the participant calls, behind the licence check,
 * to the markers the host workspace shows.
 */
class ExternalCompileTest {
	@TempDir
	File dir;
	/**
	 * Shared participant from the plug-in's injector; each build call reuses its
	 * compileDirectoryManager.
	 */
	final ExternalCompilerBuilderParticipant participant = TestPlugin.get(ExternalCompilerBuilderParticipant.class);

	static String entity(String name, String declarations, String statements) {
		return "entity " + name + " is\nend entity " + name + ";\n\narchitecture rtl of " + name + " is\n" + declarations
				+ "begin\n" + statements + "end architecture rtl;\n";
	}

	/**
	 * GOOD declares and drives a signal, so it is expected to compile without messages.
	 */
	static final String GOOD = entity("good", "  signal s : bit;\n", "  s <= '1';\n");
	/** A missing semicolon on line 5. */
	static final String BAD = entity("bad", "  signal s : bit\n", "");

	@AfterEach
	void restoreLimit() {
		// The marker limit is reset after each test because one test lowers it and preferences
		// outlive a single test.
		ToolChainsPreferences preferences = TestPlugin.get(ToolChainsPreferences.class);
		preferences.externalCompilerMarkerLimit.saveValue(preferences.externalCompilerMarkerLimit.getDefaultValue());
	}

	/** Compiles the project as the participant does, and updates its markers. */
	CompilationReport build(IProject project) throws InterruptedException {
		// The provider picks the service for the project, so the service follows the compiler the
		// test activated.
		ICompilationService service = TestPlugin.get(ICompilationServiceProvider.class).getCompilationService(project);
		CompilationReport report = service.compileAll(project, new ResourceSetImpl(), participant.compileDirectoryManager,
				new NullProgressMonitor());
		// Markers are written by a scheduled job, so waitForJobs is needed before they can be
		// read.
		new MarkerUpdateJob(participant, "update", project, report, Set.of()).schedule();
		Host.waitForJobs();
		return report;
	}

	static List<String> markers(IProject project) {
		// Each marker is written as name:line:severity, with -1 for a missing attribute, and the
		// list is sorted so that comparisons do not depend on marker order.
		return Workspace.findMarkers(project, ExternalMarker.ID).stream()
				.map(marker -> marker.getResource().getName() + ":" + marker.getAttribute(IMarker.LINE_NUMBER, -1) + ":"
						+ marker.getAttribute(IMarker.SEVERITY, -1))
				.sorted().collect(Collectors.toList());
	}

	@Test
	void compilerErrorsBecomeMarkersOnTheirFiles() throws Exception {
		TestPlugin.activate("modelsim");
		IProject project = TestPlugin.project(dir, "compile1", "good.vhd", GOOD, "bad.vhd", BAD);
		build(project);
		assertEquals(List.of("bad.vhd:5:" + IMarker.SEVERITY_ERROR), markers(project));
		IMarker marker = Workspace.findMarkers(project, ExternalMarker.ID).get(0);
		// The message starts with the compiler name, and the location gives the line followed by
		// the workspace path.
		assertTrue(marker.getAttribute(IMarker.MESSAGE, "").startsWith("ModelSim: missing"));
		assertEquals("line 5 /compile1/bad.vhd", marker.getAttribute(IMarker.LOCATION, ""));
	}

	@Test
	void withoutLicenceNothingCompilesAndMarkersAreCleared() throws Exception {
		TestPlugin.activate("modelsim");
		IProject project = TestPlugin.project(dir, "compile2", "bad.vhd", BAD);
		build(project);
		// One marker exists first, so the test can see it being cleared.
		assertEquals(1, markers(project).size());
		// A full build through the participant passes the licence check; with no licence it
		// compiles nothing, removes the markers and leaves no ModelSim compile directory.
		participant.build(new BuildContext(project, BuildType.FULL), new NullProgressMonitor());
		Host.waitForJobs();
		assertEquals(List.of(), markers(project));
		assertFalse(participant.compileDirectoryManager.compileDirectoryExists(project, "ModelSim"));
	}

	@Test
	void markerLimitCapsTheMarkersOfACompilerRun() throws Exception {
		TestPlugin.activate("modelsim");
		IProject project = TestPlugin.project(dir, "compile3", "two.vhd",
				entity("two", "  signal a : bit;\n", "  a <= x;\n  a <= y;\n"));
		build(project);
		assertEquals(2, markers(project).size());
		// With the limit at 1, the same compile yields a single marker.
		TestPlugin.get(ToolChainsPreferences.class).externalCompilerMarkerLimit.saveValue(1);
		build(project);
		assertEquals(1, markers(project).size());
	}

	@Test
	void failingBatchesAreRetriedFileByFile() throws Exception {
		TestPlugin.activate("modelsim");
		// Twelve name and text pairs: f01 and f04 lack a semicolon, and the rest are empty
		// entities.
		String[] files = new String[24];
		for (int i = 0; i < 12; i++) {
			// Zero-padded names keep the sorted marker names in file order, for example f04 before
			// f10.
			String name = String.format("f%02d", i);
			files[2 * i] = name + ".vhd";
			files[2 * i + 1] = i == 1 || i == 4 ? entity(name, "  signal s : bit\n", "") : entity(name, "", "");
		}
		IProject project = TestPlugin.project(dir, "compile4", files);
		build(project);
		// Severity 2 is IMarker.SEVERITY_ERROR; only the two bad files carry markers after the
		// failing batch is retried file by file.
		assertEquals(List.of("f01.vhd:5:2", "f04.vhd:5:2"), markers(project));

		// a changed file of another project, with a warning, is not compiled in a retried batch of this one
		TestPlugin.project(dir, "compile4other", "w.vhd",
				entity("w", "  signal s : bit;\n", "  p: process\n    variable s : bit;\n  begin\n    wait;\n  end process;\n"));
		// The changed set mixes a file of another project, which gives a warning, with all twelve
		// files of this project; it is a mutable copy because more URIs are added below.
		Set<URI> changed = new HashSet<>(Set.of(URI.createPlatformResourceURI("/compile4other/w.vhd", true)));
		for (int i = 0; i < files.length; i += 2) {
			changed.add(URI.createPlatformResourceURI("/compile4/" + files[i], true));
		}
		CompilationReport incremental = TestPlugin.get(ModelSimToolchain.class).getCompilationService().compileIncremental(
				project, new ResourceSetImpl(), participant.compileDirectoryManager, changed, Set.of(), new NullProgressMonitor());
		// The report holds only f01 and f04, so the other project's file was left out of the
		// retries.
		assertEquals(Set.of(project.getFile("f01.vhd"), project.getFile("f04.vhd")), incremental.getMarkers().keySet());
	}

	@Test
	void markersAreUpdatedWithTheVerboseFlagSet() throws Exception {
		TestPlugin.activate("modelsim");
		IProject project = TestPlugin.project(dir, "compile7", "bad.vhd", BAD);
		// verbose is a static flag, so it is reset in finally to keep it from leaking into other
		// tests.
		ExternalCompilerCompileDirectoryManager.verbose = true;
		try {
			build(project);
		} finally {
			ExternalCompilerCompileDirectoryManager.verbose = false;
		}
		assertEquals(List.of("bad.vhd:5:" + IMarker.SEVERITY_ERROR), markers(project));
	}

	@Test
	void verilogIncludesAreFoundInEachIncludePathOfThePreprocessorConfiguration() throws Exception {
		TestPlugin.activate("modelsim");
		new File(dir, "compile8/inc1").mkdirs();
		new File(dir, "compile8/inc2").mkdirs();
		// top.v includes a.vh and b.vh, which sit in different folders, so both include paths must
		// reach the compiler for top.v to compile.
		IProject project = TestPlugin.project(dir, "compile8", "inc1/a.vh", "`define A 1'b1\n", "inc2/b.vh", "`define B 1'b0\n",
				"top.v", "`include \"a.vh\"\n`include \"b.vh\"\nmodule top;\n  wire x = `A & `B;\nendmodule\n");
		IPreprocessorConfigurationAccess access = new IPreprocessorConfigurationAccess() {
			@Override
			public Configuration getConfiguration(IProject configured) {
				// The configuration returns include paths relative to the project, which
				// getResources turns into project folders.
				return () -> List.of("inc1", "inc2");
			}

			@Override
			public Iterable<IResource> getResources(List<String> paths) {
				return paths.stream().map(path -> (IResource) project.getFolder(path)).collect(Collectors.toList());
			}
		};
		// the IDE's Verilog support binds the preprocessor configuration where it is installed
		ICompilationService service = Guice.createInjector(binder -> binder.bind(IPreprocessorConfigurationAccess.class)
				.toInstance(access)).getInstance(ModelSimCompilationService.class);
		// The service comes from a separate injector holding only the test's preprocessor binding,
		// so the include paths used here are the ones given above.
		CompilationReport report = service.compileAll(project, new ResourceSetImpl(), participant.compileDirectoryManager,
				new NullProgressMonitor());
		// An empty marker map means both includes were found; otherwise the markers are shown as
		// the failure message.
		assertTrue(report.getMarkers().isEmpty(), report.getMarkers().toString());
	}

	@Test
	void aNewSessionStartsAfreshInAUsedBaseCompileDirectory() throws Exception {
		ToolChainsPreferences preferences = TestPlugin.activate("modelsim");
		// A shared base compile directory is set here and cleared in finally, so later tests use
		// the default.
		preferences.setExternalCompilerBaseCompileDirectory(new File(dir, "base").getPath());
		try {
			IProject project = TestPlugin.project(dir, "compile9", "bad.vhd", BAD);
			ICompilationService service = TestPlugin.get(ModelSimToolchain.class).getCompilationService();
			// Two sessions, each with a new manager, use the same base directory; the second must
			// still report bad.vhd, showing it starts afresh in the directory the first session
			// used.
			for (int session = 0; session < 2; session++) {
				ExternalCompilerCompileDirectoryManager manager = new ExternalCompilerCompileDirectoryManager();
				// The manager is created with new, so its injected fields are filled from the
				// plug-in's injector.
				TestPlugin.get(Injector.class).injectMembers(manager);
				CompilationReport report = service.compileAll(project, new ResourceSetImpl(), manager, new NullProgressMonitor());
				assertEquals(Set.of(project.getFile("bad.vhd")), report.getMarkers().keySet());
			}
		} finally {
			preferences.setExternalCompilerBaseCompileDirectory("");
		}
	}

	@Test
	void incrementalBuildCompilesTheChangedFilesUnlessTheIniFileChanged() throws Exception {
		TestPlugin.activate("modelsim");
		// modelsim.ini lies in the project, so editing it below changes what the incremental build
		// does.
		IProject project = TestPlugin.project(dir, "compile5", "good.vhd", GOOD, "other.vhd", entity("other", "", ""),
				"modelsim.ini", "[Library]\n");
		ICompilationService service = TestPlugin.get(ModelSimToolchain.class).getCompilationService();
		build(project);
		IFile good = project.getFile("good.vhd");
		Set<URI> changed = Set.of(URI.createPlatformResourceURI(good.getFullPath().toString(), true));
		CompilationReport incremental = service.compileIncremental(project, new ResourceSetImpl(),
				participant.compileDirectoryManager, changed, Set.of(), new NullProgressMonitor());
		// The report lists good.vhd and the project's .project file; other.vhd is not recompiled.
		assertEquals(Set.of(good, project.getFile(".project")), incremental.getCompiledFiles());

		// After modelsim.ini is edited, the same incremental request turns into a full compile,
		// reported as three compiled files.
		Files.writeString(new File(dir, "compile5/modelsim.ini").toPath(), "[Library]\n; changed\n");
		CompilationReport full = service.compileIncremental(project, new ResourceSetImpl(), participant.compileDirectoryManager,
				changed, Set.of(), new NullProgressMonitor());
		assertEquals(3, full.getCompiledFiles().size());
	}

	@Test
	void brokenInstallationStopsTheCompileAndOffersToDisableTheCompiler() throws Exception {
		ToolChainsPreferences preferences = TestPlugin.activate("modelsim");
		// The path points at the temp folder, which holds none of the tools, so the installation
		// is broken.
		TestPlugin.get(ModelSimToolchain.class).getPathPreference().saveValue(dir.getPath());
		IProject project = TestPlugin.project(dir, "compile6", "good.vhd", GOOD);
		String[] message = new String[1];
		// The dialog blocks the UI thread, so its reply is scheduled in advance: the handler
		// records the dialog's label text and presses the button whose data is 0.
		TestPlugin.onNewShell(dialog -> {
			message[0] = TestPlugin.texts(dialog);
			TestPlugin.press(TestPlugin.widgets(dialog, Button.class).stream()
					.filter(button -> Integer.valueOf(0).equals(button.getData())).findFirst().get());
		});
		CompilationReport report = build(project);
		// Nothing compiles when the installation is broken.
		assertTrue(report.getCompiledFiles().isEmpty());
		// Runs UI events until the dialog handler has stored its text.
		assertTrue(TestPlugin.dispatchUntil(() -> message[0] != null));
		// The dialog must name every missing VHDL tool.
		assertTrue(Arrays.stream(new String[] { "vcom", "vlib", "vmap", "vdel" }).allMatch(message[0]::contains), message[0]);
		// The button with data 0 disables the compiler, so the disabled key becomes active.
		assertEquals(DisabledToolchain.KEY, preferences.whichCompilerEnabled.getValue());
	}
}
