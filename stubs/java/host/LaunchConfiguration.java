// Host stand-in for a launch configuration of the IDE: a name, string attributes and the project it is
// mapped to; any other attribute answers its default.
package host;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;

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
}
