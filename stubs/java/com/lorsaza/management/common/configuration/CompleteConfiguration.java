// Stand-in for the management host's framework: the host's whole configuration, read from one INI file (sections such as SCE.<name>).
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

public class CompleteConfiguration extends CompleteConfFile {

	public Section getSection(String name) {
		return getSection1(name);
	}

	/** The value, or null when it is missing. */
	public String getProperty(String section, String key) {
		return getProperty(section, key, null);
	}
}
