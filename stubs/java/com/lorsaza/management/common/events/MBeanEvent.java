// Stand-in for the management host's framework: the base type of the events that beans fire.
package com.lorsaza.management.common.events;

import java.io.Serializable;

public class MBeanEvent implements Serializable {
}
