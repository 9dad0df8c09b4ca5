/*
 * Tests the main window end to end from the JUnit thread. Each test opens the window through
 * Gui.start or the program's main, then works it through buttons, named fields, popup menus and
 * dialogs. It reads the outcome back from the grid's Template model, the shared Config singleton
 * or the files written. Any action that may open a modal dialog is started with Gui.later or
 * Gui.click, so the test thread stays free to wait for that dialog and answer it. Results that
 * arrive on the event thread are polled with Gui.waitUntil rather than read at once.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;

import com.pelderel.imagesizer.actions.CreatePDFAction;

/**
 * The main window's jobs, each worked through its buttons, fields and menus.
 */
public class ImageSizerTest {

	/**
	 * A fresh folder per test holds the generated pictures and PDFs, and JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		// Disposing every window, dialogs a failed test left open included, keeps the next test's
		// window search from matching anything left over.
		Gui.closeAll();
		// The shape test leaves the mask set to "circle" in the Config singleton, which outlives
		// this test instance; clearing it stops later tests inheriting that shape.
		Config.getInstance().setImageAreaMask(null);
	}

	private String gridLabel(ImageSizer w) {
		// Takes the first label whose text contains " in. page", such as "5 rows, 6 columns, on
		// 11x8.5 in. page"; if none exists the call throws, which fails the test.
		return Gui.onEdt(() -> Gui.find(w.frame, JLabel.class,
				l -> l.getText() != null && l.getText().contains(" in. page")).getText());
	}

	private TemplateElement cell(ImageSizer w, int row, int column) {
		// Read on the event thread; a cell never filled may give null, which filled allows for.
		return Gui.onEdt(() -> Gui.template(w).getEntry(row, column));
	}

	private boolean filled(ImageSizer w, int row, int column) {
		TemplateElement el = cell(w, row, column);
		// A cell counts as filled only when it has an entry and that entry names an image file.
		return el != null && el.imageFile != null;
	}

	/**
	 * Places a picture in the cell, as the dialogs do when they close with OK.
	 */
	private void put(ImageSizer w, int row, int column, File file) {
		Gui.select(w, row, column);
		// setImage is given no row or column, so the selection made just before picks the cell.
		Gui.onEdt(() -> w.setImage(file, null, null, 7f, 4f, null));
	}

	/**
	 * Right-clicks the cell and picks the menu item.
	 */
	private void menu(ImageSizer w, int row, int column, String item) {
		JTable table = Gui.table(w);
		// Posted with later because the popup may block; a button-3 press five pixels inside the
		// cell's top left corner, flagged as the popup trigger, plays the part of a right click.
		Gui.later(() -> {
			Rectangle r = table.getCellRect(row, column, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// Every window is searched, so the item is found whether the popup is its own window or
		// drawn inside the frame.
		Window popup = Gui.window(Window.class, win -> Gui.find(win, JMenuItem.class,
				m -> m.isShowing() && item.equals(m.getText())) != null);
		JMenuItem menuItem = Gui.onEdt(() -> Gui.find(popup, JMenuItem.class, m -> item.equals(m.getText())));
		// onEdt waits until doClick has run the item's action, so callers can assert straight
		// after menu returns.
		Gui.onEdt(() -> menuItem.doClick());
	}

	/**
	 * Types the text into the named field and lets go of the last key.
	 */
	private void type(ImageSizer w, String field, String text) {
		// Fields are found by component name, so the names given here must match the names the
		// window sets.
		JTextField f = Gui.onEdt(() -> Gui.find(w.frame, JTextField.class, t -> field.equals(t.getName())));
		Gui.later(() -> {
			f.setText(text);
			// A key release follows setText, carrying the text's last character, e.g. '3' for "3",
			// with key code VK_1 whatever the text; posted with later because a refused value
			// opens a modal error.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_1, text.charAt(text.length() - 1)));
		});
	}

	@Test
	public void startShowsTheConfiguredGrid() throws Exception {
		// Going through main rather than Gui.start makes the program read its own settings, which
		// give the 5 by 6 grid on an 11 by 8.5 inch page.
		ImageSizer.main(new String[0]);
		JFrame frame = Gui.window(JFrame.class, f -> Constants.NAME.equals(f.getTitle()));
		assertTrue(Gui.hasText(frame, "5 rows, 6 columns, on 11x8.5 in. page"));
		JTable table = Gui.onEdt(() -> Gui.find(frame, JTable.class, t -> true));
		assertEquals(5, table.getRowCount());
		assertEquals(6, table.getColumnCount());
		// The full version has no upgrade button, while the trial window's button is found in
		// ImageSizerTrialTest.
		assertNull(Gui.button(frame, "Upgrade To Full Version"));
	}

	@Test
	public void addingSeveralPicturesFillsTheGridAndKeepsItsShape() throws Exception {
		ImageSizer w = Gui.start();
		// A PNG and an upper-case ".JPG" check that the adding path takes both formats and either
		// extension case.
		File[] files = {Gui.picture(tmp.getRoot(), "a.jpg", 40, 70, 0xff0000),
				Gui.picture(tmp.getRoot(), "b.png", 40, 70, 0x00ff00),
				Gui.picture(tmp.getRoot(), "c.JPG", 40, 70, 0x0000ff)};
		Gui.click(w.frame, "Add and Crop Image + Text");
		Gui.choose(files);
		// The third picture landing at (0, 2), with the fourth cell still empty, shows that the
		// files fill the first row left to right, one per cell.
		Gui.waitUntil(() -> filled(w, 0, 2));
		assertEquals(5, Gui.template(w).getRowCount());
		assertEquals(6, Gui.template(w).getColumnCount());
		assertTrue(gridLabel(w).startsWith("5 rows, 6 columns"));
		assertEquals(files[1].toString(), cell(w, 0, 1).imageFile);
		assertFalse(filled(w, 0, 3));
	}

	@Test
	public void pictureChooserShowsFoldersAndPicturesWithAPreview() throws Exception {
		ImageSizer w = Gui.start();
		// The chooser is taken straight from the window rather than opened, so its filter and
		// preview can be called directly.
		JFileChooser chooser = w.getAddImageChooser();
		FileFilter filter = chooser.getFileFilter();
		File picture = Gui.picture(tmp.getRoot(), "photo.JPG", 60, 40, 0xff0000);
		File text = tmp.newFile("notes.txt");
		// An empty file with an image extension checks that the preview copes with content that
		// cannot be read.
		File fake = tmp.newFile("fake.png");
		// Folders must pass the filter so the user can browse into them.
		assertTrue(filter.accept(tmp.getRoot()));
		assertTrue(filter.accept(picture));
		assertFalse(filter.accept(text));

		ImagePreview preview = (ImagePreview) chooser.getAccessory();
		assertTrue(paintsSomething(preview, picture));
		assertFalse(paintsSomething(preview, fake));
		assertFalse(paintsSomething(preview, null));
	}

	private boolean paintsSomething(ImagePreview preview, File selected) {
		// Sends a selection change the way the chooser fires it, paints the preview into a
		// transparent 110 by 110 image and reports whether the centre pixel (55, 55) got any
		// alpha.
		return Gui.onEdt(() -> {
			preview.propertyChange(new java.beans.PropertyChangeEvent(this,
					JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null, selected));
			preview.setSize(110, 110);
			BufferedImage img = new BufferedImage(110, 110, BufferedImage.TYPE_INT_ARGB);
			preview.paint(img.getGraphics());
			return (img.getRGB(55, 55) & 0xff000000) != 0;
		});
	}

	@Test
	public void sizeAndCountFieldsResizeOrRefuse() throws Exception {
		ImageSizer w = Gui.start();
		type(w, "Photo height", "10");
		// The typed text is applied on the event thread, so the height is polled rather than read.
		Gui.waitUntil(() -> Config.getInstance().getImageAreaHeightMM() == 10f);
		type(w, "Photos per page (down)", "3");
		// Three photos down gives three rows, while the column count stays at 6.
		Gui.waitUntil(() -> Gui.template(w).getRowCount() == 3);
		assertTrue(gridLabel(w).startsWith("3 rows, 6 columns"));

		type(w, "Photo height", "0");
		// Zero is below the 0.1 minimum, so an error dialog opens and must be answered with OK
		// before anything else.
		Window error = Gui.windowWith("Photo height: must be at least 0.1");
		Gui.click(error, "OK");
		// The test waits for the static resultOK to read false, then checks that the last valid
		// height of 10 is kept.
		Gui.waitUntil(() -> !ImageSizer.resultOK);
		assertEquals(10f, Config.getInstance().getImageAreaHeightMM(), 0f);
	}

	@Test
	public void selectShapeSetsTheCellsShape() throws Exception {
		ImageSizer w = Gui.start();
		put(w, 0, 0, Gui.picture(tmp.getRoot(), "a.jpg", 40, 70, 0xff0000));
		Gui.select(w, 0, 0);
		// The first combo box in the frame is taken to be the shape selector.
		JComboBox combo = Gui.onEdt(() -> Gui.find(w.frame, JComboBox.class, c -> true));
		Gui.later(() -> combo.setSelectedItem("Circle"));
		// Choosing "Circle" stores the lower-case "circle" in both the cell and Config.
		Gui.waitUntil(() -> "circle".equals(cell(w, 0, 0).shape));
		assertEquals("circle", Config.getInstance().getImageAreaMask());
		// A circle gets equal width and height and disables the width field; choosing Oval enables
		// the field again.
		assertEquals(cell(w, 0, 0).sizeW, cell(w, 0, 0).sizeH, 0f);
		assertFalse(w.txtCharmWidth.isEnabled());

		Gui.later(() -> combo.setSelectedItem("Oval"));
		Gui.waitUntil(() -> "oval".equals(cell(w, 0, 0).shape));
		assertTrue(w.txtCharmWidth.isEnabled());
	}

	@Test
	public void paperSizeButtons() throws Exception {
		ImageSizer w = Gui.start();
		// The button reads "4 X 6" but the label reads "4x6"; likewise "8 X 11" gives an 8.5x11
		// page.
		Gui.click(w.frame, "4 X 6");
		Gui.waitUntil(() -> gridLabel(w).endsWith("on 4x6 in. page"));
		assertEquals(6f, Config.getInstance().getPageHeightInches(), 0f);
		Gui.click(w.frame, "8 X 11");
		Gui.waitUntil(() -> gridLabel(w).endsWith("on 8.5x11 in. page"));
		assertEquals(11f, Config.getInstance().getPageHeightInches(), 0f);
	}

	@Test
	public void removeAndRemoveAll() throws Exception {
		ImageSizer w = Gui.start();
		File f = Gui.picture(tmp.getRoot(), "a.jpg", 40, 70, 0xff0000);
		put(w, 0, 0, f);
		put(w, 0, 1, f);
		Gui.select(w, 0, 0);
		Gui.click(w.frame, "Remove");
		// Remove clears only the selected cell (0, 0), leaving (0, 1) for Remove All.
		Gui.waitUntil(() -> !filled(w, 0, 0));
		assertTrue(filled(w, 0, 1));
		Gui.click(w.frame, "Remove All");
		Gui.waitUntil(() -> !filled(w, 0, 1));
	}

	@Test
	public void rightClickCopyPasteAndCopyToCells() throws Exception {
		ImageSizer w = Gui.start();
		File red = Gui.picture(tmp.getRoot(), "red.jpg", 40, 70, 0xff0000);
		File blue = Gui.picture(tmp.getRoot(), "blue.jpg", 40, 70, 0x0000ff);
		put(w, 0, 0, red);
		menu(w, 0, 0, "Copy");
		// Pasting into (1, 1) gives it the copied red picture.
		menu(w, 1, 1, "Paste");
		assertEquals(red.toString(), cell(w, 1, 1).imageFile);

		put(w, 2, 2, blue);
		menu(w, 2, 2, "Copy to empty cells");
		// The last cell (4, 5) was empty and gets blue, while (1, 1) was already filled and keeps
		// red.
		assertEquals(blue.toString(), cell(w, 4, 5).imageFile);
		assertEquals(red.toString(), cell(w, 1, 1).imageFile);

		menu(w, 0, 0, "Copy to all cells");
		// Copy to all cells overwrites filled cells as well, the blue (2, 2) included.
		assertEquals(red.toString(), cell(w, 2, 2).imageFile);
		assertEquals(red.toString(), cell(w, 4, 5).imageFile);
	}

	@Test
	public void greyscaleAndAntiqueReplaceTheCellsPicture() throws Exception {
		ImageSizer w = Gui.start();
		// Channels 0x33, 0x66 and 0xcc differ from one another, so both filters change the picture
		// visibly.
		File f = Gui.picture(tmp.getRoot(), "a.jpg", 40, 70, 0x3366cc);
		put(w, 0, 0, f);
		put(w, 0, 1, f);
		menu(w, 0, 0, "Greyscale");
		menu(w, 0, 1, "Antique");
		// Reads the file the cell now names, at the centre (20, 35) of the 40 by 70 picture.
		int grey = ImageIO.read(new File(cell(w, 0, 0).imageFile)).getRGB(20, 35);
		// Grey means red and green each equal blue within 2, which allows for JPEG rounding.
		assertEquals((grey >> 16) & 0xff, grey & 0xff, 2);
		assertEquals((grey >> 8) & 0xff, grey & 0xff, 2);
		int sepia = ImageIO.read(new File(cell(w, 0, 1).imageFile)).getRGB(20, 35);
		// Sepia means red above green and green above blue, each by more than 5.
		assertTrue(((sepia >> 16) & 0xff) > ((sepia >> 8) & 0xff) + 5);
		assertTrue(((sepia >> 8) & 0xff) > (sepia & 0xff) + 5);
		// The antique picture is written to a new file, so the source keeps its colours.
		assertNotEquals(f.toString(), cell(w, 0, 1).imageFile);
	}

	@Test
	public void finishWritesThePdfAsksBeforeReplacingAndOffersToOpenIt() throws Exception {
		ImageSizer w = Gui.start();
		put(w, 0, 0, Gui.picture(tmp.getRoot(), "a.jpg", 40, 70, 0xff0000));
		File out = new File(tmp.getRoot(), "page.pdf");
		// The finish button is found by its action class rather than by its text.
		JButton finish = Gui.onEdt(() -> Gui.find(w.frame, JButton.class, b -> b.getAction() instanceof CreatePDFAction));

		Gui.later(finish::doClick);
		Gui.choose(out);
		// Answering No declines to open the written PDF.
		Gui.click(Gui.windowWith("PDF file successfully created at " + out), "No");
		assertEquals(1, new PdfReader(out.toString()).getNumberOfPages());

		// The file's time before the second run serves to show that the PDF was rewritten.
		long written = out.lastModified();
		Gui.later(finish::doClick);
		Gui.choose(out);
		// Writing to an existing file first asks before replacing it.
		Gui.click(Gui.windowWith("Selected file already exists"), "Yes");
		Gui.click(Gui.windowWith("PDF file successfully created at " + out), "Yes");
		// No PDF viewer runs here, so the program says where the file is.
		Gui.click(Gui.windowWith("Unable to open the file " + out), "OK");
		// The check uses >= because file times can be coarse enough that both runs get the same
		// stamp.
		assertTrue(out.lastModified() >= written);
	}

	@Test
	public void aboutBoxShowsTheVersion() throws Exception {
		ImageSizer w = Gui.start();
		Gui.click(w.frame, "About");
		// The about box shows the version from Constants.
		Window about = Gui.windowWith("version: " + Constants.VERSION);
		Gui.click(about, "Close");
		Gui.waitUntil(() -> !about.isShowing());
	}

	@Test
	public void helpShowsTheLinkWhereNoBrowserOpens() throws Exception {
		ImageSizer w = Gui.start();
		Gui.click(w.frame, "Help");
		// The help message carries the link as HTML, and its OK button closes it.
		Gui.click(Gui.windowWith("<a href=\"http://www.vendor.example/help\">"), "OK");
	}

	@Test
	public void closeEndsTheProgram() throws Exception {
		ImageSizer w = Gui.start();
		// The exit trap goes in before Close is clicked, so System.exit records its status and
		// throws instead of ending the test run.
		int[] status = Gui.trapExit();
		try {
			Gui.click(w.frame, "Close");
			Gui.waitUntil(() -> status[0] == 0);
		} finally {
			// Removing the security manager in finally lets later tests and JUnit exit normally
			// even if the wait fails.
			System.setSecurityManager(null);
		}
	}
}
