/*
 * Holds shared literals for the CLI helpers: the separator and line ending used for the csv cache,
 * the error texts searched for in device replies, the messages logged when an input is empty, and
 * the fragments that are joined into SNMP trap commands.
 */
package com.lanravo.vlink.cli;

public class Constants {
    public static final String DEFAULT_VALUE = "-1";
    public static final int NOTFOUND = -1;
    /**
     * Written between key and value, and passed to String.split when reading. A key or value that
     * itself contains = splits into extra pieces.
     */
    public static final String SEPARATOR = "=";
    public static final String LINE_SEPARATOR = System.getProperty(
            "line.separator");
    
    public class Protocol {
        public static final String PROTOCOL_TELNET = "telnet";
        public static final String PROTOCOL_SSH = "ssh";
        public static final String PROTOCOL_SSH2 = "ssh2";
    }
    
    public class Port {
        public static final int PORT_TELNET = 23;
        public static final int PORT_SSH = 22;
    }
    
    /**
     * These are matched by a plain, case-sensitive substring search, so any reply that contains
     * either text counts as a failed command.
     */
    public class Error {
        public static final String ERROR_BAD_COMMAND = "Bad command";
        public static final String ERROR_INVALID_INPUT_DETECTED = "Invalid input detected";
    }
    
    public class RegularExpression {
        public static final String PATTERN_1 = "\\s+";
        public static final String PATTERN_2 = "\\n";
    }
    
    public class Empty {
        public static final String IP_ADDRESS = "IP Address is empty.";
        public static final String USERNAME_OR_LOGINPW = "User Name/Login Password is empty.";
        public static final String PROTOCOL = "Protocol is empty.";
        public static final String CLI = "CLI is empty.";
        public static final String SNMP_COMMUNITY_NAME = "community name is empty.";
        public static final String SLOT_SUBSLOT_INTERFACE_INDEX = "slot subslot is empty.";
    }
    
    /**
     * The leading and trailing spaces let the parts join directly. For example, host H, community
     * C and port 162 give snmp-server host H version 2c C udp-port 162.
     */
    public class SnmpTraps {
        public static final String CLI_COMMUNITY = "snmp-server community ";
        public static final String CLI_HOST = "snmp-server host ";
        public static final String CLI_HOST_VERSION = " version 2c ";
        public static final String CLI_UDPPORT = " udp-port ";
        public static final String CLI_INTERFACE = "interface ";
        public static final String CLI_NOTIFICATION = "cable enable-trap cmonoff-notification";
        public static final String CLI_INTERVAL = "cable enable-trap cmonoff-interval 1";
    }
}
