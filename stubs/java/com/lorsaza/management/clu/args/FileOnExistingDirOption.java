// Stand-in for the management host's framework: a command-line option naming a file in a folder that exists.
package com.lorsaza.management.clu.args;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Locale;

public class FileOnExistingDirOption extends CmdLineParser.Option {

	public FileOnExistingDirOption(char shortForm, String longForm) {
		super(shortForm, longForm, true);
	}

	protected Object parseValue(String value, Locale locale) throws CmdLineParser.IllegalOptionValueException {
		File file = new File(value).getAbsoluteFile();
		if (file.getParentFile() == null || !file.getParentFile().isDirectory())
			throw new CmdLineParser.IllegalOptionValueException(this, value);
		return file;
	}
}
