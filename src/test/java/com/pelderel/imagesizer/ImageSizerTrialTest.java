/*
 * Tests the trial build. getTrialDaysLeft turns a stored "Start Trial Time" into whole days left,
 * using a time server named by the sntp.server property when one answers. The trial window offers
 * an upgrade and blocks a fourth PDF. The day-count tests use a Preferences node of their own,
 * while the window tests use the "imageSizer" node the program reads. Both nodes and the property
 * are removed after each test, so each test begins with no trial started.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelderel.imagesizer.actions.CreatePDFAction;
import com.pelderel.imagesizer.actions.UpgradeAction;

/**
 * The trial's day count, its start and its limit of three PDFs.
 */
public class ImageSizerTrialTest {

	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A node of its own keeps the direct calls clear of the program's "imageSizer" node.
	 */
	private Preferences node = Preferences.userRoot().node("imageSizerTrialTest");

	@After
	public void close() throws Exception {
		Gui.closeAll();
		node.removeNode();
		Preferences.userRoot().node("imageSizer").removeNode();
		System.clearProperty("sntp.server");
	}

	/**
	 * A closed port on this machine, so no server answers.
	 */
	private int closedPort() throws Exception {
		// Port 0 gets a free port, and closing the socket at once leaves nothing listening, so a
		// time request sent there gets no answer.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@Test
	public void daysLeftCountWholeDaysFromTheFirstRunAndStopAtZero() throws Exception {
		// With no server answering, the expected counts below match this machine's clock.
		System.setProperty("sntp.server", "localhost:" + closedPort());
		// The first call on an empty node starts the trial, storing a start time within a minute
		// of now and giving all 7 days.
		assertEquals(7, ImageSizerTrial.getTrialDaysLeft(node));
		long start = node.getLong("Start Trial Time", -1);
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 60000);
		node.putLong("Start Trial Time", System.currentTimeMillis() - 3 * DAY - DAY / 2);
		// 3.5 days gone gives 4, so a part day is not counted as gone: 7 - 3 = 4.
		assertEquals(4, ImageSizerTrial.getTrialDaysLeft(node));
		node.putLong("Start Trial Time", System.currentTimeMillis() - 30 * DAY);
		// 30 days gone would leave -23, but the count stops at 0.
		assertEquals(0, ImageSizerTrial.getTrialDaysLeft(node));
	}

	@Test
	public void theTrialClockIsTheTimeServersWhenOneAnswers() throws Exception {
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try {
					DatagramPacket request = new DatagramPacket(new byte[48], 48);
					server.receive(request);
					// A server reply (mode 4) whose transmit time is ten days from now.
					long seconds = (System.currentTimeMillis() + 10 * DAY) / 1000 + 2208988800L;
					byte[] reply = new byte[48];
					reply[0] = 0x24;
					for (int i = 0; i < 4; i++) {
						// The transmit timestamp's whole seconds sit in bytes 40 to 43, most
						// significant byte first.
						reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
					}
					server.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			answer.start();
			System.setProperty("sntp.server", "localhost:" + server.getLocalPort());
			node.putLong("Start Trial Time", System.currentTimeMillis());
			// A start of now, read against a server clock ten days ahead, is past the 7 days, so
			// none are left.
			assertEquals(0, ImageSizerTrial.getTrialDaysLeft(node));
			// Joining makes sure the reply thread has finished before the socket closes.
			answer.join();
		}
	}

	@Test
	public void trialStartShowsTheUpgradeButton() throws Exception {
		ImageSizerTrial.main(new String[0]);
		JFrame frame = Gui.window(JFrame.class, f -> (Constants.NAME + " Free Trial").equals(f.getTitle()));
		JButton upgrade = Gui.onEdt(() -> Gui.find(frame, JButton.class, b -> b.getAction() instanceof UpgradeAction));
		Gui.later(upgrade::doClick);
		// The upgrade message is modal, so the button was clicked with later and the test answers
		// the message here.
		Gui.click(Gui.windowWith("Please go to <a href=\"" + Constants.WEBSITE + "\">"), "OK");
		// Starting the trial window stores a start time in the program's node.
		assertTrue(Preferences.userRoot().node("imageSizer").getLong("Start Trial Time", -1) > 0);
	}

	@Test
	public void theFourthPdfIsRefusedAfterTheUsageBox() throws Exception {
		ImageSizerTrial.main(new String[0]);
		JFrame frame = Gui.window(JFrame.class, f -> (Constants.NAME + " Free Trial").equals(f.getTitle()));
		// Two PDFs already made leaves one creation before the limit.
		Preferences.userRoot().node("imageSizer").putLong("PDFs Created", 2);
		JButton finish = Gui.onEdt(() -> Gui.find(frame, JButton.class, b -> b.getAction() instanceof CreatePDFAction));
		File pdf = new File(tmp.getRoot(), "third.pdf");

		Gui.later(finish::doClick);
		// The usage box comes before the file chooser, and Continue goes on to it.
		Gui.click(Gui.windowWith("PDF creations remaining: 1"), "Continue");
		Gui.choose(pdf);
		Gui.click(Gui.windowWith("PDF file successfully created"), "No");
		assertTrue(pdf.exists());
		// The third PDF is written and the count rises to 3.
		assertEquals(3, Preferences.userRoot().node("imageSizer").getLong("PDFs Created", 0));

		Gui.later(finish::doClick);
		Window limit = Gui.windowWith("You reached the limit of PDF creations.");
		Gui.click(limit, "Cancel");
		Gui.waitUntil(() -> !limit.isShowing());
		// The pause gives a file chooser time to appear, if one were going to, before the check
		// that none is showing.
		Gui.sleep(500);
		assertFalse(Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && Gui.find(w, JFileChooser.class, c -> true) != null) {
					return true;
				}
			}
			return false;
		}));
	}
}
