// Stand-in for the host's subscriber manager (SMM): SE synchronization participants, subscriber updates.
package standin;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkElementSynchParticipants;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class Smm extends ExtendedMBean implements ElementConnectionEventListener {
	private static final Logger logcat = Logger.getLogger(Smm.class);
	private final List<NetworkElementSynchParticipants> participants = new CopyOnWriteArrayList<NetworkElementSynchParticipants>();

	/** Listens to the SCEs' connections, to have them synchronized. */
	public void startMBean() {
		EventManagerApiFactory.createEventManagerApi(getMBeanServer()).addEventListener(MBeanNames.NETWORK_MODEL, 0, 4, this, null);
	}

	public void registerForSESynchronizationEvent(NetworkElementSynchParticipants p) {
		participants.add(p);
	}

	public void unRegisterFromSESynchronizationEvent(NetworkElementSynchParticipants p) {
		participants.remove(p);
	}

	public void elementConnected(NetworkElementEvent event) {
		for (NetworkElementSynchParticipants p : participants) {
			logcat.info("SMM: SCE " + event.elementName + " connected, synchronizing " + p.getSyncParticipantName());
			p.startSynchronization(event.elementName);
		}
	}

	public void elementStateChanged(NetworkElementEvent event) {
		if (event.eventCode == 3 && event.connectionState == 0)
			elementConnected(event);
	}

	public void sendUpdateToSce(DataRepository.SubscriberData[] subscribers) {
		logcat.info("SMM: subscribers sent to the SCE: " + Arrays.toString(subscribers));
	}

	/** The repository is in memory and always current. */
	public void refreshDatabase() {
	}
}
