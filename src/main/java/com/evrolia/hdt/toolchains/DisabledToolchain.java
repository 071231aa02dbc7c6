package com.evrolia.hdt.toolchains;

import com.google.inject.Singleton;
import com.evrolia.hdt.toolchains.builder.external.AbstractCompilationService;

@Singleton
public class DisabledToolchain implements IToolchain {

	public static final String KEY;

	@Override
	public String discoverPath() {
		return null;
	}

	@Override
	public String validatePath(String path) {
		return null;
	}

	@Override
	public boolean supportsSaveTimeCompile() {
		return true;
	}

	@Override
	public boolean supportsLaunchSimulation() {
		return false;
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public AbstractCompilationService getCompilationService() {
		return null;
	}

	@Override
	public String getLaunchConfigurationID() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public IPreference<String> getPathPreference() {
		throw new Error();
	}

	private static final String[] strings;

	static {
		final String[] strs = new String[2];
		int strIndex = 0;
		String data = "Y\u0097\u00dc\u00c4C\u001fs\u0091\u00ca\u00ddU\u0000]S\u00d8\u0091\u00d2XL]O\u008c\u00dc\u00ceY\rT\u0017\u009b\u00d6\u00d1G\u0005TR\u008a\u0090";
		int lIndex2 = data.length();
		int i = -1;
		int strLen = 5;
		char data2[];
		do {
			data2 = data.substring(++i, i + strLen).toCharArray();
			for (int j = 0, data2len = data2.length; j < data2len; data2[j] ^= (char) (j % 7 == 0 ? 55 : j % 7 == 1 ? 248
					: j % 7 == 2 ? 185 : j % 7 == 3 ? 188 : j % 7 == 4 ? 55 : j % 7 == 5 ? 108 : 56), j++) {
			}
			final String intern = new String(data2).intern();
			strs[strIndex++] = intern;
			i += strLen;
			if (i < lIndex2) {
				strLen = data.charAt(i);
			} else {
				break;
			}
		} while (true);
		strings = strs;
		KEY = strings[0];
	}
}
