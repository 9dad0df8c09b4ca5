package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

/**
 * Drives the program's windows from a test thread: the program runs on the event thread, the test
 * waits for windows to show and works them there.
 */
class Gui {

	/**
	 * Milliseconds. Every wait in window and waitUntil gives up after this long, so a failing wait
	 * costs a test twenty seconds.
	 */
	static final long TIMEOUT = 20000;

	static void onEdt(Runnable r) {
		onEdt(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * Runs the callable on the event thread and returns its result. When the caller is already on
	 * that thread it calls directly, because invokeAndWait refuses to run from the event thread.
	 * Checked exceptions come back wrapped in RuntimeException. A callable that opens a modal
	 * dialog would hold the caller until the dialog closes, so such actions go through later.
	 */
	static <T> T onEdt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				return c.call();
			}
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	/**
	 * Starts an action on the event thread without waiting: it may open a modal dialog.
	 */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Depth first, with the root tested before its children. Returns the first match, or null when
	 * nothing matches. Call it on the event thread, since it walks a live component tree.
	 */
	static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
		if (type.isInstance(root) && p.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				T found = find(c, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean hasText(Component root, String text) {
		// Only label text is searched, and a part of the text is enough.
		return find(root, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null;
	}

	/**
	 * Waits for a showing window of the type that passes the test.
	 */
	static <T extends Window> T window(Class<T> type, Predicate<T> p) {
		// Polls every 100 ms. Each pass runs on the event thread, because the window list and
		// showing state belong to Swing.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && type.isInstance(w) && p.test(type.cast(w))) {
						return type.cast(w);
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			sleep(100);
		}
		// An AssertionError makes the test fail rather than end in error.
		throw new AssertionError("No window " + type.getSimpleName() + " showed");
	}

	static Window windowWith(String text) {
		return window(Window.class, w -> hasText(w, text));
	}

	static AbstractButton button(Component root, String text) {
		// The button's text must be equal, not just contain the text.
		return onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
	}

	/**
	 * Clicks without waiting, as a user would; the button may open a modal dialog.
	 */
	static void click(Component root, String text) {
		AbstractButton b = button(root, text);
		if (b == null) {
			throw new AssertionError("No button " + text);
		}
		// The click runs later on the event thread, so a modal dialog it opens does not hold the
		// test thread.
		later(b::doClick);
	}

	/**
	 * Waits for a file chooser to show, picks the files and approves.
	 */
	static void choose(File... files) {
		// The chooser sits inside a dialog, so this waits for the window that holds a showing
		// chooser.
		Window w = window(Window.class, win -> find(win, JFileChooser.class, c -> c.isShowing()) != null);
		onEdt(() -> {
			JFileChooser chooser = find(w, JFileChooser.class, c -> true);
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				// A single-selection chooser takes only the first file. Passing no files throws.
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		});
	}

	static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			// The condition is read on the event thread, so it sees the state Swing has settled.
			if (onEdt(condition)) {
				return;
			}
			sleep(100);
		}
		throw new AssertionError("Condition not met in time");
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void closeAll() {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// Hidden windows are disposed too, so the next test starts with none.
				w.dispose();
			}
		});
	}

	/**
	 * Makes System.exit throw instead of ending the tests; the cell returned gets the status.
	 */
	static int[] trapExit() {
		// Stays -1 until System.exit is called. Callers wait for it to become 0.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is granted, so the program runs as before and the manager can
			// later be removed with setSecurityManager(null).
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				// The status is recorded before the throw, because the throw stops the exit.
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		return status;
	}

	/**
	 * Waits for a colour chooser, sets the colour and presses OK.
	 */
	static void chooseColor(Color color) {
		Window chooser = window(Window.class, win -> find(win, JColorChooser.class, c -> true) != null);
		onEdt(() -> find(chooser, JColorChooser.class, c -> true).setColor(color));
		click(chooser, "OK");
		waitUntil(() -> !chooser.isShowing());
	}

	/**
	 * Reads the bundled settings into the config, as the program's start does.
	 */
	static void readConfig() throws Exception {
		try (InputStream is = ClassLoader.getSystemResourceAsStream("ImageSizer.properties")) {
			Config.getInstance().read(is);
		}
	}

	/**
	 * Opens the main window as ImageSizer.main does, after the settings are read.
	 */
	static ImageSizer start() throws Exception {
		readConfig();
		ImageSizer window = onEdt(() -> new ImageSizer(Constants.NAME));
		onEdt(() -> window.frame.setVisible(true));
		return window;
	}

	static JTable table(ImageSizer window) {
		return onEdt(() -> find(window.frame, JTable.class, t -> true));
	}

	static Template template(ImageSizer window) {
		// The table's model must be a Template, or this cast throws.
		return (Template) table(window).getModel();
	}

	static void select(ImageSizer window, int row, int column) {
		JTable table = table(window);
		// With toggle and extend both false, only this cell ends up selected, as after a plain
		// click.
		onEdt(() -> table.changeSelection(row, column, false, false));
	}

	/**
	 * The first page's drawing operators.
	 */
	static String pdfContent(File pdf) throws Exception {
		// ISO-8859-1 turns each byte into one char, so the numbers in the stream come through
		// unchanged. Pages are numbered from 1.
		return new String(new PdfReader(pdf.toString()).getPageContent(1), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Where each picture is drawn, as {width, height, left, bottom} in points.
	 */
	static List<float[]> pdfPlacements(File pdf) throws Exception {
		List<float[]> placements = new ArrayList<float[]>();
		// Matches the matrix "w 0 0 h left bottom cm" that scales and moves a picture without
		// rotating it. For example, "28.35 0 0 56.69 14.4 500 cm" gives {28.35, 56.69, 14.4, 500}.
		// A rotated or skewed matrix is not matched.
		Matcher m = Pattern.compile("([-\\d.]+) 0 0 ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm").matcher(pdfContent(pdf));
		while (m.find()) {
			placements.add(new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
					Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4))});
		}
		return placements;
	}

	/**
	 * The pixel width and height of each picture the first page holds.
	 */
	static List<int[]> pdfImageSizes(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.toString());
		// Expects the first page to hold at least one XObject.
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		List<int[]> sizes = new ArrayList<int[]>();
		// Sizes come in the dictionary's key order, which need not match the drawing order of
		// pdfPlacements. Tests therefore match sizes with anyMatch.
		for (Object key : xobjects.getKeys()) {
			PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(xobjects.get((PdfName) key));
			sizes.add(new int[] {image.getAsNumber(PdfName.WIDTH).intValue(), image.getAsNumber(PdfName.HEIGHT).intValue()});
		}
		return sizes;
	}

	/**
	 * A picture of one colour written to a file.
	 */
	static File picture(File dir, String name, int width, int height, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		File f = new File(dir, name);
		// The format comes from the lower-cased extension, so "c.JPG" is written as jpg. JPEG is
		// lossy, so read-back colours are only near the one given.
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1).toLowerCase(), f);
		return f;
	}
}
