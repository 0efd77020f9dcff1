// Stand-in for the management host's framework: a command-line option whose value is a list separated by one character.
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Locale;

public class SeparatedValuesOption extends CmdLineParser.Option {
	private final char separator;

	public SeparatedValuesOption(String shortForm, String longForm, char separator) {
		super(shortForm.charAt(0), longForm, true);
		this.separator = separator;
	}

	/** The non-empty items, trimmed, as an ArrayList of String. */
	protected Object parseValue(String value, Locale locale) throws CmdLineParser.IllegalOptionValueException {
		ArrayList<String> items = new ArrayList<String>();
		for (String item : value.split(java.util.regex.Pattern.quote(String.valueOf(separator))))
			if (!item.trim().isEmpty())
				items.add(item.trim());
		if (items.isEmpty())
			throw new CmdLineParser.IllegalOptionValueException(this, value);
		return items;
	}
}
