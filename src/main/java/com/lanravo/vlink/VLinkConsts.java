/*
 * Holds shared string keys: a custom property name and the up and down vlink identifier names.
 */
package com.lanravo.vlink;

public class VLinkConsts {
    
    public static final String GIADDR_CUSTOM_PROP_NAME = "giaddr";
    public static final String UP_VLINK_ID_NAME = "upVlinkId";
    public static final String DOWN_VLINK_ID_NAME = "downVlinkId";

}
