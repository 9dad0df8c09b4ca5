package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that makes a picture of one colour with texts on it and places it in the selected cell
 * of the main window. It is not modal: the main window is blocked while it is open.
 */
public class TextOnlyDialog extends JDialog {

	/**
	 * Least resolution of the block: 300 dots per inch, enough for print.
	 */
	private static final float DOTS_PER_MM = 300 / 25.4f;

	private final ImageSizer imageSizer;
	private BufferedImage image;
	private Color backgroundColor = Color.WHITE;
	private boolean eliptic;
	private List<TextParameters> textParameters = new LinkedList<TextParameters>();
	private JPanel pnlPreview;

	public TextOnlyDialog(JFrame owner, ImageSizer imageSizer) {
		super(owner, false);
		this.imageSizer = imageSizer;
		setTitle("Color + Text EZ Photo Resizer with EZ Crop");
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(null);
		Rectangle parentRegion = owner.getBounds();
		// 20 pixels lower than EditDialog, which has a hint line under its preview.
		setBounds(parentRegion.x + 20, parentRegion.y + 20, EditDialog.PREV_WIDTH + 30, EditDialog.PREV_HEIGHT + 110);

		pnlPreview = new BlockPreview();
		pnlPreview.setBounds(10, 10, EditDialog.PREV_WIDTH, EditDialog.PREV_HEIGHT);
		pnlPreview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		getContentPane().add(pnlPreview);

		int y = EditDialog.PREV_HEIGHT + 20;
		EditDialog.addButton(this, new AbstractAction("Color") {
			public void actionPerformed(ActionEvent e) {
				// A cancelled chooser returns null and the colour is kept.
				Color res = JColorChooser.showDialog(TextOnlyDialog.this, "Choose Background Color", backgroundColor);
				if (res != null) {
					backgroundColor = res;
					// The block is rebuilt in the new colour; texts are kept apart and drawn on
					// again.
					loadImage();
				}
			}
		}, 10, y, 90);
		EditDialog.addButton(this, new AbstractAction("Add Text") {
			public void actionPerformed(ActionEvent e) {
				addText();
			}
		}, 110, y, 100);
		EditDialog.addButton(this, new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				placeBlock();
			}
		}, EditDialog.PREV_WIDTH - 180, y, 90);
		EditDialog.addButton(this, new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, EditDialog.PREV_WIDTH - 80, y, 90);

		// However the dialog closes, the main window takes input again.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				TextOnlyDialog.this.imageSizer.blocked(false);
			}
		});
		imageSizer.blocked(true);
	}

	/**
	 * Builds the block in the background colour, with the image area's proportions at print
	 * resolution. Its longer side is at least as wide as TextDialog's preview, so that dialog
	 * shows it at or below full size and sizes its fonts in preview pixels.
	 */
	public void loadImage() {
		Config cfg = Config.getInstance();
		eliptic = EditDialog.isEliptic();
		// 300 dpi is about 11.81 dots per mm; a small area such as 4 x 7 mm would give only 47 x
		// 83 pixels, so then the longer side is raised to TextDialog.PREV_WIDTH.
		float dotsPerMM = Math.max(DOTS_PER_MM, TextDialog.PREV_WIDTH
				/ Math.max(cfg.getImageAreaWidthMM(), cfg.getImageAreaHeightMM()));
		// At least one pixel each way, as BufferedImage rejects a zero size.
		image = new BufferedImage(Math.max(1, Math.round(cfg.getImageAreaWidthMM() * dotsPerMM)),
				Math.max(1, Math.round(cfg.getImageAreaHeightMM() * dotsPerMM)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		pnlPreview.repaint();
	}

	private BufferedImage imageWithTexts() {
		return EditDialog.withTexts(image, textParameters, 0, 0);
	}

	private void addText() {
		// The block is the whole picture, so there is no offset.
		EditDialog.keepTexts(new TextDialog(this, imageWithTexts(), 0, 0, 1f, eliptic), textParameters);
		pnlPreview.repaint();
	}

	private void placeBlock() {
		try {
			BufferedImage result = imageWithTexts();
			File file = File.createTempFile("imagesizerText", "jpg");
			ImageIO.write(result, "jpg", file);
			// No crop area, as the whole file is the block.
			EditDialog.placeImage(imageSizer, file, result, null);
			dispose();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to save the picture: " + e.getMessage());
		}
	}

	/**
	 * Shows the block with its texts as large as fits, inside an ellipse for circle and oval.
	 */
	class BlockPreview extends JPanel {

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image == null) {
				return;
			}
			// Scales up or down so the whole block fits the preview.
			float scale = Math.min((float) EditDialog.PREV_WIDTH / image.getWidth(),
					(float) EditDialog.PREV_HEIGHT / image.getHeight());
			int w = Math.round(image.getWidth() * scale);
			int h = Math.round(image.getHeight() * scale);
			int x = (EditDialog.PREV_WIDTH - w) / 2;
			int y = (EditDialog.PREV_HEIGHT - h) / 2;
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The texts are drawn on a fresh copy at each paint, so the block itself stays plain.
			g2.drawImage(imageWithTexts(), x, y, w, h, null);
			if (eliptic) {
				Area outside = new Area(new Rectangle(x, y, w, h));
				outside.subtract(new Area(new Ellipse2D.Float(x, y, w, h)));
				// The corners take the panel's colour, leaving the block visible inside the
				// ellipse.
				g2.setColor(getBackground());
				g2.fill(outside);
			}
			g2.dispose();
		}
	}
}
