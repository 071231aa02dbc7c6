/*
 * Runs an external compiler service as part of a project build and turns its results into
 * workspace jobs that clear or update markers. `build` first decides whether to skip the build,
 * only clean up, or compile. When it compiles, it asks `buildState` for the effective build type
 * and goes to the full, clean or incremental path. Each path passes the shared
 * `compileDirectoryManager` to the service, and each ends by scheduling a marker job. `buildState`
 * spans every call on this Guice singleton, so its start and finish calls must stay paired around
 * the service calls.
 */
package com.evrolia.hdt.toolchains.builder;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.shared.ui.builder.HdlBuilderParticipant;
import com.evrolia.hdt.shared.ui.talkback.EventBuilder;
import com.evrolia.hdt.shared.ui.talkback.TalkbackHelper;
import com.evrolia.hdt.shared.ui.tweaking.ITweakingService;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItems;
import com.evrolia.hdt.toolchains.builder.external.CompilationReport;
import com.evrolia.hdt.toolchains.builder.external.ICompilationService;
import com.evrolia.hdt.toolchains.builder.external.ICompilationServiceProvider;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.evrolia.hdt.toolchains.vsim.VsimCompilerFinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.BuildType;
import org.eclipse.xtext.resource.IResourceDescription.Delta;

@Singleton
@NonNullByDefault
public class ExternalCompilerBuilderParticipant extends HdlBuilderParticipant {
	@Inject
	ICompilationServiceProvider compilationServiceProvider;
	@Inject
	ToolChainsPreferences preferenceStoreAccessor;
	@Inject
	ExternalCompilerCompileDirectoryManager compileDirectoryManager;
	@Inject
	ITweakingService tweakingService;

	/**
	 * Assigned in the static initializer from the second decoded string.
	 */
	public static final String MARKER_CODE;
	
	/**
	 * Carries build history from one `build` call to the next: `computeBuildType` reads it, and
	 * `startCleanBuild`, `finishedFullBuild` and `incrementalBuild` update it.
	 */
	private final ExternalBuildState buildState = new ExternalBuildState();

	static final Logger logger = Logger.getLogger(ExternalCompilerBuilderParticipant.class);

	/**
	 * Decoded once at class load; entry 0 names the marker update job, entry 1 becomes
	 * `MARKER_CODE` and entry 2 names the marker clear job.
	 */
	private static final String[] STRINGS;

	static {
		// the strings are stored encrypted one after another, each but the first preceded by its length
		String[] decoded = new String[3];
		int count = 0;
		String packed = "\u00b6\u00c3=\u00f8\u00a6\u0082\u00e6\u0080\u00dc4\u00e9\u00bb\u008b\u00a3\u0091\u00934\u00f8\u00a0\u008c\u00a3\u0091\u00c0\u0010\u0086\u00cb-\u00fc\u00a0\u0089\u00a7\u008f\u00f06\u00f4\u00a2\u008e\u00aa\u0086\u00c1\u0016\u00a0\u00df<\u00f8\u00a0\u00c7\u00a5\u008c\u00de)\u00f0\u00be\u0082\u00b4\u00c3\u00de8\u00eb\u00b9\u0082\u00b4\u0090";
		int packedLength = packed.length();
		// Only the first chunk length is fixed here; every later length is read from the packed
		// string itself.
		int chunkLength = '\u0017';
		int position = 0;
		while (true) {
			// The substring throws if a stored length runs past the end, so each length must match
			// its chunk exactly.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				// The XOR key cycles with period 7 and restarts for each chunk, because `index`
				// starts again at 0.
				switch (index % 7) {
				case 0:
					key = 227;
					break;
				case 1:
					key = 179;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 153;
					break;
				case 4:
					key = 210;
					break;
				case 5:
					key = 231;
					break;
				default:
					key = 198;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// Reaching the end right after a chunk stops the loop; otherwise the next char is
			// taken as the following length and skipped.
			if (position >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
			position++;
		}
		STRINGS = decoded;
		MARKER_CODE = STRINGS[1];
	}

	/**
	 * Synchronized, so builds of different projects run one at a time and never interleave their
	 * `buildState` updates.
	 */
	@Override
	protected synchronized void build(BuildType kind, IProject project, List<Delta> deltas, ResourceSet resourceSet,
			IProgressMonitor monitor) throws CoreException {
		// A closed project is left alone, with no marker or directory cleanup.
		if (!project.isOpen()) {
			return;
		}

		// With the external compiler switched off, old markers are cleared and the whole compile
		// tree is deleted.
		if (!tweakingService.check(TweakingItems.externalCompiler)) {
			cleanUpProject(project);
			return;
		}

		// Runs before the service lookup, so the dialog can appear even for projects without a
		// compilation service.
		offerCompilerDialog(project);

		ICompilationService compilationService = compilationServiceProvider.getCompilationService(project);
		// An explicit CLEAN request only clears markers and directories and never calls
		// `cleanAll`; the CLEAN branch of the switch below is reached only when `computeBuildType`
		// maps some other kind to CLEAN.
		if (compilationService != null && (kind == BuildType.CLEAN)) {
			cleanUpProject(project);
			return;
		}

		if (compilationService == null) {
			cleanUpProject(project);
			return;
		}

		TalkbackHelper.offerGroupable(EventBuilder.createEvent(compilationService.getClass().getName()));

		// The effective type can differ from `kind`, depending on the state kept by earlier
		// builds.
		BuildType computedBuildType = buildState.computeBuildType(kind);

		switch (computedBuildType) {
		case FULL:
		// RECOVERY falls through to the same full rebuild as FULL.
		case RECOVERY:
			buildFull(compilationService, project, resourceSet, monitor);
			break;
		case CLEAN:
			cleanBuild(compilationService, project, resourceSet, monitor);
			break;
		case INCREMENTAL:
			buildIncremental(kind, compilationService, project, deltas, resourceSet, monitor);
			break;
		default:
			break;
		}
	}

	private void cleanUpProject(IProject project) {
		scheduleCleanJob(project);
		// Deletes the whole top directory, not only this project's subdirectory.
		cleanTemporaryDirectory();
	}

	private void offerCompilerDialog(IProject project) {
		// if the dialog was not shown yet
		// and a default vcom installation is found
		if (!preferenceStoreAccessor.externalCompilerDialogShown.getValue()
				&& VsimCompilerFinder.getDefaultVComLocation() != null) {
			// by this preference, the dialog will not show up again
			preferenceStoreAccessor.externalCompilerDialogShown.saveValue(true);
			// The preference is saved first, so the dialog shows at most once. It is queued on the
			// UI thread because builds run off it.
			Display.getDefault().asyncExec(new CompilerDialogRunnable(this));
		}
	}

	private synchronized void buildIncremental(BuildType type, ICompilationService compilationService, IProject project,
			List<Delta> deltas, ResourceSet resourceSet, IProgressMonitor monitor) {
		final Set<URI> exportedURIs = new HashSet<>();
		// The callback records the changed header files so the marker job can treat them as
		// exported. The service compiles the headers it is given and drops the removed URIs.
		CompilationReport partialReport = buildState.incrementalBuild(deltas, (headerFiles, removedHeaderURIs, changedHeaderFiles) -> {
			exportedURIs.addAll(changedHeaderFiles);
			return compilationService.compileIncremental(project, resourceSet, compileDirectoryManager, headerFiles,
					removedHeaderURIs, monitor);
		});
		scheduleReportJob(partialReport, exportedURIs, project);
	}

	private void buildFull(ICompilationService compilationService, IProject project, ResourceSet resourceSet,
			IProgressMonitor monitor) {
		// Cleans first, so `compileAll` starts from an empty compile directory and a clear-markers
		// job is already scheduled before the report job.
		cleanBuild(compilationService, project, resourceSet, monitor);
		CompilationReport fullReport = compilationService.compileAll(project, resourceSet, compileDirectoryManager, monitor);
		// Called only after `compileAll` returns, so a failing compile leaves `buildState` without
		// a finished full build.
		buildState.finishedFullBuild();
		scheduleReportJob(fullReport, Collections.emptySet(), project);
	}

	private synchronized void cleanBuild(ICompilationService compilationService, IProject project, ResourceSet resourceSet,
			IProgressMonitor monitor) {
		// The state is marked before `cleanAll` runs, so it is set even if the service call
		// throws.
		buildState.startCleanBuild();
		compilationService.cleanAll(project, resourceSet, compileDirectoryManager, monitor);
		scheduleCleanJob(project);
	}

	private void scheduleCleanJob(IProject project) {
		WorkspaceJob markerClearJob = new MarkerClearJob(this, STRINGS[2], project);
		// The project rule makes the job wait for other work holding the project; `DECORATE` gives
		// it low priority, and system jobs are hidden from the user.
		markerClearJob.setRule(project);
		markerClearJob.setPriority(Job.DECORATE);
		markerClearJob.setSystem(true);
		markerClearJob.schedule();
	}

	private void scheduleReportJob(CompilationReport report,  Set<URI> exportedNames, IProject project) {
		WorkspaceJob markerUpdateJob = new MarkerUpdateJob(this, STRINGS[0], project, report, exportedNames);
		Set<IFile> resources = report.getCompiledFiles();
		// Locks only the files the report compiled; for example, a report with two files yields a
		// rule combining those two files.
		markerUpdateJob.setRule(new MultiRule(resources.toArray(new IFile[resources.size()])));
		markerUpdateJob.schedule();
	}

	public void cleanTemporaryDirectory() {
		compileDirectoryManager.clear();
	}

}
