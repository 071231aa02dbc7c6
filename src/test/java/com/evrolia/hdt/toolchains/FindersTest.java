/*
 * Tests the folder finders. CompilerFinder.findOnPath must find every named tool in a single PATH
 * folder, findDirectories filters the child folders of a folder by a pattern, and
 * VsimCompilerFinder looks on the PATH first. QuartusUtils checks a folder by its bin/quartus_sh
 * file and recognises a project file by its qpf extension in any letter case.
 */
package com.evrolia.hdt.toolchains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrolia.hdt.toolchains.altera.quartus.QuartusUtils;
import com.evrolia.hdt.toolchains.vsim.VsimCompilerFinder;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finding tool installations on the PATH (the build puts stubs/tools/modelsim first on it) and in folders.
 */
class FindersTest {
	@TempDir
	File dir;

	@Test
	void compilerFinderFindsTheFolderHoldingAllTools() {
		// The stub folder holds vcom, vlog and vsim, so the whole set resolves to it.
		assertEquals(TestPlugin.MODELSIM, CompilerFinder.findOnPath(Set.of("vcom", "vlog", "vsim")));
		// One absent tool makes the lookup fail, even though vcom alone is on the PATH.
		assertNull(CompilerFinder.findOnPath(Set.of("vcom", "no-such-tool")));
		// The PATH is searched before the default roots, so the stub folder is found ahead of any
		// installation under those roots.
		assertEquals(TestPlugin.MODELSIM, VsimCompilerFinder.getDefaultVComLocation());
	}

	@Test
	void findDirectoriesListsTheMatchingFolders() {
		new File(dir, "modelsim_10").mkdir();
		new File(dir, "other").mkdir();
		assertEquals(List.of(new File(dir, "modelsim_10")), CompilerFinder.findDirectories(dir, Pattern.compile("modelsim.*")));
		// A folder that does not exist yields an empty list rather than an exception.
		assertEquals(List.of(), CompilerFinder.findDirectories(new File(dir, "missing"), Pattern.compile(".*")));
	}

	@Test
	void quartusFolderIsCheckedByItsLayout() throws Exception {
		File quartus = new File(dir, "quartus");
		new File(quartus, "bin").mkdirs();
		// A bin folder without quartus_sh is still an error; creating that file makes the same
		// path pass.
		assertNotNull(QuartusUtils.getErrorMessageQuartusPath(quartus.getPath()));
		new File(quartus, "bin/quartus_sh").createNewFile();
		assertNull(QuartusUtils.getErrorMessageQuartusPath(quartus.getPath()));
		// An empty path gives no error message.
		assertNull(QuartusUtils.getErrorMessageQuartusPath(""));
		String missing = QuartusUtils.getErrorMessageQuartusPath(new File(dir, "missing").getPath());
		assertNotNull(missing);
		// The message for a folder that does not exist differs from the one for the parent of a
		// valid installation.
		assertFalse(missing.equals(QuartusUtils.getErrorMessageQuartusPath(quartus.getParent())));
		// No default location is expected to exist on the test machine, so discovery is expected
		// to yield null.
		assertNull(QuartusUtils.discoverQuartusPath());
		assertTrue(QuartusUtils.getDefaultQuartusLocations().stream().allMatch(location -> location.endsWith("quartus")));
	}

	@Test
	void quartusProjectFileIsRecognised() {
		assertTrue(QuartusUtils.isQuartusProjectFile(new File("Top.QPF")));
		assertFalse(QuartusUtils.isQuartusProjectFile(new File("top.qsf")));
		assertEquals("top", QuartusUtils.getProjectName(new File("/p/top.qpf")));
	}
}
