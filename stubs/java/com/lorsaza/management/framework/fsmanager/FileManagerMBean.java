// Stand-in for the management host's file manager: the code root comes from system property "codeRoot".
package com.lorsaza.management.framework.fsmanager;

import java.io.File;

public class FileManagerMBean {
	/** The code root, ending with a separator; the current directory by default. */
	public static String getCodeRoot() {
		String root = System.getProperty("codeRoot", "." + File.separator);
		return root.endsWith(File.separator) ? root : root + File.separator;
	}
}
