/*
 * Contract for mapping operations keyed by IP or vlink name, plus per-device lookups returning
 * DeviceGiaddInfo or a boolean.
 */
package com.lanravo.vlink;

public interface MappingPolicyInterface 
{
    public boolean setMappingsForIp(String subIp, String vlinkName);
    public boolean setMappingsForIPDRIp(String vlinkName);
    public DeviceGiaddInfo missingVlinkAssicoation(String deviceNameStr);
    public boolean isSCEExistsForVLM(String deviceNameStr);

}
