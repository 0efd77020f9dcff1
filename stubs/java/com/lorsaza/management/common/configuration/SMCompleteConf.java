// Stand-in for the management host's framework: a configuration file of the host.
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

public class SMCompleteConf extends CompleteConfFile {
}
