// Host stand-in for the IDE's workspace: a project is a folder on disk; its files and folders are handles
// (dynamic proxies of IProject, IFolder and IFile) over that folder; markers live in memory. A project has
// the VHDL or Verilog nature when it holds files of that language.
package host;

import com.evrolia.hdt.shared.ui.builder.HdlNature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;

/**
 * Unhandled resource or marker methods throw UnsupportedOperationException, and each call reads
 * the disk, so outside changes show without the platform's refresh.
 */
public final class Workspace {
	private static final Map<String, File> projects = new LinkedHashMap<>();
	private static final List<IMarker> markers = new ArrayList<>();
	private static final AtomicLong markerIds = new AtomicLong();

	private Workspace() {
	}

	public static synchronized IProject openProject(File folder) {
		projects.put(folder.getName(), folder.getAbsoluteFile());
		return getProject(folder.getName());
	}

	public static synchronized List<IProject> getProjects() {
		return projects.keySet().stream().map(Workspace::getProject).collect(Collectors.toList());
	}

	public static IProject getProject(String name) {
		return handle(IProject.class, Path.ROOT.append(name));
	}

	/** @return the file at a full workspace path, or null outside every project */
	public static synchronized IFile getFile(IPath fullPath) {
		return fullPath.segmentCount() > 1 && projects.containsKey(fullPath.segment(0)) ? handle(IFile.class, fullPath) : null;
	}

	/** @return the workspace file at a location on disk, or null outside every project */
	public static synchronized IFile getFileForLocation(File file) {
		IPath location = Path.fromOSString(file.getAbsolutePath());
		for (Map.Entry<String, File> project : projects.entrySet()) {
			IPath folder = Path.fromOSString(project.getValue().getPath());
			if (folder.isPrefixOf(location) && !folder.equals(location)) {
				return handle(IFile.class, Path.ROOT.append(project.getKey()).append(location.removeFirstSegments(folder.segmentCount())));
			}
		}
		return null;
	}

	/** @return the markers of a type on a resource and below it */
	public static List<IMarker> findMarkers(IResource resource, String type) {
		try {
			return Arrays.asList(resource.findMarkers(type, true, IResource.DEPTH_INFINITE));
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T handle(Class<T> type, IPath path) {
		return type.cast(Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { type }, new Resource(type, path)));
	}

	private static synchronized File location(IPath path) {
		File folder = projects.get(path.segment(0));
		return folder == null ? null : new File(folder, path.removeFirstSegments(1).toOSString());
	}

	private static List<IMarker> markersOf(IPath path, String type, int depth) {
		synchronized (markers) {
			return markers.stream().filter(marker -> {
				IPath on = marker.getResource().getFullPath();
				int below = on.segmentCount() - path.segmentCount();
				return path.isPrefixOf(on) && (depth == IResource.DEPTH_INFINITE || below <= depth)
						&& (type == null || type.equals(((Marker) Proxy.getInvocationHandler(marker)).type));
			}).collect(Collectors.toList());
		}
	}

	/** A resource handle: a full workspace path and the kind of resource it names. */
	private static final class Resource implements InvocationHandler {
		private final Class<?> type;
		private final IPath path;

		Resource(Class<?> type, IPath path) {
			this.type = type;
			this.path = path;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			File location = location(path);
			switch (method.getName()) {
			case "equals":
				// Handles are equal by full path alone, so a file and a folder handle on one path
				// compare equal, whereas the platform's resources also compare their type.
				return Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) instanceof Resource
						&& path.equals(((Resource) Proxy.getInvocationHandler(args[0])).path);
			case "hashCode":
				return path.hashCode();
			case "toString":
				return path.toString();
			case "getName":
				return path.lastSegment();
			case "getFullPath":
				return path;
			case "getProjectRelativePath":
				return path.removeFirstSegments(1);
			case "getFileExtension":
				return path.getFileExtension();
			case "getLocation":
			case "getRawLocation":
				return location == null ? null : Path.fromOSString(location.getAbsolutePath());
			case "getLocationURI":
				return location == null ? null : location.toURI();
			case "getType":
				return type == IFile.class ? IResource.FILE : type == IFolder.class ? IResource.FOLDER : IResource.PROJECT;
			case "getProject":
				return getProject(path.segment(0));
			case "getParent":
				// A project's parent is null here, while on the platform it is the workspace root.
				return path.segmentCount() == 2 ? getProject(path.segment(0)) : path.segmentCount() > 2 ? handle(IFolder.class, path.removeLastSegments(1)) : null;
			case "exists":
			case "isAccessible":
			case "isOpen":
				// Existence and open state come from the disk alone; a project folder on disk
				// always counts as open.
				return location != null && (type == IFile.class ? location.isFile() : location.isDirectory());
			case "getFile":
				return handle(IFile.class, path.append(args[0].toString()));
			case "getFolder":
				return handle(IFolder.class, path.append(args[0].toString()));
			case "members":
				return members(location);
			case "getContents":
				try {
					return new FileInputStream(location);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "host", e.getMessage(), e));
				}
			case "getNature":
				return nature((IProject) proxy, (String) args[0]);
			case "hasNature":
				return nature((IProject) proxy, (String) args[0]) != null;
			// No project references are ever reported, whereas the platform reads them from the
			// project description.
			case "getReferencedProjects":
				return new IProject[0];
			case "createMarker":
				return createMarker((IResource) proxy, (String) args[0]);
			case "findMarkers":
				// The includeSubtypes argument is ignored: only markers of exactly the given type
				// match, where the platform with true also matches subtypes.
				return markersOf(path, (String) args[0], (Integer) args[2]).toArray(new IMarker[0]);
			case "deleteMarkers":
				synchronized (markers) {
					markers.removeAll(markersOf(path, (String) args[0], (Integer) args[2]));
				}
				return null;
			case "contains":
			case "isConflicting":
				return related(args[0], method.getName().equals("contains"));
			case "getAdapter":
				return null;
			default:
				throw new UnsupportedOperationException(method.toString());
			}
		}

		private IResource[] members(File location) {
			File[] files = location.listFiles();
			Arrays.sort(files);
			return Arrays.stream(files).map(file -> file.isDirectory() ? handle(IFolder.class, path.append(file.getName()))
					: handle(IFile.class, path.append(file.getName()))).toArray(IResource[]::new);
		}

		private boolean related(Object rule, boolean contains) {
			if (rule instanceof MultiRule) {
				Stream<ISchedulingRule> children = Arrays.stream(((MultiRule) rule).getChildren());
				return contains ? children.allMatch(child -> related(child, true)) : children.anyMatch(child -> related(child, false));
			}
			if (!(rule instanceof IResource)) {
				return false;
			}
			IPath other = ((IResource) rule).getFullPath();
			return path.isPrefixOf(other) || !contains && other.isPrefixOf(path);
		}

		/**
		 * Natures come from the files a project holds rather than from its project description as
		 * on the platform, and the nature object answers only getProject.
		 */
		private IProjectNature nature(IProject project, String id) throws CoreException {
			List<String> extensions = id.equals(HdlNature.VHDL_NATURE_ID) ? Arrays.asList("vhd", "vhdl")
					: id.equals(HdlNature.VERILOG_NATURE_ID) ? Arrays.asList("v", "sv") : List.of();
			return holds(project, extensions) ? (IProjectNature) Proxy.newProxyInstance(Workspace.class.getClassLoader(),
					new Class<?>[] { IProjectNature.class }, (nature, method, args) -> method.getName().equals("getProject") ? project : null) : null;
		}

		private static boolean holds(IContainer container, List<String> extensions) throws CoreException {
			for (IResource member : container.members()) {
				if (member instanceof IContainer ? holds((IContainer) member, extensions) : extensions.contains(member.getFileExtension())) {
					return true;
				}
			}
			return false;
		}
	}

	private static IMarker createMarker(IResource resource, String type) {
		IMarker marker = (IMarker) Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { IMarker.class },
				new Marker(resource, type, markerIds.incrementAndGet()));
		synchronized (markers) {
			markers.add(marker);
		}
		return marker;
	}

	/** A marker: its type, resource and attributes. */
	private static final class Marker implements InvocationHandler {
		private final IResource resource;
		private final String type;
		private final long id;
		private final Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<>());

		Marker(IResource resource, String type, long id) {
			this.resource = resource;
			this.type = type;
			this.id = id;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return Long.hashCode(id);
			case "toString":
				return resource.getFullPath() + ":" + attributes.get(IMarker.LINE_NUMBER) + " " + attributes;
			case "getId":
				return id;
			case "getType":
				return type;
			case "isSubtypeOf":
				// Only the marker's own type counts, while the platform also follows the marker
				// type hierarchy.
				return type.equals(args[0]);
			case "getResource":
				return resource;
			case "exists":
				synchronized (markers) {
					return markers.contains(proxy);
				}
			case "delete":
				synchronized (markers) {
					markers.remove(proxy);
				}
				return null;
			case "setAttribute":
				if (args[1] == null) {
					attributes.remove(args[0]);
				} else {
					attributes.put((String) args[0], args[1]);
				}
				return null;
			case "getAttributes":
				return new LinkedHashMap<>(attributes);
			case "getAttribute":
				Object value = attributes.get(args[0]);
				return args.length == 1 || value != null && (args[1] == null || args[1].getClass().isInstance(value)) ? value : args[1];
			default:
				throw new UnsupportedOperationException(method.toString());
			}
		}
	}
}
