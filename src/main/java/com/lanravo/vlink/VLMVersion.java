/*
 * Holds the version as compile-time constants and exposes them through static getters. toString
 * returns the same text as getVersion. The protected constructor means instances exist only
 * through subclasses.
 */
package com.lanravo.vlink;

public class VLMVersion 
{
    /** Only subclasses can create instances of this class */
    protected VLMVersion(){}
         
    public String toString() {
        return getVersion();
    }    
    
    public static String getVersion()
    {
        return VERSION_STRING;
    }
    
    public static String getReleaseAdditionalString()
    {
        return RELEASE_ADD_STR;
    }
    
    public static int getMajorVersion()
    {
        return MAJOR_VERSION;
    }
    
    public static double getMinorVersion()
    {
        return MINOR_VERSION;
    }
    
    public static int getBuildVersion()
    {
        return BUILD_VERSION;
    }
    
    private static final int MAJOR_VERSION = 3;
    private static final double MINOR_VERSION = 8.5;
    private static final int BUILD_VERSION = 90;
    private static final String RELEASE_ADD_STR = "";
    /**
     * Built by string concatenation: 3 + "." + 8.5 + " Build " + 90 gives "3.8.5 Build 90",
     * because the double 8.5 prints as "8.5". RELEASE_ADD_STR is not part of this string.
     */
    private static final String VERSION_STRING = MAJOR_VERSION + "." + MINOR_VERSION + " Build " 
            + BUILD_VERSION;
}
