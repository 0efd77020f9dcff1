/*
 * Callback that a mapping synchronization calls when one named SCE has finished.
 */
package com.lanravo.vlink;

public interface VlinkMappingSyncStatus {
	
	public void sceSynchronizationCompletion(String sceName);
}
