// Stand-in for the management host's framework: checks the types of a section's keys: 1 boolean, 2 int, 3 IP address, 4 string.
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationUtil {

	public static String[] validate(String section, String[] labels, CompleteConfFile file, int[] types) {
		return validate(section, labels, file, types, new boolean[labels.length]);
	}

	/** One error for each mandatory key that is missing and each present key of a wrong type. */
	public static String[] validate(String section, String[] labels, CompleteConfFile file, int[] types,
			boolean[] mandatory) {
		List<String> errors = new ArrayList<String>();
		for (int i = 0; i < labels.length; i++) {
			String value = file.getProperty(section, labels[i], null);
			if (value == null) {
				if (mandatory[i])
					errors.add("[" + section + "] " + labels[i] + " is missing");
			} else if (!isOfType(value, types[i])) {
				errors.add("[" + section + "] " + labels[i] + "=" + value + " is not " + TYPE_NAMES[types[i]]);
			}
		}
		return errors.toArray(new String[0]);
	}

	private static final String[] TYPE_NAMES = { "", "a boolean", "an integer", "an IP address", "a string" };

	private static boolean isOfType(String value, int type) {
		try {
			switch (type) {
			case 1:
				return CompleteConfFile.parseBoolean(value) != null;
			case 2:
				Integer.parseInt(value);
				return true;
			case 3:
				IPUtilities.parseDottedIpToLong(value);
				return true;
			default:
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
