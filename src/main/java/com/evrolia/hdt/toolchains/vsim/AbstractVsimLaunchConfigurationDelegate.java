package com.evrolia.hdt.toolchains.vsim;

import com.google.common.collect.ImmutableSet;
import com.evrolia.hdt.toolchains.simulation.AbstractSimulationLaunchConfigurationDelegate;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Abstract vsim-specific simulation launch configurationDelegate
 * 
 */
public abstract class AbstractVsimLaunchConfigurationDelegate extends AbstractSimulationLaunchConfigurationDelegate {

	/** Constants used in this class. */
	private static final String configStrings[];

	protected abstract File getWorkingDirectory(File projectLocation, IProject project);

	protected abstract AbstractVcomHelper getVcomHelper();

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		createIProcess(configuration, launch);
	}

	protected IProcess createIProcess(ILaunchConfiguration configuration, ILaunch launch) throws CoreException {
		String library = configuration.getAttribute(configStrings[5], configStrings[0]);
		String entityOrConfiguration = configuration.getAttribute(configStrings[6], configStrings[0]);
		String extraArgs = configuration.getAttribute(configStrings[4], configStrings[0]);

		IProject project = getProject(configuration);
		IPath projectLocation = project.getLocation();
		File workingDirectory = getWorkingDirectory(projectLocation.makeAbsolute().toFile(), project);

		String[] arguments = getArguments(library, entityOrConfiguration, extraArgs, project);

		String[] systemEnvironmentVariables = getSystemEnvironmentVariables(project);

		Process proc = DebugPlugin.exec(arguments, workingDirectory, systemEnvironmentVariables);

		return DebugPlugin.newProcess(launch, proc, configStrings[2]);
	}

	protected abstract String[] getArguments(String library, String entityOrConfiguration, String extraArgs,
			IProject project);

	protected String[] getSystemEnvironmentVariables(IProject project) {
		ImmutableSet.Builder<String> builder = ImmutableSet.builder();
		for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
			String key = entry.getKey();
			if (!configStrings[1].equalsIgnoreCase(key)) {
				builder.add(key + "=" + entry.getValue());
			}
		}

		builder.add(configStrings[3] + getVcomHelper().getInstallationPath() + File.pathSeparatorChar
				+ System.getenv(configStrings[1]));

		ImmutableSet<String> systemEnvironmentVariables = builder.build();
		return systemEnvironmentVariables.toArray(new String[systemEnvironmentVariables.size()]);
	}

	static {
		String[] strings = new String[7];
		int index = 0;
		String encoded = "D\u0014\u00d4\u00b3\u0004c:\u00f2\u0090\u0004E\b\u00cf\u00b5\u0005c:\u00f2\u0090\u0014";
		int encodedLength = "D\u0014\u00d4\u00b3\u0004c:\u00f2\u0090\u0004E\b\u00cf\u00b5\u0005c:\u00f2\u0090\u0014"
						.length();
		char chunkSize = 4;
		int pos = -1;

		outer: for (;;) {
			pos++;
			String chunk = encoded.substring(pos, pos + chunkSize);
			int n = -1;
			for (;;) {
				char[] charArray = chunk.toCharArray();
				int l = charArray.length;
				for (int i = 0; i < (l > 1 ? l : 1); i++) {
					charArray[i] ^= (char) (i % 7 == 0 ? 0x33
							: i % 7 == 1 ? 0x7B
							: i % 7 == 2 ? 0xA6
							: i % 7 == 3 ? 0xD8
							: i % 7 == 4 ? 0x29
							: i % 7 == 5 ? 0x0C
							: 0xBA);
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
					encoded = "_\u001a\u00d3\u00b6Jd\u0094R\t\u00c5\u00b0@x\u00dfP\u000f\u00d3\u00aaL\u000e_\u001a\u00d3\u00b6Jd\u0094_\u0012\u00c4\u00aaH~\u00c3\u0011_\u001a\u00d3\u00b6Jd\u0094W\u001e\u00d5\u00b1Nb\u00ef]\u0012\u00d2";
					encodedLength = "_\u001a\u00d3\u00b6Jd\u0094R\t\u00c5\u00b0@x\u00dfP\u000f\u00d3\u00aaL\u000e_\u001a\u00d3\u00b6Jd\u0094_\u0012\u00c4\u00aaH~\u00c3\u0011_\u001a\u00d3\u00b6Jd\u0094W\u001e\u00d5\u00b1Nb\u00ef]\u0012\u00d2"
									.length();
					chunkSize = 19;
					pos = -1;
					break;
				}
				pos++;
				chunk = encoded.substring(pos, pos + chunkSize);
				n = 0;
				continue;
			}
		}
		configStrings = strings;
	}
}
