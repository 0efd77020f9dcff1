/*
 * Non-instantiable factory: createVlinkManagerApi wraps the given ProxyHandler in a
 * ProxyHandlerApiDispatcher and returns a new VlinkMngrApi on every call.
 */
package com.lanravo.vlink;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.sun.jdmk.ProxyHandler;

public final class VLinkApiFactory 
{
    public String toString() {
        return super.toString();
    }
    
    private VLinkApiFactory() {
    }

    public static VLinkApi createVlinkManagerApi(ProxyHandler proxy) {
        return new VlinkMngrApi(new ProxyHandlerApiDispatcher(proxy));
    }    
}
