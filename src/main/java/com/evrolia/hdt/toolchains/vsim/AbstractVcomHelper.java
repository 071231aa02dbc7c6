package com.evrolia.hdt.toolchains.vsim;

import com.google.common.base.Preconditions;
import com.google.common.collect.ObjectArrays;
import com.google.inject.Inject;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.resource.HdlVersion;
import com.evrolia.hdt.shared.ui.builder.IPreprocessorConfigurationAccess;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.IToolchain;
import com.evrolia.hdt.toolchains.Util;
import com.evrolia.hdt.toolchains.aldec.RivieraPreferences;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;
import com.evrolia.hdt.toolchains.builder.external.MessageParser;
import com.evrolia.hdt.toolchains.builder.external.ToolchainHelper;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public abstract class AbstractVcomHelper extends ToolchainHelper {
	@Inject private ToolChainsPreferences toolChainsPreferences;

	/** The Class Logger. */
	private static final Logger logger = Logger.getLogger(AbstractVcomHelper.class);

	/** The Constant VLIB_EXE. */
	public static final String VLIB_EXE;

	/** The Constant VMAP_EXE. */
	public static final String VMAP_EXE;

	/** The Constant VCOM_EXE. */
	public static final String VCOM_EXE;

	/** The Constant VDEL_EXE. */
	public static final String VDEL_EXE;

	/** The Constant VSIM_EXE. */
	public static final String VSIM_EXE;

	public static final String VLOG_EXE;

	@Inject protected ExternalCompilerCompileDirectoryManager compileDirectoryManager;

	/**
	 * Gets the vcom arguments.
	 * 
	 * @param project
	 *        the project
	 * @param library
	 *        the library
	 * @param currentArguments
	 *        the current arguments
	 * @return the vcom arguments
	 */
	public abstract List<String> getVcomArguments(IProject project, Library library,
			List<String> currentArguments);

	public abstract List<String> getVlogArguments(IProject project, Library library, List<URI> files);

	public VsimPreferences getVsimPreferences() {
		IToolchain activeToolchain = toolChainsPreferences.getActiveToolchain();
		if (activeToolchain instanceof VsimToolchain) {
			VsimToolchain vsimToolchain = (VsimToolchain) activeToolchain;
			return vsimToolchain.getPreferences();
		}
		return null;
	}

	/**
	 * Gets the installation path without any appends.
	 * 
	 * @return the installation path
	 */
	public String getInstallationPath() {
		VsimPreferences prefs = getVsimPreferences();
		String installPath = null;
		if (prefs != null) {
			installPath = prefs.getExternalCompilerPath();
		}
		installPath = Util.performStringSubstitution(installPath);
		if (installPath == null || installPath.isEmpty()) {
			return "";
		}
		return installPath + File.separatorChar;
	}

	/**
	 * Gets the vcom path.
	 * 
	 * @return the vcom path
	 */
	public String getVcomPath() {
		String installationPath = getInstallationPath();
		return installationPath + VCOM_EXE;
	}

	/**
	 * Gets the vlib path.
	 * 
	 * @return the vlib path
	 */
	public String getVlibPath() {
		String installationPath = getInstallationPath();
		return installationPath + VLIB_EXE;
	}

	/**
	 * Gets the vmap path.
	 * 
	 * @return the vmap path
	 */
	public String getVmapPath() {
		String installationPath = getInstallationPath();
		return installationPath + VMAP_EXE;
	}

	/**
	 * Gets the vdel path.
	 * 
	 * @return the vdel path
	 */
	public String getVdelPath() {
		String installationPath = getInstallationPath();
		return installationPath + VDEL_EXE;
	}

	/**
	 * Gets the vsim path.
	 * 
	 * @return the vsim path
	 */
	public String getVsimPath() {
		String installationPath = getInstallationPath();
		return installationPath + VSIM_EXE;
	}

	public String getVlogPath() {
		String installationPath = getInstallationPath();
		return installationPath + VLOG_EXE;
	}

	/** Contents of the VHDL installation path. */
	private static final Set<String> vhdlInstallationFiles;

	/** Contents of the Verilog installation path. */
	private static final Set<String> verilogInstallationFiles;

	/**
	 * Validates the toolchain installation. The actual file contents are compared with a list of expected
	 * files.
	 * 
	 * @param alternativeInstallDir
	 *        Installation path for the specific toolchain installation that must be validated. Can differ
	 *        from the value in the preference page, e.g., when installation path changes.
	 * @return Set of paths which are "invalid" or expected paths which are missing
	 */
	@Override
	public Set<String> validateVhdlInstallation(@Nullable File alternativeInstallDir) {
		File installDir = null;
		if (alternativeInstallDir != null) {
			installDir = alternativeInstallDir;
		} else {
			installDir = new File(getInstallationPath());
		}
		return validateInstallation(installDir, vhdlInstallationFiles);
	}

	/**
	 * Validates the Verilog toolchain installation. The actual file contents are compared with a list of
	 * expected files.
	 * 
	 * @param alternativeInstallDir
	 *        Installation path for the specific toolchain installation that must be validated. Can differ
	 *        from the value in the preference page, e.g., when installation path changes.
	 * @return Set of paths which are "invalid" or expected paths which are missing
	 */
	@Override
	public Set<String> validateVerilogInstallation(@Nullable File alternativeInstallDir) {
		File installDir = null;
		if (alternativeInstallDir != null) {
			installDir = alternativeInstallDir;
		} else {
			installDir = new File(getInstallationPath());
		}
		return validateInstallation(installDir, verilogInstallationFiles);
	}

	/**
	 * Executes vlib on the given parameters.
	 * 
	 * @param library
	 *        the library
	 * @param console
	 *        the console
	 * @param workingDirectory
	 *        Working directory path
	 * @param monitor
	 *        the monitor
	 */
	public void vLib(Library library, MessageConsole console, File workingDirectory, IProgressMonitor monitor) {
		execWithConsole(workingDirectory, console, monitor, getVlibPath(), library.getLibraryName());
	}

	/**
	 * Executes vmap.
	 * 
	 * @param project
	 *        IProject
	 * @param library
	 *        Current library
	 * @param console
	 *        Console used for displaying messages
	 * @param workingDirectory
	 *        Working directory path
	 * @param monitor
	 *        the monitor
	 */
	public void vMap(IProject project, Library library, MessageConsole console, File workingDirectory,
			File outputDirectory, IProgressMonitor monitor) {
		execWithConsole(workingDirectory, console, monitor, getVmapPath(), library.getLibraryName(),
				outputDirectory.toString());
	}

	/**
	 * Removes the package or entity/config out of a library.
	 * 
	 * @param qualifiedName
	 *        Qualified name
	 * @param console
	 *        Console used for displaying messages
	 * @param workingDirectory
	 *        Working directory path
	 * @param monitor
	 *        the monitor
	 */
	public void vDel(QualifiedName qualifiedName, MessageConsole console, File workingDirectory,
			IProgressMonitor monitor) {
		String libName = qualifiedName.getFirstSegment();
		final List<String> ns = qualifiedName.skipFirst(1).getSegments();
		Preconditions.checkArgument(ns.size() > 0 && ns.size() <= 2);
		ArrayList<String> list = CollectionLiterals.newArrayList(getVdelPath(), vsimStrings[16], libName);
		list.addAll(ns);

		execWithConsole(workingDirectory, console, monitor, list.toArray(new String[list.size()]));
	}

	/**
	 * Execute VCom on the given parameters
	 * 
	 * @param library
	 *        the library
	 * @param hdlVersion
	 *        the HDL version
	 * @param textFiles
	 *        the text files
	 * @param project
	 *        the project
	 * @param console
	 *        the console
	 * @param workingDirectory
	 *        Working directory path
	 * @param monitor
	 *        the monitor
	 * @return the iterable
	 */
	public Iterable<String> vCom(Library library, HdlVersion hdlVersion, List<URI> textFiles, IProject project,
			MessageConsole console, File workingDirectory, IProgressMonitor monitor) {

		VsimPreferences prefs = getVsimPreferences();
		IPreference<String> argumentsVcom = null;
		if (prefs != null) {
			argumentsVcom = prefs.argumentsVcom;
		}
		String currentArguments = null;
		if (argumentsVcom != null) {
			currentArguments = argumentsVcom.getValue();
		}
		List<String> vcomArgs = getVcomArguments(project, library,
				RivieraPreferences.split(currentArguments));
		vcomArgs.addAll(toArgumentList(textFiles));

		// get HDL version
		String versionArgument = getVhdlVersionArgument(hdlVersion);
		Iterable<String> messages = execWithConsole(
			workingDirectory,
			console,
			monitor,
			ObjectArrays.concat(new String[] { getVcomPath(), versionArgument },
				vcomArgs.toArray(new String[vcomArgs.size()]), String.class));
		if (MessageParser.usageCount != 0) {
			vcomCounter++;
		}
		return messages;
	}

	public Iterable<String> vLog(Library library, HdlVersion hdlVersion, List<URI> textFiles, IProject project,
			MessageConsole console, File workingDirectory, IProgressMonitor monitor) {
		List<String> vlogArgs = getVlogArguments(project, library, textFiles);

		String executable = getVlogPath();
		String version = getVerilogVersionArgument(hdlVersion.toString());
		return execWithConsole(workingDirectory, console, monitor,
			ObjectArrays.concat(new String[] { executable, version }, vlogArgs.toArray(new String[vlogArgs.size()]), String.class));
	}

	/**
	 * Gets the VHDL version argument corresponds to compile command option for VHDL version.
	 * 
	 * @param hdlVersion
	 *        the hdl version
	 * @return the VHDL version argument
	 */
	protected String getVhdlVersionArgument(HdlVersion hdlVersion) {
		String version = hdlVersion.toString();
		if (version == null) { throw new IllegalStateException(); }
		if (version.equals(vsimStrings[0])) {
			return vsimStrings[7];
		} else if (version.equals(vsimStrings[5])) {
			return vsimStrings[6];
		} else if (version.equals(vsimStrings[9])) {
			return vsimStrings[14];
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Gets the vlog version argument.
	 * 
	 * @param version
	 *        the version
	 * @return the vlog version argument
	 */
	protected abstract String getVerilogVersionArgument(String version);

	/**
	 * Returns the project work mapping location.
	 * 
	 * @param project
	 *        IProject
	 * @return File : Location of the project work library
	 */
	public File getWorkingDirectory(IProject project, String libraryName) {
		String workingPath = compileDirectoryManager.getCompileDirectory(project, libraryName).toString();
		return new File(workingPath);
	}

	/**
	 * Runs the configured vcom and checks its output to determine whether it is an Aldec binary.
	 * 
	 * @param compilerResource
	 *        not used; the compiler from the preferences is queried
	 * @return whether the vcom output was recognized
	 */
	public boolean isAldecVsim(File compilerResource) {
		try {
			for (String ln : execVcom(null)) {
				if (ln.toLowerCase().contains(vsimStrings[3])) { return true; }
			}
		} catch (IOException e) {
			logger.warn(vsimStrings[10], e);
			return false;
		}

		return false;
	}

	private Iterable<String> execVcom(IProgressMonitor monitor) throws IOException {
		IProgressMonitor workingMonitor = null == monitor ? new NullProgressMonitor() : monitor;
		return processExecutorService.execWithoutConsole(null, workingMonitor, getVcomPath(), vsimStrings[2]);
	}

	protected String getIncludePathArgument(IProject project, IFile file) {
		IPreprocessorConfigurationAccess preprocessorConfigurationAccess = getPreprocessorConfigurationAccess();
		String concat;
		if (preprocessorConfigurationAccess != null) {
			List<String> includePaths = preprocessorConfigurationAccess.getConfiguration(project).getIncludePaths();
			concat = IterableExtensions.join(IterableExtensions.map(
				preprocessorConfigurationAccess.getResources(includePaths), (IResource resource) -> {
					return resource.getLocation();
				}), "+");
		} else {
			concat = file2Argument(file.getParent());
		}
		if (concat.isEmpty()) { return ""; }
		return vsimStrings[8] + concat;
	}

	private static final String[] vsimStrings;
	static {
		String[] strings = new String[17];
		int index = 0;
		String encoded = "6\u0002\t\u0004\u0016V[o\bMM_m\u0016A\u00ee\u000e\u0005\u0001W^z\u0006\u0004\u0016WS}\u00036\u000b\b\u0005M\t\n/W\u0003M\u0002\t\bKRT|\u0001A\u00f3K\u00036\u000b\u0002%#TOs\u0001\b\u00ef\u000fO\u001am\u0010F\u00a1\u0016XUrE\\\u00ee@ZItEA\u00f5\u0013\u001bLz\u0017[\u00e8\u000fU";
		int encodedLength = "6\u0002\t\u0004\u0016V[o\bMM_m\u0016A\u00ee\u000e\u0005\u0001W^z\u0006\u0004\u0016WS}\u00036\u000b\b\u0005M\t\n/W\u0003M\u0002\t\bKRT|\u0001A\u00f3K\u00036\u000b\u0002%#TOs\u0001\b\u00ef\u000fO\u001am\u0010F\u00a1\u0016XUrE\\\u00ee@ZItEA\u00f5\u0013\u001bLz\u0017[\u00e8\u000fU".length();
		char chunkSize = 3;
		int pos = -1;

		outer: for (;;) {
			pos++;
			String chunk = encoded.substring(pos, pos + chunkSize);
			int n = -1;
			for (;;) {
				char[] charArray = chunk.toCharArray();
				int l = charArray.length;
				for (int i = 0; i < (
					l > 1 ? l : 1); i++) {
					charArray[i] ^= (char) (i % 7 == 0 ? 0x60 : i % 7 == 1 ? 0x3B : i % 7 == 2 ? 0x3A : i % 7 == 3 ? 0x1F : i % 7 == 4 ? 0x65 : i % 7 == 5
							? 0x28
							: 0x81);
				}
				String finalString = new String(charArray).intern();
				switch (n) {
				case 0:
					strings[index++] = finalString;
					pos += chunkSize;
					if (pos < encodedLength) {
						chunkSize = encoded.charAt(pos);
						break;
					}
					break outer;
				default:
					strings[index++] = finalString;
					pos += chunkSize;
					if (pos < encodedLength) {
						chunkSize = encoded.charAt(pos);
						continue outer;
					}
					encoded = "\u0016WUx\u0004\u0016XUr\u0004\u0016HSr\u0005M\t\n/]\u0004\u0016__s\u0004MWS}";
					encodedLength = "\u0016WUx\u0004\u0016XUr\u0004\u0016HSr\u0005M\t\n/]\u0004\u0016__s\u0004MWS}".length();
					chunkSize = 4;
					pos = -1;
					break;
				}
				pos++;
				chunk = encoded.substring(pos, pos + chunkSize);
				n = 0;
				continue;
			}
		}
		vsimStrings = strings;
		VLOG_EXE = vsimStrings[11];
		VMAP_EXE = vsimStrings[1];
		VDEL_EXE = vsimStrings[15];
		VLIB_EXE = vsimStrings[4];
		VCOM_EXE = vsimStrings[12];
		VSIM_EXE = vsimStrings[13];
		vhdlInstallationFiles = new VhdlInstallationFilesSupplier().apply();
		verilogInstallationFiles = new VerilogInstallationFilesSupplier().apply();
	}

	public static int vcomCounter = 0;
}
