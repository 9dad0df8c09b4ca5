package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelderel.imagesizer.actions.CreatePDFAction;

/**
 * "Add and Crop Image + Text" with one picture: crop, texts, and the cell and PDF that result.
 */
public class EditDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Gui.closeAll();
	}

	private static void mouse(Component c, int id, int button, int x, int y) {
		// The held button's modifier mask tells the listeners which button is down.
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		Gui.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button)));
	}

	/**
	 * Presses at one point and drags to the other, as a user moving something with the mouse.
	 */
	static void drag(Component c, int button, int x1, int y1, int x2, int y2) {
		mouse(c, MouseEvent.MOUSE_PRESSED, button, x1, y1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, button, x2, y2);
		mouse(c, MouseEvent.MOUSE_RELEASED, button, x2, y2);
	}

	/**
	 * Drags in the text dialog's preview with the button, then closes it and the dialog under it
	 * with OK, as a user placing the texts.
	 */
	static void dragAndPlace(TextDialog texts, JDialog dialog, int button, int x1, int y1, int x2, int y2) {
		Component textPreview = Gui.onEdt(() -> Gui.find(texts, TextDialog.TextPreview.class, p -> true));
		drag(textPreview, button, x1, y1, x2, y2);
		Gui.click(texts, "OK");
		Gui.waitUntil(() -> !texts.isShowing());
		Gui.click(dialog, "OK");
		Gui.waitUntil(() -> !dialog.isShowing());
	}

	static void wheel(Component c, int x, int y, int rotation) {
		// A positive rotation turns the wheel towards the user, making the frame smaller.
		Gui.onEdt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
				x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
	}

	/**
	 * Counts the pixels of the text colour (cyan, TextDialog's default) in the rows.
	 */
	private int textPixels(BufferedImage img, int x, int y1, int y2, int width) {
		int n = 0;
		for (int y = y1; y < y2; y++) {
			for (int i = x; i < x + width; i++) {
				// Counts a pixel when its green part is over 150: cyan has full green, the photo's
				// 0x2040a0 only 0x40.
				if (((img.getRGB(i, y) >> 8) & 0xff) > 150) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void cropWithTwoTextsIsPlacedAndPrintedInAnOval() throws Exception {
		ImageSizer w = Gui.start();
		JComboBox shape = Gui.onEdt(() -> Gui.find(w.frame, JComboBox.class, c -> true));
		Gui.later(() -> shape.setSelectedItem("Oval"));
		// The combo change runs later on the event thread, so the test waits until Config holds
		// it.
		Gui.waitUntil(() -> "oval".equals(Config.getInstance().getImageAreaMask()));
		File photo = Gui.picture(tmp.getRoot(), "photo.jpg", 800, 600, 0x2040a0);

		Gui.click(w.frame, "Add and Crop Image + Text");
		Gui.choose(photo);
		EditDialog dialog = Gui.window(EditDialog.class, d -> true);
		// The main window is blocked while the dialog is open.
		assertTrue(!w.frame.isEnabled());
		Component preview = Gui.onEdt(() -> Gui.find(dialog, EditDialog.CropPreview.class, p -> true));
		// The 4 x 7 mm frame starts at 343 x 600 pixels, centred; the picture shows at 0.6 scale,
		// 20 pixels down. A wheel turn towards the user makes it 312 x 546 around the same centre,
		// at 244, 27; dragging it by 20, 10 moves it by 33, 17 picture pixels.
		wheel(preview, 240, 200, 1);
		drag(preview, MouseEvent.BUTTON1, 240, 200, 260, 210);

		Gui.click(dialog, "Add Text");
		TextDialog texts = Gui.window(TextDialog.class, d -> true);
		JTextArea input = Gui.onEdt(() -> Gui.find(texts, JTextArea.class, a -> true));
		Gui.onEdt(() -> input.setText("Hello"));
		Gui.click(texts, "Add More Text");
		Gui.waitUntil(() -> "Enter Text".equals(input.getText()));
		Gui.onEdt(() -> input.setText("World"));
		// The crop shows at 1/1.476 in TextDialog's preview, from 129, 0; the new text sits at its
		// centre and is dragged 100 preview pixels (147 picture pixels) down.
		dragAndPlace(texts, dialog, MouseEvent.BUTTON1, 235, 185, 235, 285);

		TemplateElement el = Gui.onEdt(() -> Gui.template(w).getEntry(0, 0));
		assertEquals("oval", el.shape);
		assertEquals(277, el.cropRegion.x);
		assertEquals(44, el.cropRegion.y);
		assertEquals(312, el.cropRegion.width);
		assertEquals(546, el.cropRegion.height);
		// With texts a copy is saved, so the cell holds another file.
		assertNotEquals(photo.toString(), el.imageFile);
		assertTrue(w.frame.isEnabled());
		BufferedImage saved = ImageIO.read(new File(el.imageFile));
		assertEquals(800, saved.getWidth());
		// The top 150 rows of the crop hold no text; each of the two bands lower down holds text
		// pixels.
		assertEquals(0, textPixels(saved, 277, 44, 44 + 150, 312));
		assertTrue(textPixels(saved, 277, 44 + 200, 44 + 300, 312) > 100);
		assertTrue(textPixels(saved, 277, 44 + 370, 44 + 460, 312) > 100);

		File pdf = new File(tmp.getRoot(), "out.pdf");
		JButton finish = Gui.onEdt(() -> Gui.find(w.frame, JButton.class, b -> b.getAction() instanceof CreatePDFAction));
		Gui.later(finish::doClick);
		Gui.choose(pdf);
		// Answering No closes the completion message.
		Gui.click(Gui.windowWith("PDF file successfully created"), "No");
		List<int[]> images = Gui.pdfImageSizes(pdf);
		assertEquals(1, images.size());
		// The PDF holds only the cropped part, not the 800 pixel wide file.
		assertEquals(312, images.get(0)[0]);
		assertEquals(546, images.get(0)[1]);
		// An ellipse: curves, then set as the clip.
		assertTrue(Gui.pdfContent(pdf).matches("(?s).* c\\s+h\\s+W\\s+n.*"));
		float[] placed = Gui.pdfPlacements(pdf).get(0);
		// Placed at the image area size in points: 4 mm × 72 / 25.4 = 11.34, 7 mm gives 19.84.
		assertEquals(4 * 72 / 25.4f, placed[0], 0.01f);
		assertEquals(7 * 72 / 25.4f, placed[1], 0.01f);
	}

	@Test
	public void aFileThatIsNoPictureIsReportedAndTheGridStaysAsItWas() throws Exception {
		ImageSizer w = Gui.start();
		File fake = tmp.newFile("fake.jpg");
		Gui.click(w.frame, "Add and Crop Image + Text");
		Gui.choose(fake);
		Window message = Gui.windowWith("can't be read as a picture");
		Gui.click(message, "OK");
		Gui.waitUntil(() -> w.frame.isEnabled());
		// The unread file leaves cell 0, 0 empty.
		assertNull(Gui.onEdt(() -> Gui.template(w).getEntry(0, 0)));
	}
}
