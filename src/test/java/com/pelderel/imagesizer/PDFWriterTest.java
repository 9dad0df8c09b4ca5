/*
 * Checks the PDFs the writer produces by reading them back. The cm operators give each picture's
 * drawn size and lower-left corner in points, the page's XObject dictionary gives each embedded
 * picture's pixel size, and m/l pairs give trim lines. One test runs PDFWriter's own main in a
 * separate JVM inside a temporary folder. The others build a Template directly, write it and
 * compare against positions worked out from a 4 by 6 inch work area set 0.2 inches from the page's
 * top left. The scale mode chosen by the last test is held in the shared Config singleton.
 */
package com.pelderel.imagesizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;

/**
 * PDFWriter's test main, and the rules by which the page is laid out.
 */
public class PDFWriterTest {

	/**
	 * Points in a millimetre.
	 */
	private static final float MM = 72 / 25.4f;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String location(Class<?> c) throws Exception {
		// Gives the folder or jar a class was loaded from, so the child JVM's class path can be
		// built from it.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	@Test
	public void mainWritesTheJpgsOfImagesDownTheFirstColumn() throws Exception {
		File images = tmp.newFolder("images");
		Gui.picture(images, "a.jpg", 40, 70, 0xff0000);
		Gui.picture(images, "b.JPG", 40, 70, 0x00ff00);
		Gui.picture(images, "c.jpg", 40, 70, 0x0000ff);
		// The PNG and the upper-case ".JPG" check which files main takes: three pictures are
		// expected, so the PNG is left out.
		Gui.picture(images, "d.png", 40, 70, 0x000000);
		// The child JVM runs in the temporary folder, so main's relative paths find the images
		// folder made here and write test.pdf beside it.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
				location(PDFWriter.class) + File.pathSeparator + location(Document.class),
				"com.pelderel.imagesizer.PDFWriter").directory(tmp.getRoot()).inheritIO().start();
		// A non-zero exit means main failed, and its output reaches the console through inheritIO.
		assertEquals(0, p.waitFor());

		File pdf = new File(tmp.getRoot(), "test.pdf");
		assertEquals(3, Gui.pdfImageSizes(pdf).size());
		List<float[]> placed = Gui.pdfPlacements(pdf);
		assertEquals(3, placed.size());
		for (int i = 0; i < 3; i++) {
			// Config's image area, 4 x 7 mm, in the first of six columns a 4 inch template holds.
			assertEquals(4 * MM, placed.get(i)[0], 0.01f);
			assertEquals(7 * MM, placed.get(i)[1], 0.01f);
			// The left edge is the 14.4-point margin plus half of a 48-point column (288 points
			// split six ways), less half the 4 mm width: about 32.73.
			assertEquals(14.4f + 24 - 2 * MM, placed.get(i)[2], 0.01f);
			if (i > 0) {
				// Each picture sits one row below the last: 432 points split into five rows is
				// 86.4.
				assertEquals(432 / 5f, placed.get(i - 1)[3] - placed.get(i)[3], 0.01f);
			}
		}
	}

	private File write(Template template) throws Exception {
		// A fresh empty temporary file receives the PDF.
		File pdf = tmp.newFile();
		new PDFWriter(pdf.toString()).write(template);
		return pdf;
	}

	@Test
	public void cellsAreCentredWithTrimLinesAndCirclesClipTheirCrop() throws Exception {
		File picture = Gui.picture(tmp.getRoot(), "p.jpg", 100, 200, 0xff0000);
		Template template = new Template(2, 2);
		template.setCellImageSize(40, 20);
		template.setCroppedImage(0, 0, picture.toString(), null, null, 20f, 10f, null);
		// A 50 by 50 crop from (25, 75) should come out as an embedded picture of exactly those
		// pixels.
		CropArea crop = new CropArea();
		crop.x = 25;
		crop.y = 75;
		crop.width = 50;
		crop.height = 50;
		template.setCroppedImage(1, 1, picture.toString(), null, crop, 10f, 10f, "circle");
		File pdf = write(template);

		// The work area is the 4 x 6 inch template from the top left margin, 0.2 inches: x from
		// 14.4 to 302.4, y from 165.6 to 597.6, in 144 x 216 point cells.
		List<float[]> placed = Gui.pdfPlacements(pdf);
		assertEquals(10 * MM, placed.get(0)[0], 0.01f);
		assertEquals(20 * MM, placed.get(0)[1], 0.01f);
		// Cell (0, 0)'s centre is at 14.4 + 72 = 86.4, and the box starts half its 10 mm width to
		// the left.
		assertEquals(86.4f - 5 * MM, placed.get(0)[2], 0.01f);
		// The centre height is 597.6 - 108 = 489.6, less half the 20 mm height.
		assertEquals(489.6f - 10 * MM, placed.get(0)[3], 0.01f);
		assertEquals(10 * MM, placed.get(1)[0], 0.01f);
		assertEquals(230.4f - 5 * MM, placed.get(1)[2], 0.01f);
		// Cell (1, 1) is centred at 14.4 + 144 + 72 = 230.4 across and 165.6 + 108 = 273.6 up; the
		// 10 mm circle starts 5 mm before each.
		assertEquals(273.6f - 5 * MM, placed.get(1)[3], 0.01f);

		List<int[]> sizes = Gui.pdfImageSizes(pdf);
		// The cropped picture is embedded at its crop size, while the uncropped one keeps its full
		// 100 by 200.
		assertTrue(sizes.stream().anyMatch(s -> s[0] == 50 && s[1] == 50));
		assertTrue(sizes.stream().anyMatch(s -> s[0] == 100 && s[1] == 200));

		String content = Gui.pdfContent(pdf);
		// Only the circle is clipped.
		assertEquals(1, content.split("W\\s+n").length - 1);
		// Each picture has trim lines across the whole work area at its box's edges.
		assertTrue(hasLine(content, 86.4f - 5 * MM, 165.6f, 86.4f - 5 * MM, 597.6f));
		// The horizontal line at the top edge of the first picture's box runs the full width of
		// the work area.
		assertTrue(hasLine(content, 14.4f, 489.6f + 10 * MM, 302.4f, 489.6f + 10 * MM));
		assertTrue(hasLine(content, 230.4f + 5 * MM, 165.6f, 230.4f + 5 * MM, 597.6f));
		// Nothing is drawn at 158.4, the boundary between the two columns, so trim lines follow
		// the picture boxes and not the grid.
		assertFalse(hasLine(content, 158.4f, 165.6f, 158.4f, 597.6f));
	}

	private boolean hasLine(String content, float x1, float y1, float x2, float y2) {
		// Matches a move-to followed by a line-to; the ends must match within 0.02 points and in
		// the given order.
		Matcher m = Pattern.compile("([-\\d.]+) ([-\\d.]+) m\\s+([-\\d.]+) ([-\\d.]+) l").matcher(content);
		while (m.find()) {
			if (Math.abs(Float.parseFloat(m.group(1)) - x1) < 0.02 && Math.abs(Float.parseFloat(m.group(2)) - y1) < 0.02
					&& Math.abs(Float.parseFloat(m.group(3)) - x2) < 0.02 && Math.abs(Float.parseFloat(m.group(4)) - y2) < 0.02) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void scaleModesFitFillOrStretchTheBox() throws Exception {
		File square = Gui.picture(tmp.getRoot(), "s.jpg", 100, 100, 0x00ff00);
		Template template = new Template(1, 1);
		template.setCellImageSize(40, 20);
		template.setCroppedImage(0, 0, square.toString(), null, null, 20f, 10f, null);
		// A square in a 10 by 20 mm box: fit scales to the 10 mm side, fill to the 20 mm side, and
		// stretch takes the box as it is.
		float[][] expected = {{10, 10}, {20, 20}, {10, 20}};
		int[] modes = {Config.MODE_FIT, Config.MODE_FILL, Config.MODE_STREACH};
		for (int i = 0; i < modes.length; i++) {
			// The mode is set in Config before each write, since the writer takes it from there
			// rather than from the template.
			Config.getInstance().setScaleMode(modes[i]);
			float[] placed = Gui.pdfPlacements(write(template)).get(0);
			assertEquals(expected[i][0] * MM, placed[0], 0.01f);
			assertEquals(expected[i][1] * MM, placed[1], 0.01f);
		}
	}
}
