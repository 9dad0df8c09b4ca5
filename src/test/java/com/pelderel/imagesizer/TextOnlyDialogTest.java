/*
 * Exercises "Color + Text Only" end to end from the main frame. A TextOnlyDialog fills a block
 * with a chosen colour, and a TextDialog adds texts that are dragged into place. The block is then
 * saved as an image file in grid entry 0, 0 of the template. Pixel checks on that file confirm the
 * fill and where the texts were drawn. One test prints to a PDF in a temporary folder and checks
 * where the block was placed. Cancelling must leave the entry empty.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelderel.imagesizer.actions.CreatePDFAction;

/**
 * "Color + Text Only": a coloured block with texts, placed in the selected cell and printed.
 */
public class TextOnlyDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Gui.closeAll();
	}

	@Test
	public void colouredBlockWithTwoTextsIsPlacedAndPrinted() throws Exception {
		ImageSizer w = Gui.start();
		Gui.click(w.frame, "Color + Text Only");
		TextOnlyDialog dialog = Gui.window(TextOnlyDialog.class, d -> true);
		Gui.click(dialog, "Color");
		Gui.chooseColor(Color.GREEN);

		Gui.click(dialog, "Add Text");
		TextDialog texts = Gui.window(TextDialog.class, d -> true);
		JTextArea input = Gui.onEdt(() -> Gui.find(texts, JTextArea.class, a -> true));
		Gui.onEdt(() -> input.setText("AB"));
		Gui.click(texts, "Add More Text");
		// The input resets to "Enter Text" only after "AB" is stored, so waiting for it keeps "C"
		// from overwriting "AB".
		Gui.waitUntil(() -> "Enter Text".equals(input.getText()));
		Gui.onEdt(() -> input.setText("C"));
		// The 269 x 470 block shows at 1/1.27 from 129, 0; the new text is dragged 100 preview
		// pixels down, 127 block pixels.
		EditDialogTest.dragAndPlace(texts, dialog, MouseEvent.BUTTON1, 235, 185, 235, 285);

		TemplateElement el = Gui.onEdt(() -> Gui.template(w).getEntry(0, 0));
		// A null cropRegion means the whole block image is used, uncropped.
		assertNull(el.cropRegion);
		BufferedImage block = ImageIO.read(new File(el.imageFile));
		assertEquals(269, block.getWidth());
		assertEquals(470, block.getHeight());
		// At 2, 2, away from any text, the pixel must read as green: green channel above 200, red
		// and blue below 50.
		int corner = block.getRGB(2, 2);
		assertTrue(((corner >> 8) & 0xff) > 200 && ((corner >> 16) & 0xff) < 50 && (corner & 0xff) < 50);
		// "AB" sits at the block's centre row, 470 / 2 = 235, inside rows 180 to 250. "C" was
		// dragged 127 block pixels lower, to about 362, inside rows 320 to 380.
		assertTrue(cyanRows(block, 180, 250) > 0);
		assertTrue(cyanRows(block, 320, 380) > 0);

		File pdf = new File(tmp.getRoot(), "out.pdf");
		JButton finish = Gui.onEdt(() -> Gui.find(w.frame, JButton.class, b -> b.getAction() instanceof CreatePDFAction));
		// The click runs as a later task because it opens a file chooser, which leaves this thread
		// free to answer it with Gui.choose.
		Gui.later(finish::doClick);
		Gui.choose(pdf);
		Gui.click(Gui.windowWith("PDF file successfully created"), "No");
		float[] placed = Gui.pdfPlacements(pdf).get(0);
		// Positions are in PDF points, 72 per inch of 25.4 mm, so 4 mm is about 11.34 points and 7
		// mm about 19.84.
		assertEquals(4 * 72 / 25.4f, placed[0], 0.01f);
		assertEquals(7 * 72 / 25.4f, placed[1], 0.05f);
	}

	/**
	 * Rows holding pixels of the text colour, cyan, that green does not have.
	 */
	private int cyanRows(BufferedImage img, int y1, int y2) {
		// Counts rows, not pixels: each row from y1 up to but not including y2 counts once, at its
		// first pixel with blue above 150. The green fill has little blue, so only text pixels
		// qualify.
		int n = 0;
		for (int y = y1; y < y2; y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if ((img.getRGB(x, y) & 0xff) > 150) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void shearedTextStaysWhereItWasPut() throws Exception {
		ImageSizer w = Gui.start();
		Gui.click(w.frame, "Color + Text Only");
		TextOnlyDialog dialog = Gui.window(TextOnlyDialog.class, d -> true);
		Gui.click(dialog, "Add Text");
		TextDialog texts = Gui.window(TextDialog.class, d -> true);
		JTextArea input = Gui.onEdt(() -> Gui.find(texts, JTextArea.class, a -> true));
		Gui.onEdt(() -> input.setText("GO"));
		// A right-drag of 30 pixels across the text, centred on the block, shears it by 1.
		EditDialogTest.dragAndPlace(texts, dialog, MouseEvent.BUTTON3, 235, 185, 265, 185);

		BufferedImage block = ImageIO.read(new File(Gui.onEdt(() -> Gui.template(w).getEntry(0, 0)).imageFile));
		// The cyan text on the white block is there, around the block's centre, 134.
		int left = block.getWidth(), right = -1;
		for (int y = 0; y < block.getHeight(); y++) {
			for (int x = 0; x < block.getWidth(); x++) {
				// A red channel below 100 picks the cyan text out of the white block, whose red is
				// high. The 90 to 170 range brackets the centre column, 134.
				if (((block.getRGB(x, y) >> 16) & 0xff) < 100) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertTrue(left > 90 && left < right && right < 170);
	}

	@Test
	public void cancelLeavesTheGridAsItWas() throws Exception {
		ImageSizer w = Gui.start();
		Gui.click(w.frame, "Color + Text Only");
		TextOnlyDialog dialog = Gui.window(TextOnlyDialog.class, d -> true);
		Gui.click(dialog, "Cancel");
		// Waiting for the frame to be enabled again makes sure the dialog has fully closed before
		// the grid is read.
		Gui.waitUntil(() -> !dialog.isShowing() && w.frame.isEnabled());
		assertNull(Gui.onEdt(() -> Gui.template(w).getEntry(0, 0)));
	}
}
