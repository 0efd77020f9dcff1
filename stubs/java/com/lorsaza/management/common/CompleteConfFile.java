// Stand-in for the management host's framework: an INI configuration file ([Section], key=value, '#' comments).
package com.lorsaza.management.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompleteConfFile {

	public interface Filter {
		boolean acceptSection(Section s);

		boolean acceptProperty(Section s, Property p);
	}

	public static class Property {
		private final String name;
		private final String value;

		Property(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public static class Section {
		private final String name;
		private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

		Section(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** The property, or null when the section has none of that name. */
		public Property getProperty(String name) {
			return properties.get(name);
		}
	}

	private final Map<String, Section> sections = new LinkedHashMap<String, Section>();
	private final List<String> errors = new ArrayList<String>();

	/** Reads the file; lines that are neither a section, a key=value nor a comment are errors. */
	public void readConfFile(String path) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			Section current = null;
			String line;
			for (int n = 1; (line = in.readLine()) != null; n++) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					current = sections.computeIfAbsent(name, Section::new);
				} else if (eq > 0 && current != null) {
					String key = line.substring(0, eq).trim();
					current.properties.put(key, new Property(key, line.substring(eq + 1).trim()));
				} else {
					errors.add(path + ":" + n + ": illegal line '" + line + "'");
				}
			}
		}
	}

	public Section getSection1(String name) {
		return sections.get(name);
	}

	public Section[] getSections(Filter filter) {
		List<Section> result = new ArrayList<Section>();
		for (Section s : sections.values())
			if (filter == null || filter.acceptSection(s))
				result.add(s);
		return result.toArray(new Section[0]);
	}

	public String[] getErrors() {
		return errors.toArray(new String[0]);
	}

	/** The value, or def when the section or the key is missing. */
	public String getProperty(String section, String key, String def) {
		Section s = sections.get(section);
		Property p = s == null ? null : s.getProperty(key);
		return p == null ? def : p.getValue();
	}

	public String getStringParam(String section, String key, String def) {
		return getProperty(section, key, def);
	}

	public int getIntParam(String section, String key, int def) {
		try {
			return Integer.parseInt(getProperty(section, key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLongParam(String section, String key, long def) {
		try {
			return Long.parseLong(getProperty(section, key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** true/yes and false/no, in any case; anything else gives def. */
	public boolean getBooleanParam(String section, String key, boolean def) {
		Boolean b = parseBoolean(getProperty(section, key, null));
		return b == null ? def : b;
	}

	public static Boolean parseBoolean(String value) {
		if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value))
			return Boolean.TRUE;
		if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value))
			return Boolean.FALSE;
		return null;
	}
}
