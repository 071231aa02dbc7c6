package com.evrolia.hdt.toolchains.vsim;

import com.google.common.collect.ObjectArrays;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.evrolia.hdt.toolchains.builder.external.ICompilationService;
import com.evrolia.hdt.toolchains.mentor.ModelSimCompilationService;
import com.evrolia.hdt.toolchains.mentor.ModelSimPreferences;
import com.evrolia.hdt.toolchains.mentor.VsimPreferences;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ModelSimVsimLaunchConfigurationDelegate extends AbstractVsimLaunchConfigurationDelegate {

	public static final String ID;

	@Inject
	private ModelSimCompilationService compilationService;
	@Inject
	private ModelSimVcomHelper vcomHelper;
	@Inject
	ModelSimPreferences vsimPreferences;

	@Override
	protected ICompilationService getCompileService() {
		return compilationService;
	}

	@Override
	protected AbstractVcomHelper getVcomHelper() {
		return vcomHelper;
	}

	@Override
	protected String[] getArguments(String entity, String architecture, String configuration, IProject project) {
		int vcomCounter = AbstractVcomHelper.vcomCounter;
		List<String> arg = Lists.newArrayList();
		arg.add(vcomHelper.getVsimPath());
		arg.addAll(VsimPreferences.split(vsimPreferences.argumentsVsim.getValue()));
		boolean runInGui = vsimPreferences.runInGui.getValue();
		if (runInGui) {
			arg.add(launchStrings[1]);
			if (vcomCounter != 0) {
				arg.add(launchStrings[0]);
			}
		} else {
			arg.add(launchStrings[0]);
		}

		if (vsimPreferences.isElaborateTopLevel()) {
			arg.add("" + entity + "." + architecture
					+ ((!configuration.isEmpty()) ? ("(" + configuration + ")") : ""));
			if (!runInGui) {
				arg.add(launchStrings[4]);
				arg.add(launchStrings[3]);
			}
		}

		return arg.toArray(new String[arg.size()]);
	}

	@Override
	protected File getWorkingDirectory(File workingDir, IProject project) {
		return workingDir;
	}

	@Override
	protected String[] getSystemEnvironmentVariables(IProject project) {
		List<String> modelSimIniArguments = vcomHelper.getModelSimIniArguments(project);
		String[] runtimeEnvironments = super.getSystemEnvironmentVariables(project);
		if (modelSimIniArguments.size() < 1) {
			return runtimeEnvironments;
		}

		String iniFile = modelSimIniArguments.get(1);
		String envvar = new StringBuilder(launchStrings[2]).append(iniFile).toString();
		return ObjectArrays.concat(runtimeEnvironments, envvar);
	}

	private static final String[] launchStrings;

	// Decodes the encoded string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "\u0087\u00f7\u0004\u0087\u00f3\u0000\t\t\u00e7\u00db1%\u008c\u00a0>\u00e7\u00a9\u0011\u00d8\u00e1\u001b@\u00ed\u0092\u001b\u00c6\u00afU\u0011\u00b5\u009a\u0003\u008a\u00b9\u0013";
		int encodedLength = "\u0087\u00f7\u0004\u0087\u00f3\u0000\t\t\u00e7\u00db1%\u008c\u00a0>\u00e7\u00a9\u0011\u00d8\u00e1\u001b@\u00ed\u0092\u001b\u00c6\u00afU\u0011\u00b5\u009a\u0003\u008a\u00b9\u0013"
				.length();
		char segmentLength = '\u0002';
		int offset = -1;
		decoding: while (true) {
			offset++;
			String segment = encoded.substring(offset, offset + segmentLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (currentPhase) {
							case 0:
								decoded[count++] = value;
								if ((offset += segmentLength) < encodedLength) {
									segmentLength = encoded.charAt(offset);
									break;
								}
								launchStrings = decoded;
								ID = launchStrings[5];
								break decoding;
							default:
								decoded[count++] = value;
								if ((offset += segmentLength) < encodedLength) {
									segmentLength = encoded.charAt(offset);
									continue decoding;
								}
								encoded = "\u0087\u00f0\u001a)\u00c9\u00fb\u0018N\u00a5\u0085\u0005\u00c5\u00f8\u001c\u0001\u00ee\u009b\u0013\u00de\u00ba\u0001\u000f\u00af\u009f\u0014\u00c2\u00f5\u001c\u000e\u00b3\u00dd\u001a\u00c5\u00f0\u0010\f\u00b3\u009a\u001a\u00e6\u00f5\u0000\u000e\u00a3\u009b";
								encodedLength = "\u0087\u00f0\u001a)\u00c9\u00fb\u0018N\u00a5\u0085\u0005\u00c5\u00f8\u001c\u0001\u00ee\u009b\u0013\u00de\u00ba\u0001\u000f\u00af\u009f\u0014\u00c2\u00f5\u001c\u000e\u00b3\u00dd\u001a\u00c5\u00f0\u0010\f\u00b3\u009a\u001a\u00e6\u00f5\u0000\u000e\u00a3\u009b"
										.length();
								segmentLength = '\u0003';
								offset = -1;
								break;
							}
							offset++;
							segment = encoded.substring(offset, offset + segmentLength);
							phase = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					char[] target = buffer;
					int position = index;
					while (true) {
						char current = target[position];
						int key;
						switch (index % 7) {
						case 0:
							key = 170;
							break;
						case 1:
							key = 148;
							break;
						case 2:
							key = 117;
							break;
						case 3:
							key = 96;
							break;
						case 4:
							key = 192;
							break;
						case 5:
							key = 243;
							break;
						default:
							key = 119;
							break;
						}
						target[position] = (char) (current ^ key);
						index++;
						if (limit != 0) {
							checkEnd = 1;
							break;
						}
						target = buffer;
						position = limit;
					}
				}
			}
		}
	}
}
