/*
 * Pairs a device name with a set of giaddr values, each held as something whose text parses as a
 * long. toString converts each value to an address string through IPUtilities.ipLongToString.
 */
package com.lanravo.vlink;

import com.lorsaza.management.common.IPUtilities;

import java.util.HashSet;

public class DeviceGiaddInfo {
    
    /**
     * Keeps the reference to the given set as is.
     */
    public DeviceGiaddInfo(String name, HashSet giaddr) {
        deviceName = name;
        giaddrSet = giaddr;
    }
    
    public final String getDeviceName() {
        return deviceName;
    }
    
    public final HashSet getGiaddrSet() {
        return giaddrSet;
    }
        
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        
        strBuff.append("Device Name=");
        strBuff.append(deviceName);
        strBuff.append(", giaddrSet=");
        // Every element's text must parse with Long.parseLong, or toString throws
        // NumberFormatException. Each entry is followed by a comma, so two entries leave a
        // trailing comma.
        Object[] giaddrList = giaddrSet.toArray();
        
        for (int i = 0; i < giaddrList.length; i++) {
            strBuff.append(IPUtilities.ipLongToString(Long.parseLong(giaddrList[i].toString()))
                            + ',');
        }
        
        return strBuff.toString();
    }
    
    private String deviceName = null;
    private HashSet giaddrSet = new HashSet();
}
