package com.evrolia.hdt.toolchains.preferences;

import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.AbstractPreferences;
import com.evrolia.hdt.toolchains.BooleanPreference;
import com.evrolia.hdt.toolchains.IPreference;
import com.evrolia.hdt.toolchains.IToolchain;
import com.evrolia.hdt.toolchains.IntPreference;
import com.evrolia.hdt.toolchains.StringPreference;
import com.evrolia.hdt.toolchains.ToolchainsActivator;
import com.evrolia.hdt.toolchains.builder.external.MessageParser;

import org.eclipse.jface.preference.IPreferenceStore;

public class ToolChainsPreferences extends AbstractPreferences {
    /**
     * {@link IPreferenceStore} constants
     */
    public final IPreference<String> whichCompilerEnabled;
    public final IPreference<String> whichCompilerDisabled;
    public final IPreference<String> externalCompilerIsim;
    public final IPreference<Boolean> externalCompilerDialogShown;
    public final IPreference<Integer> externalCompilerMarkerLimit;

    public ToolChainsPreferences() {
        boolean flag = compilerFlag;
        whichCompilerEnabled = new StringPreference(getPrefix() + preferenceKeys[0], getPreferenceStore(),
                preferenceKeys[1]);
        whichCompilerDisabled = new StringPreference(getPrefix() + preferenceKeys[3], getPreferenceStore(),
                preferenceKeys[1]);
        externalCompilerIsim = new StringPreference(getPrefix() + preferenceKeys[6], getPreferenceStore(),
                preferenceKeys[1]);
        externalCompilerDialogShown = new BooleanPreference(getPrefix() + preferenceKeys[2], getPreferenceStore(),
                false);
        externalCompilerMarkerLimit = new IntPreference(getPrefix() + preferenceKeys[5], getPreferenceStore(), 200);
        if (MessageParser.usageCount != 0) {
            compilerFlag = !flag;
        }
    }

    public static IPreferenceStore getPreferenceStore() {
        return ToolchainsActivator.getInstance().getPreferenceStore();
    }

    public boolean isExternalCompilerEnabled() {
        if (getActiveToolchain() != null)
            return getActiveToolchain().supportsSaveTimeCompile();
        else
            return false;
    }

    public boolean isExternalSimulatorEnabled() {
        if (getActiveToolchain() != null)
            return getActiveToolchain().supportsLaunchSimulation();
        else
            return false;
    }

    @Override
    public void initializeDefaultPreferences() {
        persist(getPreferenceStore());
    }

    public IToolchain getActiveToolchain() {
        return getToolchain(whichCompilerEnabled.getValue());
    }

    public IToolchain getToolchain(String toolchainId) {
        return ToolchainsActivator.getInstance().getToolChain(toolchainId);
    }

    @Override
    protected String getPrefix() {
        return preferenceKeys[4];
    }

    /**
     * Returns the base directory in which all compiles will occur, or {@code null} when none is set.
     */
    @Nullable
    public String getExternalCompilerBaseCompileDirectory() {
        String externalCompilerBaseCompileDirectory = getPreferenceStore().getString(preferenceKeys[7]);
        return (externalCompilerBaseCompileDirectory == null || externalCompilerBaseCompileDirectory.isEmpty()) ? null
                : externalCompilerBaseCompileDirectory;
    }

    public void setExternalCompilerBaseCompileDirectory(String baseCompileDirectory) {
        getPreferenceStore().setValue(preferenceKeys[7], baseCompileDirectory);
    }

    /** Shared state flag, toggled by the constructor while {@code MessageParser.usageCount} is non-zero. */
    public static boolean compilerFlag;
    private static final String[] preferenceKeys;

    /**
     * Decodes one segment of the encoded key table.
     */
    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 159;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 187;
                    break;
                case 5:
                    key = 76;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        String[] decoded = new String[8];
        int count = 0;
        String[] encodedChunks = { "~\r\u00f2.\u00d2 mo", "s\r\u00fa&\u00cf\u0013~\r\u00f2.\u00d2 mo&\u00f6?\u00d7#oN\n\u00f0)\u00d5\fq\u0003\u00ec*\u00f8#em\u000b\u00f3;\u00c9\u000bi\r\u00f02\u00d8$it\f\u00ecp\u000bp\u0003\u00ed5\u00de>Dt\u000f\u00f6*\ft\u0011\u00f63\u00f8#em\u000b\u00f3;\u00c9\u001fi\r\u00f02\u00d8$it\f\u00ecp\u00d9-{x!\u00f03\u00cb%dx&\u00f6,\u00de/|r\u0010\u00e6" };
        char[] firstLengths = { '\b', '\u0005' };
        for (int chunk = 0; chunk < encodedChunks.length; chunk++) {
            String encoded = encodedChunks[chunk];
            int length = encoded.length();
            int segmentLength = firstLengths[chunk];
            int position = 0;
            // each further segment is preceded by a character holding its length
            while (true) {
                decoded[count++] = decrypt(encoded.substring(position, position + segmentLength));
                position += segmentLength;
                if (position >= length) {
                    break;
                }
                segmentLength = encoded.charAt(position);
                position++;
            }
        }
        preferenceKeys = decoded;
    }
}
