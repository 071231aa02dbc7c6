package com.evrolia.hdt.toolchains.builder;

import com.google.common.base.Objects;
import com.evrolia.hdt.annotations.Log;
import com.evrolia.hdt.toolchains.builder.external.CompilationReport;
import com.evrolia.hdt.vhdl.vhdl.VhdlPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.builder.IXtextBuilderParticipant;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IResourceDescription;

@Log
public class ExternalBuildState {
	private boolean fullBuild = true;
	private final List<IResourceDescription.Delta> pendingDeltas = new ArrayList<>();

	public IXtextBuilderParticipant.BuildType computeBuildType(IXtextBuilderParticipant.BuildType requestedBuildType) {
		return fullBuild ? IXtextBuilderParticipant.BuildType.FULL : requestedBuildType;
	}

	public CompilationReport incrementalBuild(List<IResourceDescription.Delta> deltas,
			IncrementalProcedure incrementalProcedure) {
		if (fullBuild) {
			Exception e = new Exception();
			logger.error(strings[2], e);
		}
		pendingDeltas.addAll(deltas);
		Set<URI> uris = new HashSet<>();
		Set<QualifiedName> updatedNames = new HashSet<>();
		Set<URI> cacheUris = new HashSet<>();
		collectDeltas(pendingDeltas, uris, updatedNames, cacheUris);

		CompilationReport report = incrementalProcedure.process(uris, updatedNames, cacheUris);
		pendingDeltas.clear();
		return report;
	}

	public void startCleanBuild() {
		this.fullBuild = true;
		pendingDeltas.clear();
	}

	public void finishedFullBuild() {
		this.fullBuild = false;
		pendingDeltas.clear();
	}

	private static void collectDeltas(List<IResourceDescription.Delta> deltas, Set<URI> uris, Set<QualifiedName> names,
			Set<URI> cacheUris) {
		for (IResourceDescription.Delta delta : deltas) {
			uris.add(delta.getUri());
			if (null != delta.getOld()) {
				cacheUris.add(delta.getUri());
				collectExportedNames(delta.getOld(), names);
			}
		}
	}

	@FunctionalInterface
	public static interface IncrementalProcedure {
		CompilationReport process(Set<URI> uris, Set<QualifiedName> deletedNames, Set<URI> deletedUris);
	}

	private static void collectExportedNames(IResourceDescription description, Set<QualifiedName> names) {
		for (IEObjectDescription object : description
				.getExportedObjectsByType(VhdlPackage.eINSTANCE.getLibraryUnit())) {
			QualifiedName qualifiedName = object.getQualifiedName();
			if (!isDefaultLibraryUnit(qualifiedName) && !isInHdlNamespace(qualifiedName)) {
				names.add(qualifiedName);
			}
		}
	}

	public static boolean isInHdlNamespace(QualifiedName qualifiedName) {
		return qualifiedName.getFirstSegment().startsWith(strings[0]);
	}

	private static boolean isDefaultLibraryUnit(QualifiedName qualifiedName) {
		return qualifiedName.getSegmentCount() == 3
				&& Objects.equal(strings[1], qualifiedName.getSegments().get(2));
	}

	private static final String[] strings;
	private static final Logger logger;

	static {
		String[] values = new String[3];
		decode("^\u00a2\b%\u0099\u00f4M;\u00cc2u/H\u0093\u00f2Y?\u00d4;o\u0089\u00f0Gz\u00db+h\u0091\u00f5\u000b(\u00dc/t\u0098\u00e2_?\u00dd~c\u0098\u00f7D(\u00dc~`\u00dd\u00f7^6\u00d5~c\u0088\u00f8G>", 2, values, 0);
		strings = values;
		logger = Logger.getLogger(ExternalBuildState.class);
	}

	// Decodes a table of length-prefixed, XOR-masked strings into the target array.
	private static int decode(String encoded, int firstLength, String[] target, int count) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ mask(index));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(position);
			position++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 1;
		case 1:
			return 253;
		case 2:
			return 145;
		case 3:
			return 43;
		case 4:
			return 90;
		case 5:
			return 185;
		default:
			return 94;
		}
	}

}
