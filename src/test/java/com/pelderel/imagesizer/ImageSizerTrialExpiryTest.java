package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * An expired trial shows the expired dialog instead of the window and ends. In a class of its own:
 * the start it blocks would go on once its dialog is closed.
 */
public class ImageSizerTrialExpiryTest {

	@After
	public void close() throws Exception {
		System.setSecurityManager(null);
		// Removing the node clears the stored trial start for the tests that follow.
		Preferences.userRoot().node("imageSizer").removeNode();
	}

	@Test
	public void expiredTrialShowsTheExpiredDialogAndUpgradeEndsTheProgram() throws Exception {
		// Eight days back is past the seven days a fresh trial gets.
		Preferences.userRoot().node("imageSizer").putLong("Start Trial Time",
				System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		int[] status = Gui.trapExit();
		Thread start = new Thread(() -> ImageSizerTrial.main(new String[0]));
		// main blocks inside the modal dialog, and a daemon thread does not keep the JVM alive
		// afterwards.
		start.setDaemon(true);
		start.start();
		Window expired = Gui.windowWith("The trial period is over.");
		// The start thread shows the dialog and then hands the event thread its modal loop. A click
		// before that loop runs opens the message beneath it, and the message never returns.
		Gui.waitUntil(() -> Arrays.toString(Thread.currentThread().getStackTrace()).contains("WaitDispatchSupport"));
		Gui.click(expired, "Upgrade");
		Gui.click(Gui.windowWith("Please open <a href=\"" + Constants.WEBSITE + "\">"), "OK");
		Gui.waitUntil(() -> status[0] == 0);
		// The main frame must never have been shown.
		assertFalse(Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing()) {
					return true;
				}
			}
			return false;
		}));
		assertEquals(0, status[0]);
	}
}
