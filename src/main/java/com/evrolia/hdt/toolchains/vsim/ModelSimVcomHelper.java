package com.evrolia.hdt.toolchains.vsim;

import com.google.common.collect.Iterables;
import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;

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
		File _compileDirectory = this.compileDirectoryManager.getCompileDirectory(project, strings[7]);
		final File compileDirectory = _compileDirectory;
		boolean _isAldecVsim = this.isAldecVsim(compileDirectory);
		boolean _not = (!_isAldecVsim);
		if (_not) {
			String _xtrycatchfinallyexpression = null;
			try {
				_xtrycatchfinallyexpression = compileDirectory.getCanonicalPath();
			} catch (final Throwable _t) {
				if (_t instanceof IOException) {
					final IOException e = (IOException)_t;
					_xtrycatchfinallyexpression = null;
				} else {
					throw Exceptions.sneakyThrow(_t);
				}
			}
			final String compilePath = _xtrycatchfinallyexpression;
			if ((compilePath != null)) {
				String _iniFileName = this.getIniFileName();
				IPath _append = new Path(compilePath).append(_iniFileName);
				final String file = _append.toString();
				boolean _exists = new File(file).exists();
				if (_exists) {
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
		List<String> _modelSimIniArguments = this.getModelSimIniArguments(project);
		args.addAll(_modelSimIniArguments);
		args.addAll(filenames);
		return args;
	}
	
	@Override
	public List<String> getVlogArguments(final IProject project, final Library library, final List<URI> vhdlSourceFiles) {
		ArrayList<String> args = CollectionLiterals.<String>newArrayList(ModelSimVcomHelper.strings[2], library.getLibraryName());
		List<String> _modelSimIniArguments = this.getModelSimIniArguments(project);
		args.addAll(_modelSimIniArguments);
		VsimPreferences _vsimPreferences = this.getVsimPreferences();
		IPreference<String> _argumentsVlog = null;
		if (_vsimPreferences!=null) {
			_argumentsVlog=_vsimPreferences.argumentsVlog;
		}
		String _value = null;
		if (_argumentsVlog!=null) {
			_value=_argumentsVlog.getValue();
		}
		final List<String> userArguments = VsimPreferences.split(_value);
		args.addAll(userArguments);
		int _size = vhdlSourceFiles.size();
		boolean _notEquals = (_size != 1);
		if (_notEquals) {
			throw new IllegalArgumentException();
		}
		final URI verilogSourceFile = vhdlSourceFiles.get(0);
		IProject _project = EclipseUtils.getProject(verilogSourceFile);
		final IFile file = this.getIFile(verilogSourceFile, _project);
		if ((file != null)) {
			String _includePathArgument = this.getIncludePathArgument(project, file);
			boolean _isEmpty = _includePathArgument.isEmpty();
			boolean _not = (!_isEmpty);
			if (_not) {
				args.add(_includePathArgument);
			}
			String _file2Argument = this.file2Argument(file);
			args.add(_file2Argument);
		}
		return args;
	}
	
	@Override
	protected String getVerilogVersionArgument(final String version) {
		String _switchResult = null;
		if (version != null) {
			if (version.equals(ModelSimVcomHelper.strings[3])) {
				_switchResult = ModelSimVcomHelper.strings[4];
			} else if (version.equals(ModelSimVcomHelper.strings[8])) {
				_switchResult = ModelSimVcomHelper.strings[6];
			} else {
				_switchResult = ModelSimVcomHelper.strings[4];
			}
		} else {
			_switchResult = ModelSimVcomHelper.strings[4];
		}
		return _switchResult;
	}
	
	public void initVMap(final MessageConsole messageConsole, final File vsimworkingDirectory, final IProgressMonitor monitor) {
		String _vmapPath = this.getVmapPath();
		this.execWithConsole(vsimworkingDirectory, messageConsole, monitor, _vmapPath, ModelSimVcomHelper.strings[9]);
	}
	
	@Override
	public void vMap(final IProject project, final Library library, final MessageConsole messageConsole, final File vsimworkingDirectory, final File compileDirectory, final IProgressMonitor monitor) {
		String _vmapPath = this.getVmapPath();
		List<String> _modelSimIniArguments = this.getModelSimIniArguments(project);
		Iterable<String> _concat = Iterables.<String>concat(Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(_vmapPath)), _modelSimIniArguments);
		String _libraryName = library.getLibraryName();
		String _string = compileDirectory.toString();
		Iterable<String> _concat_1 = Iterables.<String>concat(_concat, Collections.<String>unmodifiableList(CollectionLiterals.<String>newArrayList(_libraryName, _string)));
		this.execWithConsole(vsimworkingDirectory, messageConsole, monitor, ((String[])Conversions.unwrapArray(_concat_1, String.class)));
	}
	
	@Override
	public Iterable<String> execWithConsole(final File workingDirectory, final MessageConsole messageConsole, final IProgressMonitor monitor, final String... command) {
		return this.processBuilderService.execWithConsole(workingDirectory, messageConsole, monitor, ModelSimVcomHelper.ignoredFlags, command);
	}
}
