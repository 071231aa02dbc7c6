package com.evrolia.hdt.toolchains.altera.quartus;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.evrolia.hdt.shared.annotations.Nullable;
import com.evrolia.hdt.toolchains.CompilerFinder;
import com.evrolia.hdt.toolchains.Util;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class QuartusUtils {

    private static final String[] strings;

    public static String getErrorMessageQuartusPath(String path) {
        if (path.isEmpty()) {
            return null;
        }

        IPath quartusBinaryPath = new Path(path);

        if (!quartusBinaryPath.toFile().exists() || !quartusBinaryPath.toFile().isDirectory()) {
            return strings[12];
        }
        if (!(strings[21].equalsIgnoreCase(quartusBinaryPath.lastSegment()) && quartusBinaryPath.append(strings[3])
                .append(strings[10]).toFile().exists())) {
            return strings[2];
        }
        return null;
    }

    @Nullable
    public static String discoverQuartusPath() {
        String exeQuartus = Util.addExecutableExtension(strings[21]);
        File quartusExecutable = CompilerFinder.findOnPath(Sets.newHashSet(exeQuartus));
        if (quartusExecutable != null)
            return quartusExecutable.getParent().toString();

        String environmentalActivePath = System.getenv(strings[23]);
        if (environmentalActivePath != null) {
            return environmentalActivePath;
        }

        String environmentalBinaryPath = System.getenv(strings[6]);
        if (environmentalBinaryPath != null) {
            return new File(environmentalBinaryPath).getParentFile().toString();
        }

        for (String defaultLocation : getDefaultQuartusLocations()) {
            if (new File(defaultLocation).exists()) {
                return defaultLocation;
            }
        }
        return null;
    }

    public static ImmutableList<String> getDefaultQuartusLocations() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();

        String s = File.separator;
        ImmutableList<String> quartusPathEntries = ImmutableList.of(strings[9], System.getProperty(strings[4]),
                strings[13]);

        ImmutableList<String> quartusVersionEntries = ImmutableList.of(strings[22], strings[17], strings[15],
                strings[5], strings[11], strings[1], strings[20], strings[8], strings[14]);

        ImmutableList<String> technologyDeviceEntries = ImmutableList.of("", strings[7], strings[0], strings[16]);

        for (String quartusPathEntry : quartusPathEntries)
            for (String quartusVersionEntry : quartusVersionEntries)
                for (String technologyDeviceEntry : technologyDeviceEntries)
                    builder.add(quartusPathEntry + s + strings[18] + s + quartusVersionEntry + technologyDeviceEntry
                            + s + strings[21]);
        return builder.build();
    }

    public static boolean isQuartusProjectFile(File file) {
        return file.getName().toLowerCase().endsWith(strings[19]);
    }

    public static String getProjectName(File projectFile) {
        String fileName = projectFile.getName();
        int index = fileName.lastIndexOf('.');
        return fileName.substring(0, index);
    }

    static {
        String[] values = new String[24];
        int count = decode("\u00b1-\u00c2\u0004\u00f3o\u00ddgX\u00965\u0096vY\u000fT\u00a68\u0081vV\u0013\u0018\u00ac2\u0087v^@i\u00b7<\u0081\"J\u0013\u0018\u00ab3\u0080\"^\fT\u00a3)\u009a9Q@\u0010\u00a3}\u00959S\u0004]\u00b0}\u009d7R\u0005\\\u00e2,\u00867M\u0014M\u00b1}\u009b9S\u0004Q\u00ac:\u00d34V\u000e\u0017\u00b3(\u0092$K\u0015K\u009d.\u009b\u007f\u0003\u00a04\u009d\t\u00b7.\u0096$\u0011\bW\u00af8\u0004\u00f3l\u00ddg\u000e\u0093\b\u00b2\u0004k5k\u009d\u001f\u00ba\u0018{)j\u0003\u00b1-\u00c1\u0004\u00f3n\u00ddg\u0002\u0081g\n\u00b3(\u0092$K\u0015K\u009d.\u009b\u0004\u00f3o\u00ddf!\u00965\u0096vn\u0015Y\u00b0)\u0086%\u001f\u0006W\u00ae9\u0096$\u001f\u0004W\u00a7.\u00d38P\u0014\u0018\u00a7%\u009a%K\u0004\u00ed2\u0083\"", 3, values, 0);
        decode("\u00f3i\u00ddf\u0004\u00f3l\u00ddf\u0003\u00b1-\u00c0\u0004\u00f3m\u00ddg\u0006\u00a31\u00873M\u0001\u0004\u00ec,\u00830\u0004\u00f3n\u00ddf\u0007\u00b3(\u0092$K\u0015K\u0004\u00f3m\u00ddf\u000f\u0093\b\u00b2\u0004k5k\u009d\u000f\u00bc\u0019k$q\u0090", 4, values, count);
        strings = values;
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
                return 194;
            case 1:
                return 93;
            case 2:
                return 243;
            case 3:
                return 86;
            case 4:
                return 63;
            case 5:
                return 96;
            default:
                return 56;
        }
    }
}
