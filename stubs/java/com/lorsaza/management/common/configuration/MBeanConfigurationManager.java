// Stand-in for the management host's framework: where the host keeps the configuration files.
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

public class MBeanConfigurationManager {
	/** The file's path under the code root's config folder. */
	public static String getConfigurationFileFullPath(String fileName) {
		return FileManagerMBean.getCodeRoot() + "config/" + fileName;
	}
}
