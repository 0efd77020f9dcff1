// Stand-in for the management host's framework: a class loader over added jar files.
package com.lorsaza.management.framework.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarClassLoader extends URLClassLoader {
	public JarClassLoader() {
		super(new URL[0], JarClassLoader.class.getClassLoader());
	}

	public void addJarFile(String path) throws IOException {
		File f = new File(path);
		if (!f.isFile())
			throw new IOException("No jar file " + path);
		addURL(f.toURI().toURL());
	}
}
