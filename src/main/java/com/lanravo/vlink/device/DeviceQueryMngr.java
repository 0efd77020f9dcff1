package com.lanravo.vlink.device;

import com.lorsaza.management.common.CompleteConfFile;
import com.lanravo.common.UnderflowException;
import com.lanravo.common.queue.LinkedListQueue;

import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * this class is responsive to periodic updates
 */
public final class DeviceQueryMngr {
	/**
	 * method to get an instance to this class.
	 * 
	 * @return instance to this class.
	 */
	public static DeviceQueryMngr getInstance() {
		return deviceQueryMngr;
	}

	/**
	 * method to start query on specific device. This method checks if device
	 * exists in deviceContainer and starts a query for this device if it
	 * exists.
	 * 
	 * @param deviceName -
	 *            device name.
	 * @param startNewQuery -
	 *            indicates whether to request for query event if device already
	 *            have pending query.
	 * @return <code>true</code> if device found, <code>false</code>
	 *         otherwise.
	 */
	public boolean startQuery(String deviceName, boolean startNewQuery) {
		boolean result = false;
		// A name unknown to the container is logged and reported as false, and no query is
		// started.
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device != null) {
			startQuery(device, startNewQuery);
			result = true;
		} else {
			LOGCAT.warn("startQuery(" + deviceName
					+ ") device does not exist");
		}
		return result;
	}

	/**
	 * this method inserts device for periodic update. the method might fail if
	 * queue is full.
	 * 
	 * @param device -
	 *            the Device to update.
	 * @param startNewQuery -
	 *            indicates whether to request for query event if device already
	 *            have pending query.
	 */
	public synchronized void startQuery(DeviceData device, boolean startNewQuery) {
		// While stopped, requests are only logged and dropped rather than kept for later.
		if (isRunning) {
			// check if we should postpone this query request in case that the
			// queue conatins
			// pending quire for the device
			if ((!startNewQuery)
					&& (device.getNumOfQueryOperationsInQueue() > 0
							|| device.getNumOfSyncOperationsInQueue() > 0)) {
				LOGCAT.debug(new StringBuilder().append(device.getName()).append(", ").append(
						"there is more than single request waiting in queue, abort query")
						.toString());
				return;
			}
			internalStartQuery(device);
		} else {
			LOGCAT.info("Query operation are stopped");
		}
	}

	public void setOperationStatus(boolean isRunningbool) {
		isRunning = isRunningbool;
	}

	/**
	 * this method inserts devices for periodic update. the method might fail if
	 * queue is full.
	 * 
	 * @param device -
	 *            the List of devices to update.
	 */
	public synchronized void startQuery(DeviceData[] device) {
		// Devices marked to ignore periodic queries are skipped, but the single-device startQuery
		// does not check that flag.
		for (int i = 0; i < device.length; i++) {
			DeviceConfig deviceCfg = device[i].getDeviceConfig();
			if (!deviceCfg.isIgnorePeriodicDeviceQuery()) {
				internalStartQuery(device[i]);
			}
		}
	}

	/**
	 * this worker method inserts devices for periodic update.
	 */
	private void internalStartQuery(DeviceData device) {
		DeviceQueryObserver deviceObserver;
		String deviceName = device.getName();
		int deviceQueryStatus = device.getQueryState();

		// 4 = waiting for query in queue, 5 = query in progress
		switch (deviceQueryStatus) {
		case 4:
			LOGCAT
					.info(deviceName
							+ ": device already waiting for query in queue. skiping additioanl device query");
			return;
		case 5:
			LOGCAT
					.info(deviceName
							+ ": device already in query process. skiping additioanl device query");
			return;
		default:
			break;
		}

		if (LOGCAT.isDebugEnabled())
			LOGCAT.debug("internalStartQuery request to start query on device "
					+ deviceName + " adding request to queue");
		// get the query observer of the device
		deviceObserver = device.getDeviceQueryObserver();
		if (deviceObserver == null) {
			LOGCAT.warn("Failed to create DeviceQueryObserver for "
					+ deviceName);
			return;
		}

		// The device is marked as waiting (4) before the enqueue and is set back to its previous
		// state when the queue is full.
		deviceObserver.setQueryState((short) 4, null);

		synchronized (this) {
			if (!queryObserverList.enqueue(deviceObserver)) {
				// ignore query for this device
				deviceObserver.setQueryState((short) deviceQueryStatus, null);
				LOGCAT
						.error("DeviceQueryMngr query is full, can not insert query request for "
								+ deviceName);
			} else {
				// This counter counts the device's queued entries and is decremented when
				// startQueryOperation takes the entry off.
				device.increaseNumOfQueryOperationInQueue();
			}
		}

		// start query only if we can accept new requests
		startQueryOperation();
	}

	/**
	 * Function informs query manager that device query operation completed.
	 * 
	 * @param deviceName -
	 *            name of the device which query operation completed.
	 */
	public synchronized void queryCompleted(String deviceName) {
		LOGCAT.debug(deviceName + " query completed");
		// Every started query must report completion here once, or its slot stays taken and fewer
		// queries can run.
		numberOfRunningQueries--;
		startQueryOperation();
	}

	/**
	 * this method ask device for query operation up to
	 * <code>numberOfCuncurrentQueryOperation</code>.
	 */
	private synchronized void startQueryOperation() {
		DeviceQueryObserver deviceObserver = null;
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData deviceData = null;
		int numberOfCuncurrentQueryOperation = numOfConcurrentQueryOperations;
		LinkedListQueue tmpLinedQueryList = queryObserverList;

		Thread myThread = null;
		String name = null;
		// Starts queued queries until the running count reaches the limit; with the default of 20,
		// a 21st request waits in the queue until a query completes.
		while (numberOfRunningQueries < numberOfCuncurrentQueryOperation) {
			if (!isRunning) {
				LOGCAT.info("startQueryOperation: Query operation are stopped");
				return;
			}
			try {
				deviceObserver = null;
				deviceObserver = (DeviceQueryObserver) tmpLinedQueryList
						.dequeue();
			} catch (UnderflowException e) {
				// An empty queue ends the loop even when slots remain free.
				return;
			}
			if (deviceObserver != null) {
				name = deviceObserver.getDeviceName();
				deviceData = deviceContainer.getDevice(name);
				if (deviceData != null) {
					deviceData.decreaseNumOfQueryOperationInQueue();
					myThread = new Thread(deviceObserver, "query_for_" + name);
					// A dropped unknown device takes no slot, so the loop goes on to the next
					// queued entry.
					numberOfRunningQueries++;
					deviceObserver.startQuery(myThread);
				} else {
					LOGCAT.info(name
							+ " is unkown device, drop query operation.");
				}
			}
		}
	}

	public void startQueryOnAllDevices() {
		DeviceData[] deviceList = DeviceContainer.getInstance()
				.getAllDevices();
		startQuery(deviceList);
	}

	public void applyConfiguration(CompleteConfFile cfg, boolean isSystemUp) {
		if (!isSystemUp) {
			// Leaving the system down only stops new queries; queries already running keep going
			// and are not counted back.
			isRunning = false;
			return;
		}
		// A missing "General" parameter falls back to 20 concurrent queries.
		numOfConcurrentQueryOperations = cfg.getIntParam(
				"General",
				NUM_OF_CON_QUERY_OPERATION,
				DEFAULT_NUM_OF_CONCURRENT_QUERY_OPERATION);
		isRunning = true;
	}

	public boolean isToStop() {
		return !isRunning;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("isRunning=" + isRunning);
		strBuf.append(", numberOfRunningQueries=" + numberOfRunningQueries);
		strBuf.append(", numOfConcurrentQueryOperations="
				+ numOfConcurrentQueryOperations);
		strBuf.append(", queryQueuSize=" + queryObserverList.getNumOfElements());
		return strBuf.toString();
	}

	/**
	 * Overwrites the running count, bypassing the increments and decrements done around each
	 * query.
	 */
	public void setNumberOfRunningQueries(int numberOfRunningQueries) {
		this.numberOfRunningQueries = numberOfRunningQueries;
	}

	public void setNumOfConcurrentQueryOperations(
			int numOfConcurrentQueryOperations) {
		this.numOfConcurrentQueryOperations = numOfConcurrentQueryOperations;
	}

	public boolean addDeviceForDynamicBG(String deviceIp) {
		return dynamicBGDeviceList.add(deviceIp);
	}

	public boolean dynamicBGListContains(String deviceIp) {
		return dynamicBGDeviceList.contains(deviceIp);
	}

	public boolean removeDeviceFromDynamicBG(String deviceIp) {
		return dynamicBGDeviceList.remove(deviceIp);
	}

	// MEMBERS
	/**
	 * private empty constructor
	 */
	private DeviceQueryMngr() {
	}

	// queue for device that ask query operation
	private LinkedListQueue queryObserverList = new LinkedListQueue(
			MAX_NUMBER_QUEUE_SIZE);
	// number of operation currently running in threads
	private int numberOfRunningQueries = 0;
	// number of maximum cuncurrent query operation
	private int numOfConcurrentQueryOperations = DEFAULT_NUM_OF_CONCURRENT_QUERY_OPERATION;

	// max number of element in queue
	private static final int MAX_NUMBER_QUEUE_SIZE = 1500;

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static DeviceQueryMngr deviceQueryMngr = new DeviceQueryMngr();
	private boolean isRunning = false;
	private static final Logger LOGCAT = Logger
			.getLogger(DeviceQueryMngr.class);

	private static final int DEFAULT_NUM_OF_CONCURRENT_QUERY_OPERATION = 20;

	private static final String NUM_OF_CON_QUERY_OPERATION = "num_of_concurrent_query_operation";

	/**
	 * IP addresses of the devices registered for dynamic BG.
	 */
	private HashSet<String> dynamicBGDeviceList = new HashSet<String>();
}
