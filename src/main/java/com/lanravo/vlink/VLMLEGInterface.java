/*
 * Contract exposing the MBean operations an implementation supports, a check of an action with its
 * params and signature, and its ObjectName.
 */
package com.lanravo.vlink;

import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;

public interface VLMLEGInterface {

    MBeanOperationInfo[] getSupportedOperations();

    boolean isOperationSupported(String actionStr, Object[] params,
                                 String[] signature);

    ObjectName getMbeanObjectName();
    
}
