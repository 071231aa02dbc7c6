package com.evrolia.hdt.toolchains.vsim;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

public class ModelSimVcomHelper extends AbstractVcomHelper {
	
	private static final String[] strings = decodeStrings();
	
	private static final Set<String> ignoredFlags = Collections.unmodifiableSet(CollectionLiterals.<String>newHashSet(
		strings[5]));
	
	private static String[] decodeStrings() {
		String[] result = new String[10];
		int count = decodeChunks(result, 0, "\u00ba@}`E\u00c2\u008d\u00fe@{jI\f\u00faBvaL\u00dd\u0097\u00fa\u0003{jI\u0005\u00baZ}vK\u000b\u00c1H`mL\u00c1\u0099\u00a5\u001d\"5\r\u00ba[~kG\u009e\u00cf\u00f4B\u007ftA\u00da\b\u00dabVAl\u00fd\u00b7\u00da\u0003\u00ba^d\b\u00daBvaL\u00fd\u0097\u00fa", 12);
		decodeChunks(result, count, "\u00c4TapE\u00c3\u00a8\u00f2_{hO\u00c9\u00cc\u00a7\u001c \u0002\u00baN", 17);
		return result;
	}
	
	/*
	 * Decodes an encoded string made of chunks; every chunk after the first is
	 * preceded by a character holding its length.
	 */
	private static int decodeChunks(String[] target, int count, String encoded, int firstLength) {
		int chunkLength = firstLength;
		int index = 0;
		while (true) {
			target[count++] = decode(encoded.substring(index, index + chunkLength));
			index += chunkLength;
			if (index >= encoded.length()) {
				return count;
			}
			chunkLength = encoded.charAt(index);
			index++;
		}
	}
	
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		for (int position = 0; position < chars.length; position++) {
			chars[position] = (char) (chars[position] ^ keyAt(position));
		}
		return new String(chars).intern();
	}
	
	private static int keyAt(int position) {
		switch (position % 7) {
			case 0:
				return 151;
			case 1:
				return 45;
			case 2:
				return 18;
			case 3:
				return 4;
			case 4:
				return 32;
			case 5:
				return 174;
			default:
				return 254;
		}
	}
	
	public List<String> getModelSimIniArguments(final IProject project) {
		final File compileDirectory = this.compileDirectoryManager.getCompileDirectory(project, strings[7]);
		if (!this.isAldecVsim(compileDirectory)) {
			String compilePath = null;
			try {
				compilePath = compileDirectory.getCanonicalPath();
			} catch (final IOException e) {
				compilePath = null;
			}
			if (compilePath != null) {
				final String file = new Path(compilePath).append(this.getIniFileName()).toString();
				if (new File(file).exists()) {
					return Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(ModelSimVcomHelper.strings[0], file));
				}
			}
		}
		return Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList());
	}
	
	@Override
	public String getIniFileName() {
		return ModelSimVcomHelper.strings[1];
	}
	
	@Override
	public List<String> getVcomArguments(final IProject project, final Library library, final List<String> filenames) {
		ArrayList<String> args = CollectionLiterals.<String>newArrayList(ModelSimVcomHelper.strings[2], library.getLibraryName());
		args.addAll(this.getModelSimIniArguments(project));
		args.addAll(filenames);
		return args;
	}
	
	@Override
	public List<String> getVlogArguments(final IProject project, final Library library, final List<URI> verilogSourceFiles) {
		ArrayList<String> args = CollectionLiterals.<String>newArrayList(ModelSimVcomHelper.strings[2], library.getLibraryName());
		args.addAll(this.getModelSimIniArguments(project));
		VsimPreferences vsimPreferences = this.getVsimPreferences();
		IPreference<String> argumentsVlog = null;
		if (vsimPreferences != null) {
			argumentsVlog = vsimPreferences.argumentsVlog;
		}
		String value = null;
		if (argumentsVlog != null) {
			value = argumentsVlog.getValue();
		}
		final List<String> userArguments = VsimPreferences.split(value);
		args.addAll(userArguments);
		if (verilogSourceFiles.size() != 1) {
			throw new IllegalArgumentException();
		}
		final URI verilogSourceFile = verilogSourceFiles.get(0);
		final IFile file = this.getIFile(verilogSourceFile, EclipseUtils.getProject(verilogSourceFile));
		if (file != null) {
			String includePathArgument = this.getIncludePathArgument(project, file);
			if (!includePathArgument.isEmpty()) {
				args.add(includePathArgument);
			}
			args.add(this.file2Argument(file));
		}
		return args;
	}
	
	@Override
	protected String getVerilogVersionArgument(final String version) {
		String versionArgument = null;
		if (version != null) {
			if (version.equals(ModelSimVcomHelper.strings[3])) {
				versionArgument = ModelSimVcomHelper.strings[4];
			} else if (version.equals(ModelSimVcomHelper.strings[8])) {
				versionArgument = ModelSimVcomHelper.strings[6];
			} else {
				versionArgument = ModelSimVcomHelper.strings[4];
			}
		} else {
			versionArgument = ModelSimVcomHelper.strings[4];
		}
		return versionArgument;
	}
	
	public void initVMap(final MessageConsole messageConsole, final File vsimworkingDirectory, final IProgressMonitor monitor) {
		this.execWithConsole(vsimworkingDirectory, messageConsole, monitor, this.getVmapPath(), ModelSimVcomHelper.strings[9]);
	}
	
	@Override
	public void vMap(final IProject project, final Library library, final MessageConsole messageConsole, final File vsimworkingDirectory, final File compileDirectory, final IProgressMonitor monitor) {
		Iterable<String> command = Iterables.concat(Collections.singletonList(this.getVmapPath()), this.getModelSimIniArguments(project),
				Arrays.asList(library.getLibraryName(), compileDirectory.toString()));
		this.execWithConsole(vsimworkingDirectory, messageConsole, monitor, Iterables.toArray(command, String.class));
	}
	
	@Override
	public Iterable<String> execWithConsole(final File workingDirectory, final MessageConsole messageConsole, final IProgressMonitor monitor, final String... command) {
		return this.processExecutorService.execWithConsole(workingDirectory, messageConsole, monitor, ModelSimVcomHelper.ignoredFlags, command);
	}
}
