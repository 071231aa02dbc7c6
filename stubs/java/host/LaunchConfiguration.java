// Host stand-in for a launch configuration of the IDE (a name, string attributes and the project it is
// mapped to; any other attribute answers its default), and for a launch of it, which holds its processes
// (the platform's Launch needs the IDE's launch manager).
package host;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Only the listed methods answer; any other ILaunchConfiguration or ILaunch call throws
 * UnsupportedOperationException, unlike the platform's classes.
 */
public final class LaunchConfiguration {
	private LaunchConfiguration() {
	}

	public static ILaunchConfiguration create(String name, IProject project, Map<String, String> attributes) {
		return (ILaunchConfiguration) Proxy.newProxyInstance(LaunchConfiguration.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
					case "toString":
						return name;
					case "getMappedResources":
						return new IResource[] { project };
					case "hasAttribute":
						return attributes.containsKey(args[0]);
					case "getAttribute":
						return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args[1];
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						throw new UnsupportedOperationException(method.toString());
					}
				});
	}

	public static ILaunch launch(ILaunchConfiguration configuration, String mode) {
		List<IProcess> processes = new CopyOnWriteArrayList<>();
		Map<String, String> attributes = new ConcurrentHashMap<>();
		return (ILaunch) Proxy.newProxyInstance(LaunchConfiguration.class.getClassLoader(), new Class<?>[] { ILaunch.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLaunchConfiguration":
						return configuration;
					case "getLaunchMode":
						return mode;
					case "addProcess":
						processes.add((IProcess) args[0]);
						return null;
					case "getProcesses":
						return processes.toArray(new IProcess[0]);
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute":
						attributes.put((String) args[0], (String) args[1]);
						return null;
					case "isTerminated":
						// With no processes this gives true, while the platform's Launch reports a
						// launch with no processes or debug targets as not terminated.
						return processes.stream().allMatch(IProcess::isTerminated);
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return "launch of " + configuration.getName();
					default:
						throw new UnsupportedOperationException(method.toString());
					}
				});
	}
}
