/*
 * Acts as the base compilation service for a tool family whose library, compile, delete and
 * validation steps all go to the helper that subclasses return from getVcomHelper. Each step
 * passes that helper the console from findConsole plus the build path and progress monitor.
 * executeCompiler picks the VHDL or Verilog entry point from the version's language. All the
 * capability flags answer true, so the base class may compile incrementally and in parallel and
 * delete primary and secondary units.
 */
package com.evrolia.hdt.toolchains.vsim;

import com.evrolia.hdt.shared.annotations.NonNullByDefault;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.resource.HdlVersion;
import com.evrolia.hdt.shared.resource.Language;
import com.evrolia.hdt.toolchains.builder.external.AbstractCompilationService;
import com.evrolia.hdt.toolchains.builder.external.ToolchainHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.naming.QualifiedName;

@NonNullByDefault
public abstract class VSimCompilationService extends AbstractCompilationService {

	/**
	 * The helper is fetched anew on every call, so each operation uses whatever instance the
	 * subclass returns at that moment.
	 */
	protected abstract AbstractVcomHelper getVcomHelper();

	@Override
	protected void addLibrary(Library library, File buildPath, IProgressMonitor monitor) {
		getVcomHelper().vLib(library, findConsole(), buildPath, monitor);
	}

	@Override
	protected void mapLibrary(IProject project, Library library, File libraryPath, File buildPath, IProgressMonitor monitor) {
		getVcomHelper().vMap(project, library, findConsole(), libraryPath, buildPath, monitor);
	}

	@Override
	protected Iterable<String> executeCompiler(File buildPath, IProgressMonitor monitor, IProject project, Library library, HdlVersion hdlVersion, List<URI> paths) {
		// Stays null when the version has no language or one outside Vhdl and Verilog, so callers
		// get null rather than an empty iterable.
		Iterable<String> output = null;
		Language language = hdlVersion.getLanguage();
		// Needed because a switch on a null enum throws NullPointerException.
		if (language != null) {
			switch (language) {
			case Vhdl:
				output = getVcomHelper().vCom(library, hdlVersion, paths, project, findConsole(), buildPath, monitor);
				break;
			case Verilog:
				output = getVcomHelper().vLog(library, hdlVersion, paths, project, findConsole(), buildPath, monitor);
				break;
			default:
				break;
			}
		}
		return output;
	}

	@Override
	protected void deleteDesignUnit(File buildPath, IProgressMonitor monitor, QualifiedName qualifiedName) {
		getVcomHelper().vDel(qualifiedName, findConsole(), buildPath, monitor);
	}

	@Override
	protected ToolchainHelper getToolchainHelper() {
		// The same helper also serves as the generic toolchain helper.
		return getVcomHelper();
	}

	@Override
	protected boolean canCompileParallel(Language language) {
		return true;
	}

	@Override
	protected boolean canDeletePrimaryUnits() {
		return true;
	}

	@Override
	protected boolean canDeleteSecundaryUnits() {
		return true;
	}

	@Override
	protected boolean canCompileIncrementally() {
		return true;
	}

	@Override
	public Set<String> validateInstallation(@Nullable File testLocation) {
		// The nullable location is handed on unchanged, and the returned set comes from the
		// helper.
		return getVcomHelper().validateVhdlInstallation(testLocation);
	}
}
