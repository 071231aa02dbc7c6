package com.evrolia.hdt.toolchains.builder.external;

import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.evrolia.hdt.shared.librarymapping.Library;
import com.evrolia.hdt.shared.resource.CompilationCommand;
import com.evrolia.hdt.shared.resource.CompilationPlan;
import com.evrolia.hdt.shared.resource.DeleteCommand;
import com.evrolia.hdt.shared.resource.HdlVersion;
import com.evrolia.hdt.shared.resource.Language;
import com.evrolia.hdt.shared.resource.LibraryCommand;
import com.evrolia.hdt.shared.resource.MappingCommand;
import com.evrolia.hdt.shared.resource.MappingErrorCommand;
import com.evrolia.hdt.shared.ui.builder.HdlNature;
import com.evrolia.hdt.shared.ui.console.ConsolePrinter;
import com.evrolia.hdt.shared.ui.resource.HdtDependencyComputer;
import com.evrolia.hdt.shared.ui.resource.IDependencyComputer;
import com.evrolia.hdt.shared.utils.EclipseUtils;
import com.evrolia.hdt.shared.utils.MessageDigestUtils;
import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.builder.ExternalCompilerCompileDirectoryManager;
import com.evrolia.hdt.toolchains.preferences.ToolChainsPreferences;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Base implementation of {@link ICompilationService}.
 */
public abstract class AbstractCompilationService implements ICompilationService {

	private static final Logger logger = Logger.getLogger(AbstractCompilationService.class);
	private static final CompilationReport emptyReport = new CompilationReport(Collections.unmodifiableSet(CollectionLiterals.<IFile> newHashSet()), ImmutableMultimap.<IResource, ExternalMarker>of());

	@Inject
	private ToolChainsPreferences preferences;
	@SuppressWarnings("boxing")
	protected final ConsolePrinter consolePrinter = new ConsolePrinter(consoleName,
		IterableExtensions.<MessageParser, IPatternMatchListener> map(MessageParsers.allMessageParsers, (MessageParser it) -> new PatternMatchListener(it)));
	private static final String consoleName;

	private static final String[] strings;

	// String table, decoded once at class load
	static {
		String[] decoded = new String[34];
		int count = 0;
		String[] encodedParts = { "\n\u0099\u0095cP\u0098EZ\u0095\u0082cI\u008e\\I\u0095\u00ddc[\u0090GY\u0084\u00c6*S\u00d9\u0004\n\u00d0\u00c6c\u0013\n\u0084\u0089cH\u008aP\n\u009f\u0088&\u001d\u0094TZ\u0080\u008f-Z\u0016X\u0095\u008b,K\u009c\u0015^\u0098\u0083cP\u0098EZ\u0099\u0088$\u001d\u0096S\n=n\u0099\u0095\"_\u0095P\n\u0084\u008e&\u001d\u009cM^\u0095\u0094-\\\u0095\u0015I\u009f\u008b3T\u0095PX\u00dc\u00c6,O\u00d9VE\u009e\u0080*Z\u008cGO\u00d0\u008f7N\u00d9\\D\u0083\u0092\"Q\u0095T^\u0099\u0089-\u0013\u0017i\u009f\u0093/Y\u00d9[E\u0084\u00c6.\\\u0089\u0015K\u00d0\u008a*_\u008bTX\u0089#E\u0082\u00c6(X\u009cE\n\u0084\u008e&\u001d\u0095\\H\u0082\u00871T\u009cF\n\u0091\u0096\"O\u008d\u0015H\u0089\u00c6-\\\u0094P\u001bi\u009f\u0093/Y\u00d9[E\u0084\u00c6 R\u0089L\n\u0084\u008e&\u001d\u0090[C\u00d0\u0080*Q\u009c\u0005D\u009f\u0083;I\u001eo\u0088\u0092&O\u0097TF\u00d0\u0085,P\u0089\\F\u0095\u0094cT\u0097F^\u0091\u008a/\\\u008d\\E\u009e\u001f~\u0098\u0083cQ\u0090WX\u0091\u0094:\u001d\u0094TZ\u0080\u008f-Z\u00d9ZL\u00d0\u00961R\u0093PI\u0084\u00c6\u0014i\u009f\u008b3T\u0095T^\u0099\u0089-\u001d\u009f\\D\u0099\u0095+X\u009d\n\u0010\u00d0\u008a*_\u008bTX\u0089\u00c6\u001dC\u0084\u00c6*N\u00d9TF\u0083\u0089cP\u0098EZ\u0095\u0082cT\u0097\u0015Z\u0082\u0089)X\u009aA\n\u000e\n\u0096\u0094,P\u00d9EX\u009f\u008c&^\u008d\u0015\t\n\u0099\u0095cH\u008aPN\u00ca&i\u009f\u0093/Y\u00d9[E\u0084\u00c61X\u0098Q\n\u0084\u008e&\u001d\u008bPL\u0095\u0094&S\u009aPN\u00d0\u00961R\u0093PI\u0084\u0095\bi\u009f\u0096:T\u0097R\n3I\u009f\u008bmX\u008fGE\u009c\u008f\"\u0013\u0091Q^\u00de\u0092,R\u0095VB\u0091\u008f-N\u00d7aE\u009f\u008a\u0000U\u0098\\D\u0083\u00b61X\u009fPX\u0095\u0088 X\u00a9TM\u0095\ti\u009f\u008b3T\u0095\\D\u0097<\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn\u0010\u00d4\u0018\u0007\u00dd\u00cbn", "\u0006\u00d0!~\u0098\u0083c^\u0096XZ\u0099\u008a&O\u00d9\\D\u0083\u0092\"Q\u0095T^\u0099\u0089-\u001d\u0095TI\u009b\u0095y\u001d\u0015i\u009f\u008b3T\u0095T^\u0099\u0089-\u001d\u009aTD\u0093\u0083/Q\u009cQF\n\u0082\u0083%X\u008bPD\u0093\u00830\u001d\u0090AY\u0095\u008a%\u001d\u008d]X\u009f\u0093$U\u00d9\\^\u0083\u00c61X\u009fPX\u0095\u0088 X\u009d\u0015Z\u0082\u0089)X\u009aAY\u00cb\u00c6*I\u00d9\\Y\u00d0\u0088,I\u00d9VE\u009d\u0096*Q\u009cQ\u0010n\u0099\u0095\"_\u0095P\n\u0093\u0089.M\u0090YO\u0082+\u007f\u009e\u008d-R\u008e[\n\u0091\u00880J\u009cG\n\u009f\u0080cI\u0091P\n\u0099\u00880I\u0098YF\u0091\u0092*R\u0097\u0015N\u0099\u0087/R\u009e\u000f\n\bz\u0082\u0089)X\u009aA\n\u0015b\u00b4\u00aacx\u0081AO\u0082\u0088\"Q\u00d9vE\u009d\u0096*Q\u009cG\u0004\n\u0084\u0089c\u001ai\u009f\u0093/Y\u00d9[E\u0084\u00c6 O\u009cT^\u0095\u00c6\"\u001d\u0095\\H\u0082\u00871D\fi\u009f\u0088%T\u009e@X\u0095\u00c8m\u0013\u001a\u0006\u00d0\u0092+X\u00d9YK\u0083\u0092cP\u0098EZ\u0099\u0088$\u001d\u0090F\n\u0085\u0095&Y\b\u0004\u0080\u0094,W\u009cV^" };
		int[] firstChunkLengths = { 27, 2 };
		for (int part = 0; part < encodedParts.length; part++) {
			String encoded = encodedParts[part];
			int chunkLength = firstChunkLengths[part];
			int position = 0;
			while (true) {
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 240;
						break;
					case 2:
						mask = 230;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 249;
						break;
					default:
						mask = 53;
						break;
					}
					chars[index] ^= mask;
				} while (++index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= encoded.length()) {
					break;
				}
				chunkLength = encoded.charAt(position);
				position++;
			}
		}
		strings = decoded;
		consoleName = strings[28];
	}

	protected HdtDependencyComputer dependencyComputer = ToolchainsActivator.getInstance().getInjector().getInstance(HdtDependencyComputer.class);

	private static Map<IProject, BigInteger> iniFileHashes = CollectionLiterals.newHashMap();

	// ------------- Abstract & overriding methods ---------------

	/**
	 * Runs the external compiler and returns its output lines
	 * 
	 * @param compileDir
	 *            Directory where output will go and where previous results and
	 *            configuration file are located
	 * @param monitor
	 * @param project
	 * @param library
	 * @param version
	 * @param users
	 */
	abstract protected Iterable<String> executeCompiler(File compileDir, IProgressMonitor monitor, IProject project, Library library, HdlVersion version, List<URI> users);

	abstract protected void mapLibrary(IProject project, Library library, File compileDir, File deploy, IProgressMonitor monitor);

	abstract protected void deleteDesignUnit(File compileDir, IProgressMonitor monitor, QualifiedName unitName);

	abstract protected void addLibrary(Library library, File compileDir, IProgressMonitor monitor);

	abstract protected boolean canCompileIncrementally();

	abstract protected boolean canDeletePrimaryUnits();

	abstract protected boolean canDeleteSecundaryUnits();

	abstract protected MessageParser[] getMessageParsers();

	abstract protected ToolchainHelper getToolchainHelper();

	/*
	 * Filters out error messages we don't want to show to the user.
	 */
	protected boolean filterMessages(String message) {
		return false;
	}

	/**
	 * Whether several files of the given language can be compiled in one compiler run.
	 */
	abstract protected boolean canCompileParallel(Language language);

	public AbstractCompilationService() {
		dependencyComputer.setConfiguration(canDeletePrimaryUnits(), canDeleteSecundaryUnits());
	}

	protected IDependencyComputer getDependencyComputer() {
		return dependencyComputer;
	}

	// ------------- ICompilationService methods --------------

	@Override
	public boolean canCompile(IProject project) {
		try {
			if (project.getNature(HdlNature.VERILOG_NATURE_ID) != null) {
				return true;
			}
			if (project.getNature(HdlNature.VHDL_NATURE_ID) == null) {
				return false;
			}
			return true;
		} catch (final CoreException e) {
			return false;
		}
	}

	@Override
	public final void cleanAll(IProject project, ResourceSet resourceSet, ExternalCompilerCompileDirectoryManager compileDirectoryManager, IProgressMonitor monitor) {
		compileDirectoryManager.clearCompileDirectory(project);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final CompilationReport compileAll(IProject project, ResourceSet resourceSet, ExternalCompilerCompileDirectoryManager compileDirectoryManager, IProgressMonitor monitor) {
		// check if installation is valid
		if (!isInstallationValid()) {
			return emptyReport; /* show notification and ignore calls to builder */
		}

		boolean hasCircularProjectReferences = false;
		try {
			hasCircularProjectReferences = EclipseUtils.hasCircularProjectReferences(project);
		} catch (Exception e) {
			logger.error(e);
		}

		if (hasCircularProjectReferences) {
			StringConcatenation messageBuilder = new StringConcatenation();
			messageBuilder.append(strings[27]);
			messageBuilder.append(project.getName());
			messageBuilder.append(strings[24]);
			String message = messageBuilder.toString();
			ArrayListMultimap<IResource, ExternalMarker> markersMap = ArrayListMultimap.create(1, 1);
			markersMap.put(project, new ExternalMarker("", Severity.ERROR, "", 0, message));
			StringConcatenation consoleMessage = new StringConcatenation();
			consoleMessage.append(strings[20]);
			consoleMessage.newLine();
			consoleMessage.append(message);
			consoleMessage.newLineIfNotEmpty();
			consoleMessage.append(strings[20]);
			consoleMessage.newLine();
			printErrorToConsole(consoleMessage.toString());
			return new CompilationReport(IterableExtensions.toSet(Iterables.filter(markersMap.keySet(), IFile.class)), markersMap);
		}

		compileReferencedProjects(project, compileDirectoryManager, resourceSet, monitor);
		CompilationPlan plan = dependencyComputer.createCompilationPlan(project, resourceSet, false);
		initializeIniFile(project, compileDirectoryManager, monitor);
		return executePlan(project, plan, compileDirectoryManager, monitor);
	}

	private void compileReferencedProjects(IProject project, ExternalCompilerCompileDirectoryManager compileDirectoryManager, ResourceSet resourceSet, IProgressMonitor monitor) {
		IProject[] referencedProjects;
		try {
			referencedProjects = project.getReferencedProjects();
		} catch (CoreException e) {
			logger.error(strings[16], e);
			referencedProjects = new IProject[0];
		}
		for (IProject it : referencedProjects) {
			if (it.isAccessible()) {
				boolean exists = compileDirectoryManager.compileDirectoryExists(it, getCompilerName());
				if (!exists) {
					this.compileAll(it, resourceSet, compileDirectoryManager, monitor);
				}
			}
		}
	}

	@Override
	public final CompilationReport compileIncremental(IProject project, ResourceSet resourceSet, ExternalCompilerCompileDirectoryManager compileDirectoryManager, Set<URI> changedUris,
			final Set<QualifiedName> removedResources, IProgressMonitor monitor) {

		// compile referenced projects that have no compile directory yet
		compileReferencedProjects(project, compileDirectoryManager, resourceSet, monitor);

		if (!canCompileIncrementally() || !dependencyComputer.canBuildIncrementally(changedUris)
			|| !compileDirectoryManager.compileDirectoryExists(project, getCompilerName()) || hasIniFileChanged(project)) {
			return compileAll(project, resourceSet, compileDirectoryManager, monitor);
		}

		CompilationPlan plan = dependencyComputer.createIncrementalCompilationPlan(changedUris, removedResources, resourceSet, project);
		return executePlan(project, plan, compileDirectoryManager, monitor);
	}

	private CompilationReport executePlan(IProject project, CompilationPlan plan, ExternalCompilerCompileDirectoryManager compileDirectoryManager, IProgressMonitor monitor) {
		if (plan == CompilationPlan.EMPTY_COMPILATION_PLAN) {
			return emptyReport;
		}

		// Report library mapping errors
		Iterable<MappingErrorCommand> errorCommands = Iterables.filter(plan.getMappingCommands(), MappingErrorCommand.class);
		if (!IterableExtensions.<MappingErrorCommand> isEmpty(errorCommands)) {
			ArrayListMultimap<IResource, ExternalMarker> markersMap = ArrayListMultimap.create(IterableExtensions.size(errorCommands), 1);
			for (MappingErrorCommand errorCommand : errorCommands) {
				IFile markerFile = getMarkerFile(project);
				String message = errorCommand.getMessage();
				ExternalMarker marker = new ExternalMarker("", Severity.ERROR, "", 0, message);
				markersMap.put(markerFile, marker);
				StringConcatenation consoleMessage = new StringConcatenation();
				consoleMessage.append(strings[20]);
				consoleMessage.newLine();
				consoleMessage.append(errorCommand.getMessage());
				consoleMessage.newLineIfNotEmpty();
				consoleMessage.append(strings[20]);
				consoleMessage.newLine();
				printErrorToConsole(consoleMessage.toString());
			}
			return new CompilationReport(IterableExtensions.toSet(Iterables.filter(markersMap.keySet(), IFile.class)), markersMap);
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, strings[19], IterableExtensions.size(plan.getAllUris()));
		HashMultimap<IResource, ExternalMarker> resultMap = HashMultimap.create();
		try {
			File compileDir = getCompileDir(compileDirectoryManager, project);
			processDeleteCommands(plan, compileDir, subMonitor);
			addLibraries(plan, compileDir, subMonitor);
			mapLibraries(plan, project, compileDirectoryManager, compileDir, resultMap, subMonitor);
			executeCompileCommands(plan, project, compileDir, subMonitor, resultMap);
		} catch (OperationCanceledException e) {
			String cancelMessage = e.getMessage();
			if (!(cancelMessage != null ? cancelMessage.trim() : "").isEmpty()) {
				printToConsole(e.getMessage());
			}
			printToConsole(strings[23]);
			throw e;
		} catch (Exception e) {
			if (e instanceof IOException) {
				logger.error(e);
				return emptyReport;
			}
			throw Exceptions.sneakyThrow(e);
		}
		printToConsole(strings[11]);
		subMonitor.done();
		Set<IFile> resultSet = IterableExtensions.toSet(IterableExtensions.map(plan.getAllUris(),
				(URI it) -> getToolchainHelper().getIFile(it, EclipseUtils.getProject(it))));
		resultSet.add(getMarkerFile(project));
		return new CompilationReport(resultSet, resultMap);
	}

	private IFile getMarkerFile(IProject project) {
		return project.getFile(strings[33]);
	}

	protected boolean hasIniFileChanged(IProject project) {
		if (Objects.equal(getToolchainHelper().getIniFileName(), ""))
			return false;
		IFile iniFileSource = project.getFile(getToolchainHelper().getIniFileName());
		BigInteger cachedHash = iniFileHashes.get(project);
		if (iniFileSource.exists()) {
			BigInteger currentHash = MessageDigestUtils.getMD5Sum(iniFileSource);
			if (Objects.equal(cachedHash, currentHash)) {
				return false;
			}
			iniFileHashes.put(project, currentHash);
		} else {
			if (cachedHash != null) {
				iniFileHashes.remove(project);
			} else {
				return false;
			}
		}
		return true;
	}

	protected void initializeIniFile(IProject project, ExternalCompilerCompileDirectoryManager compileDirectoryManager, IProgressMonitor monitor) {
		String iniFileName = getToolchainHelper().getIniFileName();
		if (Objects.equal(iniFileName, ""))
			return;

		IFile iniFileSource = project.getFile(iniFileName);
		File compileDir = getCompileDir(compileDirectoryManager, project);
		if (iniFileSource.exists()) {
			copyIniFile(iniFileSource, compileDir);
			iniFileHashes.put(project, MessageDigestUtils.getMD5Sum(iniFileSource));
		} else {
			createIniFile(compileDir, monitor);
		}
	}

	protected void copyIniFile(IFile iniFileSource, File compileDir) {
		File iniFile = iniFileSource.getLocation().makeAbsolute().toFile();
		File targetFile = new File(compileDir, iniFileSource.getName());
		StringConcatenation consoleMessage = new StringConcatenation();
		consoleMessage.append(strings[17]);
		consoleMessage.append(iniFileSource.getName());
		consoleMessage.append(strings[29]);
		consoleMessage.append(targetFile.toString());
		printToConsole(consoleMessage.toString());
		try {
			Files.copy(iniFile, targetFile);
		} catch (IOException e) {
			logger.error(strings[7], e);
		}
	}

	protected void createIniFile(File compileDir, IProgressMonitor monitor) {
		/* By default do nothing, re-implement in subclass if ini file can be created */
	}
	
	private static final int batchSize = 20;
	
	// Split compilation commands with many files into commands of at most batchSize files
	private ImmutableList<CompilationCommand> splitCompilationCommands(final CompilationPlan plan) {
			ImmutableList.Builder<CompilationCommand> builder = ImmutableList.builder();
			for (CompilationCommand compilationCommand : plan.getCompilationCommands()) {
				if (compilationCommand.getCompilationOrder().size() <= batchSize) {
					builder.add(compilationCommand);
				} else {
					for (List<URI> split : Iterables.partition(compilationCommand.getCompilationOrder(), batchSize)) {
						Library library = compilationCommand.getLibrary();
						HdlVersion version = compilationCommand.getVersion();
						CompilationCommand newCommand = new CompilationCommand(library, split, version);
						builder.add(newCommand);
					}
				}
			}
			return builder.build();
		}
	

	/**
	 * Executes the compilation commands of the plan and adds the resulting markers to the given map.
	 */
	protected void executeCompileCommands(final CompilationPlan plan, final IProject project, final File compileDir, final IProgressMonitor monitor, final Multimap<IResource, ExternalMarker> markers) {
		ImmutableList<CompilationCommand> commands = splitCompilationCommands(plan);
		for (final CompilationCommand command : commands) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			final Library library = command.getLibrary();
			if (!canCompileParallel(command.getVersion().getLanguage())) {
				// compile each file separately
				addMarkers(markers, project, compileDir, compileOneByOne(command.getCompilationOrder(), project, compileDir, monitor, library, command.getVersion()));
				continue;
			}
			List<ExternalMarker> output = extractMarkersFromOutput(executeCompiler(command, project, compileDir, monitor));
			if (IterableExtensions.exists(output, (final ExternalMarker it) -> it.getSeverity() == Severity.ERROR)) {
				// compile errors occurred
				if (command.getCompilationOrder().size() == 1) {
					addMarkers(markers, project, compileDir, output);
					continue;
				}

				// retry in smaller batches, falling back to one file at a time for failing batches
				int shortBatchSize = 10;
				if (command.getCompilationOrder().size() <= shortBatchSize) {
					addMarkers(markers, project, compileDir, compileOneByOne(command.getCompilationOrder(), project, compileDir, monitor, library, command.getVersion()));
					continue;
				}
				
				for (List<URI> shortCompileOrder : Iterables.partition(command.getCompilationOrder(), shortBatchSize)) {
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					List<ExternalMarker> batchOutput = extractMarkersFromOutput(executeCompiler(new CompilationCommand(library, shortCompileOrder, command.getVersion()), project, compileDir, monitor));
					if (IterableExtensions.exists(batchOutput, (final ExternalMarker it) -> it.getSeverity() == Severity.ERROR)) {
						addMarkers(markers, project, compileDir, compileOneByOne(shortCompileOrder, project, compileDir, monitor, library, command.getVersion()));
						continue;
					}
					addMarkers(markers, project, compileDir, batchOutput);
				}
				continue;
			}
			addMarkers(markers, project, compileDir, output);
		}
	}

	private void mapLibraries(CompilationPlan plan, IProject project, ExternalCompilerCompileDirectoryManager compileDirectoryManager, File compileDir, Multimap<IResource, ExternalMarker> markers, IProgressMonitor monitor) {
		List<Library> libraries = ListExtensions.<LibraryCommand, Library> map(plan.getLibraryCommands(), (LibraryCommand it) -> it.getLibrary());
		List<Library> list = IterableExtensions.toList(IterableExtensions.map(
				IterableExtensions.filter(plan.getMappingCommands(), (MappingCommand it) -> !Objects.equal(it.getProject(), project)),
				(MappingCommand it) -> it.getLibrary()));
		list.retainAll(libraries);
		Set<MappingCommand> mappedCommands = CollectionLiterals.<MappingCommand> newHashSet();

		for (Library library : list) {
			String name = library.getLibraryName();
			final Functions.Function1<MappingCommand, Boolean> mapsLibrary = (MappingCommand it) -> Objects.equal(it.getLibrary(), library);
			MappingCommand firstCommand = IterableExtensions.findFirst(plan.getMappingCommands(), mapsLibrary);
			MappingCommand lastCommand = IterableExtensions.findLast(plan.getMappingCommands(), mapsLibrary);
			mappedCommands.add(lastCommand);
			final String assignedProjectName = lastCommand.getProject().getName();

			IFile markerFile = getMarkerFile(project);
			StringConcatenation messageBuilder = new StringConcatenation();
			messageBuilder.append(getCompilerName());
			messageBuilder.append(strings[12]);
			messageBuilder.append(name);
			messageBuilder.append(strings[0]);
			messageBuilder.append(firstCommand.getProject().getName());
			messageBuilder.append(strings[32]);
			ExternalMarker marker = new ExternalMarker("", Severity.WARNING, "", 0, messageBuilder.toString());
			markers.put(markerFile, marker);
			StringConcatenation consoleMessage = new StringConcatenation();
			consoleMessage.append(strings[20]);
			consoleMessage.newLine();
			consoleMessage.append(strings[10]);
			consoleMessage.append(assignedProjectName);
			consoleMessage.append(strings[15]);
			consoleMessage.newLineIfNotEmpty();
			consoleMessage.append(strings[1]);
			consoleMessage.append(strings[13]);
			consoleMessage.append(firstCommand.getProject().getName(), strings[1]);
			consoleMessage.newLineIfNotEmpty();
			consoleMessage.append(strings[1]);
			consoleMessage.append(strings[3]);
			consoleMessage.append(name, strings[1]);
			consoleMessage.append(strings[14]);
			consoleMessage.append(firstCommand.getProject().getName(), strings[1]);
			consoleMessage.append(strings[2]);
			consoleMessage.newLineIfNotEmpty();
			consoleMessage.append(strings[1]);
			consoleMessage.append(strings[6]);
			consoleMessage.newLine();
			consoleMessage.append(strings[20]);
			consoleMessage.newLine();
			printErrorToConsole(consoleMessage.toString());
		}

		for (MappingCommand command : plan.getMappingCommands()) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!mappedCommands.contains(command)) {
				String deploy = getCompileDir(compileDirectoryManager, command.getProject()).toString() + File.separatorChar + command.getLibrary().getLibraryName();
				try {
					mapLibrary(project, command.getLibrary(), compileDir, new File(deploy), monitor);
				} catch (OperationCanceledException e) {
					throw e;
				} catch (Exception e) {
					logger.error(strings[5], e);
				}
			}
		}
	}

	private void addLibraries(CompilationPlan plan, File compileDir, IProgressMonitor monitor) {
		for (final LibraryCommand command : plan.getLibraryCommands()) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			try {
				this.addLibrary(command.getLibrary(), compileDir, monitor);
			} catch (OperationCanceledException e) {
				throw e;
			} catch (Exception e) {
				logger.error(strings[30], e);
			}
		}
	}
	
	/**
	 * Compile one HDL file at a time
	 */
	protected List<ExternalMarker> compileOneByOne(final List<URI> uris, final IProject project, final File compileDir, final IProgressMonitor monitor, final Library library, HdlVersion version) {
		ArrayList<ExternalMarker> markers = CollectionLiterals.<ExternalMarker> newArrayList();
		for (final URI uri : uris) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (Objects.equal(EclipseUtils.getProject(uri), project)) {
				Iterable<String> consoleOutput = executeCompiler(compileDir, monitor, project, library, version, Collections.unmodifiableList(CollectionLiterals.<URI> newArrayList(uri)));
				markers.addAll(extractMarkersFromOutput(consoleOutput));
			}
		}
		return markers;
	}

	private void addMarkers(Multimap<IResource, ExternalMarker> markerMap, IProject project, File compileDir, List<ExternalMarker> markers) {
		HashMap<String, IFile> cachedFiles = CollectionLiterals.newHashMap();
		for (ExternalMarker marker : markers) {
			String location = marker.getFileLocation();
			if (location != null) {
				IFile matchingFile = null;
				if (cachedFiles.containsKey(location)) {
					matchingFile = cachedFiles.get(location);
				} else {
					matchingFile = MessageParsers.findFileInWorkspace(marker.getFileLocation(), compileDir, project);
					cachedFiles.put(location, matchingFile);
				}
				IResource resource = matchingFile != null ? matchingFile : project;
				markerMap.put(resource, marker);
			}
		}
	}

	protected final Iterable<String> executeCompiler(CompilationCommand command, IProject project, File compileDir, IProgressMonitor monitor) {
		final List<URI> usersInProject = IterableExtensions.toList(IterableExtensions.filter(command.getCompilationOrder(),
				(URI it) -> Objects.equal(EclipseUtils.getProject(it), project)));
		if (usersInProject.isEmpty()) {
			return Collections.unmodifiableList(CollectionLiterals.newArrayList());
		}
		return executeCompiler(compileDir, monitor, project, command.getLibrary(), command.getVersion(), usersInProject);
	}

	protected final Multimap<IFile, ExternalMarker> extractMarkersFromOutput(IFile preferredResource, Iterable<String> lines) {
		HashMultimap<IFile, ExternalMarker> result = HashMultimap.<IFile, ExternalMarker> create();
		result.putAll(preferredResource, extractMarkersFromOutput(lines));
		return result;
	}

	protected final List<ExternalMarker> extractMarkersFromOutput(Iterable<String> lines) {
		Iterable<String> filteredLines = Collections.emptyList();
		if (lines != null) {
			filteredLines = IterableExtensions.<String> filter(lines, (final String line) -> !filterMessages(line));
		}
		final Iterable<ExternalMarker> extractedMarkers = IterableExtensions.filterNull(IterableExtensions.map(filteredLines, (final String line) -> findMarker(line)));
		return IterableExtensions.<ExternalMarker> toList(IterableExtensions.take(extractedMarkers, preferences.externalCompilerMarkerLimit.getValue().intValue()));
	}

	/**
	 * Loops over the MessageParser and returns the first ExternalMarker object. If none available, null is returned.
	 */
	private ExternalMarker findMarker(String line) {
		for (MessageParser messageParser : getMessageParsers()) {
			ExternalMarker marker = messageParser.getMarker(line);
			if (marker != null) {
				return marker;
			}
		}
		return null;
	}

	private void processDeleteCommands(final CompilationPlan plan, final File compileDir, final IProgressMonitor monitor) {
		for (final DeleteCommand command : plan.getDeleteCommands()) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			deleteDesignUnit(compileDir, monitor, command.getDesignUnitName());
		}
	}

	protected File getCompileDir(ExternalCompilerCompileDirectoryManager compileDirectoryManager, IProject project) {
		return compileDirectoryManager.getCompileDirectory(project, getCompilerName());
	}

	// ------------- Console methods --------------

	protected void printToConsole(final String message) {
		consolePrinter.printToConsole(message);
	}

	protected void printErrorToConsole(final String message) {
		consolePrinter.printErrorToConsole(message);
	}

	private boolean isInstallationValid() {
		Set<String> errors = validateInstallation(null);
		if (!errors.isEmpty()) {
			showInstallationErrors(errors);
			return false;
		}
		return true;
	}

	protected MessageConsole findConsole() {
		return consolePrinter.findConsole();
	}

	private static boolean dialogShown = false;

	private void showInstallationErrors(final Set<String> errors) {
		Runnable openDialog = () -> {
			final String title = strings[9];
			StringConcatenation messageBuilder = new StringConcatenation();
			messageBuilder.append(strings[22]);
			messageBuilder.append(IterableExtensions.join(errors, strings[21]));
			messageBuilder.newLineIfNotEmpty();
			messageBuilder.append(strings[4]);
			messageBuilder.newLine();
			final String message = messageBuilder.toString();
			if (!dialogShown) {
				dialogShown = true;

				final String[] dialogButtonLabels = { strings[25], strings[31] };
				final int dialogDefaultButton = 0;
				final MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.ERROR, dialogButtonLabels, dialogDefaultButton);
				int response = dialog.open();
				switch (response) {
				case 0:
					preferences.whichCompilerEnabled.saveValue(strings[8]);
					break;
				case 1:
					PreferencesUtil.createPreferenceDialogOn(null, strings[18], null, null).open();
					break;
				default:
					logger.warn(strings[26] + response);
				}
				// only allow one dialog at a time
				dialogShown = false;
			}
		};
		Display.getDefault().asyncExec(openDialog);
	}

}
