package com.evrolia.hdt.toolchains;

import com.evrolia.hdt.toolchains.aldec.RivieraToolchain;
import com.evrolia.hdt.toolchains.mentor.ModelSimToolchain;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;
import com.google.inject.Injector;

import host.Host;
import host.Workspace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The plug-in as the example host makes it, once for all tests, with the tool stand-ins as installations.
 */
public final class TestPlugin {
	public static final File MODELSIM = new File("stubs/tools/modelsim").getAbsoluteFile();
	public static final File RIVIERA = new File("stubs/tools/riviera").getAbsoluteFile();
	private static Injector injector;

	private TestPlugin() {
	}

	public static synchronized <T> T get(Class<T> type) {
		if (injector == null) {
			injector = Host.startPlugin().getInjector();
		}
		return injector.getInstance(type);
	}

	/** Points the toolchains at the tool stand-ins and makes the given one the active compiler. */
	public static ToolChainsPreferences activate(String toolchainKey) {
		get(ModelSimToolchain.class).getPathPreference().saveValue(MODELSIM.getPath());
		get(RivieraToolchain.class).getPathPreference().saveValue(RIVIERA.getPath());
		ToolChainsPreferences preferences = get(ToolChainsPreferences.class);
		preferences.whichCompilerEnabled.saveValue(toolchainKey);
		return preferences;
	}

	/** @return a project over a new folder in the parent, holding files given as name and text pairs */
	public static IProject project(File parent, String name, String... namesAndTexts) throws IOException {
		File folder = new File(parent, name);
		folder.mkdirs();
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			Files.writeString(new File(folder, namesAndTexts[i]).toPath(), namesAndTexts[i + 1]);
		}
		return Workspace.openProject(folder);
	}

	/** Runs the UI's events until the condition holds, for at most ten seconds. */
	public static boolean dispatchUntil(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/** @return the widgets of a type in a composite, depth first */
	public static <T extends Control> List<T> widgets(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(widgets((Composite) child, type));
			}
		}
		return found;
	}

	/** @return the texts of the labels in a composite */
	public static String texts(Composite composite) {
		return widgets(composite, Label.class).stream().map(Label::getText).collect(Collectors.joining("\n"));
	}

	public static void press(Button button) {
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the action on the UI thread once a new shell is open (a dialog that blocks the thread, say). */
	public static void onNewShell(Consumer<Shell> action) {
		Display display = Display.getDefault();
		Set<Shell> before = Set.of(display.getShells());
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	public interface Action {
		void run() throws Exception;
	}

	/** @return the jobs scheduled while the action runs */
	public static List<Job> jobsScheduledBy(Action action) throws Exception {
		List<Job> scheduled = new CopyOnWriteArrayList<>();
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				scheduled.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			action.run();
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		return scheduled;
	}
}
