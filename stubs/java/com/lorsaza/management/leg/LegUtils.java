// Stand-in for the management host's framework: helpers of the login event generators.
package com.lorsaza.management.leg;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;

import java.io.File;
import java.io.IOException;

public class LegUtils {
	/**
	 * Reads a configuration file of the config folder. A missing file throws when it is
	 * mandatory and gives null otherwise; an unreadable one throws.
	 */
	public static CompleteConfFile loadConfigFile(String fileName, boolean mandatory) {
		String path = MBeanConfigurationManager.getConfigurationFileFullPath(fileName);
		if (!new File(path).isFile()) {
			if (mandatory)
				throw new IllegalArgumentException("Configuration file " + path + " does not exist");
			return null;
		}
		CompleteConfFile file = new CompleteConfFile();
		try {
			file.readConfFile(path);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + path + ": " + e.getMessage());
		}
		return file;
	}
}
