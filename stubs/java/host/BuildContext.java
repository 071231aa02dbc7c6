// Host stand-in for the build context that the IDE's Xtext builder hands to its builder participants.
package host;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.BuildType;
import org.eclipse.xtext.builder.IXtextBuilderParticipant.IBuildContext;
import org.eclipse.xtext.resource.IResourceDescription.Delta;

/**
 * Every URI counts as source level here, whereas Xtext's build context checks each URI against the
 * build's source-level set.
 */
public class BuildContext implements IBuildContext {
	private final IProject project;
	private final BuildType buildType;
	private final List<Delta> deltas;
	private final ResourceSet resourceSet = new ResourceSetImpl();

	public BuildContext(IProject project, BuildType buildType, Delta... deltas) {
		this.project = project;
		this.buildType = buildType;
		this.deltas = List.of(deltas);
	}

	@Override
	public IProject getBuiltProject() {
		return project;
	}

	@Override
	public List<Delta> getDeltas() {
		return deltas;
	}

	@Override
	public boolean isSourceLevelURI(URI uri) {
		return true;
	}

	@Override
	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	@Override
	public BuildType getBuildType() {
		return buildType;
	}

	@Override
	public void needRebuild() {
		// the stand-in builds once per request
	}
}
