/*
 * Tests that each MessageParsers entry turns one output line of its tool into an ExternalMarker
 * (severity, file, code, line and a message prefixed with the tool's name), and that lines which
 * are not messages give null. The last test adds one PatternMatchListener per parser to a
 * TextConsole and checks which lines become FileHyperlinks. Each test gets its own temporary
 * directory in dir.
 */
package com.evrolia.hdt.toolchains.builder.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evrolia.hdt.toolchains.TestPlugin;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.xtext.diagnostics.Severity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tools' message forms, and the console links they get.
 */
class MessageParsersTest {
	@TempDir
	File dir;

	/**
	 * Builds the expected marker with severity first, so the assertions below read like the tool
	 * lines; assertEquals compares it with the parsed marker through ExternalMarker.equals.
	 */
	static ExternalMarker marker(Severity severity, String file, String code, int line, String message) {
		return new ExternalMarker(file, severity, code, line, message);
	}

	@Test
	void eachToolFormBecomesAMarker() {
		assertEquals(marker(Severity.ERROR, "/p/a.vhd", "vcom-1136", 12, "ModelSim: Unknown identifier \"x\"."),
				MessageParsers.MODELSIM.getMarker("** Error: /p/a.vhd(12): (vcom-1136) Unknown identifier \"x\"."));
		// A "(suppressible)" tag after the severity is still accepted, and a line without a code
		// gives the empty code.
		assertEquals(marker(Severity.WARNING, "a.v", "", 3, "ModelSim: Port 1 is pruned."),
				MessageParsers.MODELSIM.getMarker("** Warning (suppressible): a.v(3): Port 1 is pruned."));
		assertEquals(marker(Severity.INFO, "/p/a.vhd", "", 1, "ModelSim: note"), MessageParsers.MODELSIM.getMarker("** Note: /p/a.vhd(1): note"));
		assertEquals(marker(Severity.ERROR, "/p/a b.vhd", "COMP96_0015", 12, "Riviera-PRO: ';' expected."),
				MessageParsers.ALDEC.getMarker("Error: COMP96_0015 /p/a b.vhd : (12, 3): ';' expected."));
		assertEquals(marker(Severity.WARNING, "/p/a.vhd", "", 4, "Riviera-PRO: bounds"),
				MessageParsers.ALDEC.getMarker("Warning: /p/a.vhd : (4, 39): bounds"));
		// ALINT elaboration form "# ALINT: Error: path (line): CODE: text".
		assertEquals(marker(Severity.ERROR, "/p/a.vhd", "ELAB_1", 7, "ALINT: unit not found"),
				MessageParsers.ALINT_ELABORATION.getMarker("# ALINT: Error: /p/a.vhd (7): ELAB_1: unit not found"));
		// ALINTPRO form "CODE [Warning] path:line: text" also gets the "ALINT: " prefix.
		assertEquals(marker(Severity.WARNING, "/p/a.vhd", "ALINT_UNUSED", 10, "ALINT: signal \"s\" is never referenced"),
				MessageParsers.ALINTPRO.getMarker("ALINT_UNUSED [Warning] /p/a.vhd:10: signal \"s\" is never referenced"));
	}

	@Test
	void linesThatAreNoMessagesAreSkipped() {
		// An error with a path but no "(line)" is a compiler summary, not a message, so no marker.
		assertNull(MessageParsers.MODELSIM.getMarker("** Error: /p/a.vhd: VHDL Compiler exiting"));
		assertNull(MessageParsers.MODELSIM.getMarker("Model Technology ModelSim vcom 2020.1"));
		assertNull(MessageParsers.ALDEC.getMarker("Compile failure 2 Errors 0 Warnings"));
		assertNull(MessageParsers.ALINT_ELABORATION.getMarker("# ALINT: Done: 1 error(s), 7 warning(s) for work.top2"));
	}

	@Test
	void consoleLinksEachProjectMessageToItsFileAndLine() throws Exception {
		TestPlugin.get(ToolChainsPreferences.class); // the plug-in runs, as it does once its console shows
		IProject project = TestPlugin.project(dir, "links", "a.vhd", "entity a is end;\n", "b.v", "module b;\nendmodule\n");
		// A file outside every workspace project; the third console line names it, and the
		// expected links show it gets none.
		File outside = new File(dir, "c.vhd");
		Files.writeString(outside.toPath(), "entity c is end;\n");
		// getPartitioner must be overridden to make a TextConsole; null is enough here, as the
		// test only reads the document and the hyperlinks.
		TextConsole console = new TextConsole("compiler", null, null, false) {
			@Override
			protected IConsoleDocumentPartitioner getPartitioner() {
				return null;
			}
		};
		MessageParsers.allMessageParsers.forEach(parser -> console.addPatternMatchListener(new PatternMatchListener(parser)));
		console.getDocument().set("Model Technology vcom\n** Error: " + project.getFile("a.vhd").getLocation() + "(12): Unknown identifier \"x\".\n"
				+ "Error: COMP96_0015 " + project.getFile("b.v").getLocation() + " : (2, 3): ';' expected.\n"
				+ "** Error: " + outside + "(1): Unknown identifier \"y\".\n");
		// Pattern matching runs in jobs of the console's family; without this join the links may
		// not be made yet.
		Job.getJobManager().join(console, null);

		IDocument document = console.getDocument();
		List<String> links = new ArrayList<>();
		for (IHyperlink link : console.getHyperlinks()) {
			IRegion region = console.getRegion(link);
			links.add(((FileHyperlink) link).file.getFullPath() + ":" + ((FileHyperlink) link).line + " at " + region.getOffset() + "+" + region.getLength());
		}
		// Sorting makes the check independent of the order getHyperlinks returns; "/links/a.vhd"
		// sorts before "/links/b.v".
		Collections.sort(links);
		// Each link must cover its whole message line: the region from getLineInformation, without
		// the line delimiter.
		IRegion first = document.getLineInformation(1);
		IRegion second = document.getLineInformation(2);
		assertEquals(List.of("/links/a.vhd:12 at " + first.getOffset() + "+" + first.getLength(),
				"/links/b.v:2 at " + second.getOffset() + "+" + second.getLength()), links);
	}
}
