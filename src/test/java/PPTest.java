/*
 * Runs the program's main method and takes the PP frame from the open frames. It listens on the
 * frame's tab pane and flags any tab added off the event dispatch thread. It then polls until 101
 * tabs exist or 20 seconds pass, checks the titles and the flag, and disposes the frame on the
 * event dispatch thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * PP opens its frame with one tab and adds a hundred more.
 */
public class PPTest {

	@Test
	public void frameGetsAHundredTabsAfterItsFirst() throws Exception {
		PP.main(new String[0]);
		PP frame = null;
		// When no PP frame is open, frame stays null and the next line throws; when several are
		// open, the last one found is used.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof PP) {
				frame = (PP) f;
			}
		}
		JTabbedPane tabs = frame.tabPan;
		// The listener runs on whatever thread adds a tab, so an atomic flag carries its finding
		// back to the test thread.
		AtomicBoolean offEdt = new AtomicBoolean();
		tabs.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				if (!SwingUtilities.isEventDispatchThread()) {
					offEdt.set(true);
				}
			}
		});
		// When time runs out the loop simply ends, and the count assertion then reports how many
		// tabs there were.
		long end = System.currentTimeMillis() + 20000;
		while (tabs.getTabCount() < 101 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(101, tabs.getTabCount());
		assertEquals("Main", tabs.getTitleAt(0));
		assertEquals("Tab99", tabs.getTitleAt(100));
		assertFalse("tabs are added on the event dispatch thread", offEdt.get());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
