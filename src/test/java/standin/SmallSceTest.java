package standin;

import static org.junit.Assert.*;

import com.lorsaza.management.smm.database.DBFactory;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;

/** An SCE older than version 360 that takes 4 vlinks: indexes stay within 1..3. */
public class SmallSceTest {

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	@Test
	public void theSceMaximumBoundsTheIndexes() throws Exception {
		// The host starts inside the test. max_vlinks goes from 64 to 4 and version from 370 to
		// 350.
		Sites.startHost("small", "host.cfg", "max_vlinks=64", "max_vlinks=4", "host.cfg", "version=370", "version=350");
		SceDevice sce = Sites.host.networkModel.sces.get("sce1");
		Sites.awaitBootQueries();
		// Six channels: DOWN and UP, each with indexes 1 to 3.
		Sites.await("the cisco channels", () -> sce.engage.getChannels().length == 6);
		// the agent before 360 sends channels only
		assertEquals(0, sce.engage.getVlinks().length);
		assertEquals("[DOWN 1, DOWN 2, DOWN 3, UP 1, UP 2, UP 3]", Arrays.toString(Arrays.stream(sce.engage.getChannels())
				.map(c -> c.substring(0, c.indexOf(" pir"))).toArray()));
		// the arris channels found no free index
		Object[] row = (Object[]) DBFactory.getDataRepository().getVlinkData("arris1_Cable1/0-upstream:1")[0];
		for (Object channel : (Object[]) row[7])
			assertEquals(-1, ((Object[]) channel)[0]);
	}
}
