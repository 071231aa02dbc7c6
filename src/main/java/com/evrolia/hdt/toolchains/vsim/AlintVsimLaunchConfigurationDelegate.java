package com.evrolia.hdt.toolchains.vsim;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.evrolia.hdt.toolchains.aldec.ALINTPreferences;
import com.evrolia.hdt.toolchains.aldec.RivieraPreferences;
import com.evrolia.hdt.toolchains.builder.external.ExternalMarker;
import com.evrolia.hdt.toolchains.builder.external.ICompilationService;
import com.evrolia.hdt.toolchains.builder.external.MessageParsers;
import com.evrolia.hdt.toolchains.builder.external.PatternMatchListener;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.xtext.diagnostics.Severity;

@SuppressWarnings("restriction")
public class AlintVsimLaunchConfigurationDelegate extends AbstractVsimLaunchConfigurationDelegate {

	private static final String[] strings = decodeStrings();

	public static final String ID = strings[0];
	public static final String MARKER_ID = strings[12];
	static final Logger LOG = Logger.getLogger(AlintVsimLaunchConfigurationDelegate.class);
	
	@Inject private AldecCompilationService compilationService;
	@Inject private AldecVcomHelper vcomHelper;

	private static String[] decodeStrings() {
		String[] result = new String[13];
		int count = decodeChunks(result, 0, "\u001a8\u009a/\u00d5\u00beH\u0016;\u009e`\u009e\u00a0^\ry\u0083n\u00df\u00a4Y\u00116\u009eo\u00c3\u00e6[\u0015>\u0099u\u00fc\u00a9O\u00174\u009fB\u00df\u00a6\\\u00100\u0082s\u00d1\u00bcS\u00169\u00a3x\u00c0\u00ad\u0002T;\u0002T4\":8\u0082m\u00d4\u00e8T\u0016#\u00d7v\u00c2\u00a1N\u001cw\u0083i\u00d5\u00e8Y\u00169\u0084n\u00dc\u00ad\u001a\u00112\u0096e\u00d5\u00ba\u0004Yz\u00da,\u000bTz\u00da!\u00f1\u0084s7\u0003\u00cd!\u0014:%\u0092`\u00c4\u00ad\u001a8\u001b\u00beO\u00e4\u00e8W\u0018%\u009cd\u00c2\u00bb\u0007\b\"\u009eu\u0090\u00e5\\\t\u0018;\u009eo\u00c4\u00e6V\u00160", 55);
		decodeChunks(result, count, "\b\"\u009eu\u0003T3\u0098\u0006T6\u009bh\u00de\u00bc&\u001a8\u009a/\u00d5\u00beH\u0016;\u009e`\u009e\u00a0^\ry\u0083n\u00df\u00a4Y\u00116\u009eo\u00c3\u00e6[\u0015>\u0099u\u00fd\u00a9H\u00122\u0085", 4);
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
			return 121;
		case 1:
			return 87;
		case 2:
			return 247;
		case 3:
			return 1;
		case 4:
			return 176;
		case 5:
			return 200;
		default:
			return 58;
		}
	}

	@Override
	protected ICompilationService getCompileService() {
		return compilationService;
	}
	
	@Override
	protected AbstractVcomHelper getVcomHelper() {
		return vcomHelper;
	}
	
	protected boolean isClassic(){
		return true;
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		IProcess process = createIProcess(configuration, launch);

		IConsole console = DebugUITools.getConsole(process);
		
		if (console instanceof TextConsole) {
			addPatternListeners(console);
			IDocument doc = ((TextConsole) console).getDocument();
			try {
				doc.replace(0, 0, strings[5]	+ launch.getLaunchConfiguration().getName() + strings[4]);
			} catch (BadLocationException e) {
				LOG.error(strings[3], e);
			}
		}
		
		final StringBuffer normalOutput = new StringBuffer();
		IStreamsProxy streamsProxy = process.getStreamsProxy();
		// what the process wrote before a listener was added is taken from the monitor's contents
		IStreamMonitor outputMonitor = streamsProxy.getOutputStreamMonitor();
		synchronized (outputMonitor) {
			outputMonitor.addListener(new StdoutCollector(this, normalOutput.append(outputMonitor.getContents())));
		}
		final StringBuffer errorOutput = new StringBuffer();
		IStreamMonitor errorMonitor = streamsProxy.getErrorStreamMonitor();
		synchronized (errorMonitor) {
			errorMonitor.addListener(new StderrCollector(this, errorOutput.append(errorMonitor.getContents())));
		}
		
		
		// Poll until the process has terminated
		while (!process.isTerminated()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		List<ExternalMarker> markers = collectMarkers(normalOutput, errorOutput);
		scheduleMarkerJob(getProject(configuration), markers);
	}
	
	private void addPatternListeners(IConsole console) {
		((TextConsole) console).addPatternMatchListener(new PatternMatchListener(MessageParsers.ALINT_ELABORATION));
		((TextConsole) console).addPatternMatchListener(new PatternMatchListener(MessageParsers.ALINTPRO));
	}

	private List<ExternalMarker> collectMarkers(final StringBuffer normalOutput, final StringBuffer errorOutput) {
		Iterable<String> lines = Splitter.on("\n").split(errorOutput.toString() + normalOutput.toString());
		List<ExternalMarker> markers = Lists.newArrayList();
			
		for (String line : lines) {
			ExternalMarker alintMarker = MessageParsers.ALINT_ELABORATION.getMarker(line);
			if (alintMarker != null) {
				markers.add(alintMarker);
				continue;
			}

			ExternalMarker alintProMarker = MessageParsers.ALINTPRO.getMarker(line);
			if (alintProMarker != null) {
				markers.add(alintProMarker);
			}

		}
		return markers;
	}

	private void scheduleMarkerJob(IProject project, List<ExternalMarker> markers) {
		new MarkerCreationJob(this, strings[6], project, markers).schedule();
	}
	
	
	int toMarkerSeverity(Severity severity) {
		switch (severity) {
		case ERROR:
			return IMarker.SEVERITY_ERROR;
		case WARNING:
			return IMarker.SEVERITY_WARNING;
		case INFO:
			return IMarker.SEVERITY_INFO;
		default:
			/* Fall through */
		}
		throw new IllegalStateException();
	}

	
	@Inject ALINTPreferences preferences;
	
	@Override
	protected String[] getArguments(String toplevelDesign, String libraryPath,
			String libraryName, IProject project) {
		List<String> arguments = Lists.newArrayList();
		arguments.add(vcomHelper.getVsimPath());
		if(isClassic()) {
			arguments.add(strings[2]);
		}
		arguments.add(strings[11]);
		arguments.add(toplevelDesign);
		arguments.add(libraryPath);
		arguments.add(libraryName);
		boolean unixShell = false;
		if (unixShell) {
			arguments.add(strings[1]);
			arguments.add(strings[8]);
			arguments.add(strings[10]);
			arguments.add(strings[7]);
		}
		if(isClassic()) {
			arguments.add(strings[10]);
			arguments.add(strings[9]);
		}
		arguments.addAll(RivieraPreferences.split(preferences.argumentsVsim.getValue()));
		return arguments.toArray(new String[arguments.size()]);
	}

	@Override
	protected File getWorkingDirectory(File projectLocation, IProject project) {
		return vcomHelper.getWorkingDirectory(project, compilationService.getCompilerName());
	}
}
