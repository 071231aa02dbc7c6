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
        int count = decode("", 3, values, 0);
        decode("", 4, values, count);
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
