/*
 * Deletes every marker of one fixed type from a project and all resources beneath it, as a
 * workspace job. The marker type is built once, in the static block, by XOR-ing each character of
 * a literal with a key picked by its position; runInWorkspace then passes it to deleteMarkers. A
 * deletion failure is logged and the job still reports success.
 */
package com.evrolia.hdt.toolchains.builder;

import com.evrolia.hdt.shared.annotations.Nullable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job responsible for clearing the markers for all source files inside a user's project.
 */
class MarkerClearJob extends WorkspaceJob {
    /**
     * Set only by the static block below; the job deletes markers of this type alone.
     */
    private static final String markerType;
	private final IProject iProject;
    final ExternalCompilerBuilderParticipant participant;

    // decodes the packed string
    static {
        char[] chars = "=\u0017\u00fe#\u00c8\u00e8m1\u0014\u00fal\u0083\u00f6{*V\u00e7b\u00c2\u00f2|6\u0019\u00fac\u00de\u00b0z&\f\u00f6\u007f\u00c3\u00ffs\u001d\u0017\u00fe}\u00c4\u00f2z,5\u00f2\u007f\u00c6\u00fbm"
                .toCharArray();
        int pos = 0;
        do {
            int key;
            // Keys repeat every seven characters, so position 8 uses the case 1 key because 8 % 7
            // = 1.
            switch (pos % 7) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 147;
                    break;
                case 3:
                    key = 13;
                    break;
                case 4:
                    key = 173;
                    break;
                case 5:
                    key = 158;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        } while (pos < chars.length);
        markerType = new String(chars).intern();
    }

    MarkerClearJob( ExternalCompilerBuilderParticipant participant, String name, IProject iProject ) {
        super( name );
        this.participant = participant;
        this.iProject = iProject;
    }

    @Override
    public IStatus runInWorkspace( @Nullable IProgressMonitor monitor ) {
        try {
            // false leaves subtypes of the marker type in place; DEPTH_INFINITE also clears the
            // project's folders and files.
            iProject.deleteMarkers( markerType, false, IResource.DEPTH_INFINITE );
        } catch ( CoreException e ) {
            // The error is logged, not rethrown, so the job returns OK even when deletion fails.
            ExternalCompilerBuilderParticipant.logger.error( e );
        }
        return Status.OK_STATUS;
    }
}
