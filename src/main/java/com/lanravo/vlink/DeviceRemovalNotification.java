/*
 * Callback contract receiving the name of a device whose removal completed.
 */
package com.lanravo.vlink;

public interface DeviceRemovalNotification 
{
    void removeDeviceCompleted(String deviceName);
}
