package com.pelderel.imagesizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog to crop one picture to the proportions of the image area, add texts to it and place it
 * in the selected cell of the main window. It is not modal: the main window is blocked while it
 * is open.
 */
public class EditDialog extends JDialog {

	/**
	 * Size in pixels of the preview panel; TextOnlyDialog lays out its own preview and buttons
	 * with the same numbers.
	 */
	public static final int PREV_WIDTH = 480;
	public static final int PREV_HEIGHT = 400;
	/**
	 * Height in pixels of the thumbnail handed to the grid, which scales it for its cells.
	 */
	static final int THUMB_SIDE = 120;
	/**
	 * The crop frame is never made narrower than this many picture pixels.
	 */
	private static final int MIN_CROP = 8;

	private final ImageSizer imageSizer;
	private String imageFile;
	private BufferedImage image;
	/**
	 * The crop frame in the picture's own pixels.
	 */
	private CropArea cropArea = new CropArea();
	/**
	 * Image area width divided by height, taken from the config when the picture is loaded.
	 */
	private float aspect;
	/**
	 * Preview pixels per picture pixel.
	 */
	private float displayScale;
	/**
	 * True for a circle or oval mask; the frame is then an ellipse both for hit tests and for the
	 * shading and outline.
	 */
	private boolean eliptic;
	/**
	 * Press point and frame position when a drag starts; null when the press missed the frame.
	 */
	private Point dragStart;
	private Point cropStart;
	private List<TextParameters> textParameters = new LinkedList<TextParameters>();
	private JPanel pnlPreview;

	public EditDialog(JFrame owner, ImageSizer imageSizer) {
		super(owner, false);
		this.imageSizer = imageSizer;
		setTitle("Crop Image EZ Photo Resizer with EZ Crop");
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(null);
		Rectangle parentRegion = owner.getBounds();
		setBounds(parentRegion.x + 20, parentRegion.y + 20, PREV_WIDTH + 30, PREV_HEIGHT + 130);

		pnlPreview = new CropPreview();
		pnlPreview.setBounds(10, 10, PREV_WIDTH, PREV_HEIGHT);
		pnlPreview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		getContentPane().add(pnlPreview);

		JLabel lblHint = new JLabel("Drag the frame to move it, turn the mouse wheel to resize it.");
		lblHint.setFont(new java.awt.Font("Sans", Font.PLAIN, 11));
		lblHint.setBounds(10, PREV_HEIGHT + 12, PREV_WIDTH, 15);
		getContentPane().add(lblHint);

		int y = PREV_HEIGHT + 35;
		addButton(this, new AbstractAction("Add Text") {
			public void actionPerformed(ActionEvent e) {
				addText();
			}
		}, 10, y, 100);
		addButton(this, new AbstractAction("Larger") {
			public void actionPerformed(ActionEvent e) {
				resizeCrop(1.1f);
			}
		}, 115, y, 85);
		addButton(this, new AbstractAction("Smaller") {
			public void actionPerformed(ActionEvent e) {
				resizeCrop(1 / 1.1f);
			}
		}, 205, y, 85);
		addButton(this, new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				placeCrop();
			}
		}, PREV_WIDTH - 180, y, 90);
		addButton(this, new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, PREV_WIDTH - 80, y, 90);

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragStart = null;
				// The press is tested in picture pixels against the frame's own shape, so with an
				// ellipse a press in the frame's corners starts no drag.
				if (cropShape().contains(toImage(e.getPoint()))) {
					dragStart = e.getPoint();
					cropStart = new Point(cropArea.x, cropArea.y);
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (dragStart != null) {
					// The mouse offset is in preview pixels, so dividing by displayScale turns it
					// into picture pixels: at 0.6 scale a 20 pixel drag moves the frame 33.
					// moveCrop keeps the frame inside the picture.
					moveCrop(cropStart.x + Math.round((e.getX() - dragStart.x) / displayScale),
							cropStart.y + Math.round((e.getY() - dragStart.y) / displayScale));
				}
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				// Turning the wheel away from the user makes the frame larger.
				resizeCrop(e.getWheelRotation() < 0 ? 1.1f : 1 / 1.1f);
			}
		};
		pnlPreview.addMouseListener(mouse);
		pnlPreview.addMouseMotionListener(mouse);
		pnlPreview.addMouseWheelListener(mouse);

		// However the dialog closes, the main window takes input again.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				EditDialog.this.imageSizer.blocked(false);
			}
		});
		// The close listener above is already in place, so any later dispose unblocks the main
		// window.
		imageSizer.blocked(true);
	}

	static void addButton(JDialog dialog, AbstractAction action, int x, int y, int width) {
		JButton button = new JButton(action);
		button.setBounds(x, y, width, 30);
		dialog.getContentPane().add(button);
	}

	/**
	 * Reads the picture and puts the largest centred crop frame on it. A file that is no picture
	 * is reported and the dialog closes.
	 */
	public void loadImage(String path) {
		imageFile = path;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			JOptionPane.showMessageDialog(this, "The file " + path + " can't be read as a picture.",
					getTitle(), JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}
		Config cfg = Config.getInstance();
		// For example 4 x 7 mm gives 0.571, a frame taller than wide.
		aspect = cfg.getImageAreaWidthMM() / cfg.getImageAreaHeightMM();
		eliptic = isEliptic();
		// Fits the whole picture in the preview: 800 x 600 gives min(0.6, 0.667) = 0.6.
		displayScale = Math.min((float) PREV_WIDTH / image.getWidth(), (float) PREV_HEIGHT / image.getHeight());
		// Asking for the full width lets setCropWidth shrink it to the largest frame that fits:
		// 800 x 600 at 4 / 7 gives 343 x 600, centred.
		setCropWidth(image.getWidth(), image.getWidth() / 2, image.getHeight() / 2);
	}

	/**
	 * True when the image area's mask draws the picture inside an ellipse.
	 */
	static boolean isEliptic() {
		String mask = Config.getInstance().getImageAreaMask();
		return "circle".equals(mask) || "oval".equals(mask);
	}

	private void resizeCrop(float factor) {
		// Resizes about the frame's current centre.
		setCropWidth(cropArea.width * factor, cropArea.x + cropArea.width / 2, cropArea.y + cropArea.height / 2);
	}

	/**
	 * Sizes the frame to the width, keeping the proportions and staying inside the picture, around
	 * the given centre.
	 */
	private void setCropWidth(float width, int centreX, int centreY) {
		// At most the picture width or the width of a full-height frame, whichever is less; at
		// least MIN_CROP even if that is more than the picture.
		width = Math.max(MIN_CROP, Math.min(width, Math.min(image.getWidth(), image.getHeight() * aspect)));
		// Rounding can pass a picture side by one pixel, so each side is capped again.
		cropArea.width = Math.min(image.getWidth(), Math.round(width));
		cropArea.height = Math.min(image.getHeight(), Math.round(width / aspect));
		// Centred on the point, then moveCrop pushes the frame back inside, so near an edge it is
		// no longer centred there.
		moveCrop(centreX - cropArea.width / 2, centreY - cropArea.height / 2);
	}

	private void moveCrop(int x, int y) {
		// The width never exceeds the picture, so the upper bound stays at or above zero.
		cropArea.x = Math.max(0, Math.min(x, image.getWidth() - cropArea.width));
		cropArea.y = Math.max(0, Math.min(y, image.getHeight() - cropArea.height));
		pnlPreview.repaint();
	}

	private Shape cropShape() {
		if (eliptic) {
			return new Ellipse2D.Float(cropArea.x, cropArea.y, cropArea.width, cropArea.height);
		}
		return new Rectangle(cropArea.x, cropArea.y, cropArea.width, cropArea.height);
	}

	private int previewLeft() {
		// Centres the scaled picture: 600 pixels at 0.6 are 360 high, giving (400 - 360) / 2 = 20
		// down.
		return (int) (PREV_WIDTH - image.getWidth() * displayScale) / 2;
	}

	private int previewTop() {
		return (int) (PREV_HEIGHT - image.getHeight() * displayScale) / 2;
	}

	private Point toImage(Point p) {
		// The inverse of the preview's translate and scale; the cast truncates toward zero.
		return new Point((int) ((p.x - previewLeft()) / displayScale), (int) ((p.y - previewTop()) / displayScale));
	}

	/**
	 * A copy of the picture, fit for JPEG, with the texts drawn on it at the offset.
	 */
	static BufferedImage withTexts(BufferedImage image, List<TextParameters> texts, int offsetX, int offsetY) {
		// An RGB image without alpha, so the JPEG writer accepts it.
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		drawTexts(g, texts, offsetX, offsetY);
		g.dispose();
		return result;
	}

	private void addText() {
		// getSubimage shares the picture's pixels; withTexts draws into a copy, so the picture
		// itself gets no texts. The offset is 0 because text locations are relative to the crop's
		// corner.
		BufferedImage part = withTexts(image.getSubimage(cropArea.x, cropArea.y, cropArea.width, cropArea.height),
				textParameters, 0, 0);
		keepTexts(new TextDialog(this, part, cropArea.x, cropArea.y, 1f, eliptic), textParameters);
		pnlPreview.repaint();
	}

	/**
	 * Shows the text dialog modal and keeps its texts when it closes with OK.
	 */
	static void keepTexts(TextDialog textDialog, List<TextParameters> texts) {
		// Made modal before showing, so setVisible waits until the dialog closes and the result
		// can be read.
		textDialog.setModal(true);
		textDialog.setVisible(true);
		if (textDialog.getResult()) {
			texts.addAll(textDialog.getTextParameters());
		}
		textDialog.dispose();
	}

	/**
	 * Places the crop in the selected cell. With texts the file is a full-size copy that holds
	 * them, so the crop area still applies to it.
	 */
	private void placeCrop() {
		try {
			File file = new File(imageFile);
			BufferedImage full = image;
			if (!textParameters.isEmpty()) {
				// Text locations are relative to the crop, so on the full picture they are drawn
				// at the crop's corner.
				full = withTexts(image, textParameters, cropArea.x, cropArea.y);
				file = File.createTempFile("imagesizerText", "jpg");
				ImageIO.write(full, "jpg", file);
			}
			// The crop area still indexes the full-size copy, whose size is the picture's.
			placeImage(imageSizer, file, full.getSubimage(cropArea.x, cropArea.y, cropArea.width, cropArea.height), cropArea);
			dispose();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to save the picture: " + e.getMessage());
		}
	}

	/**
	 * Hands the file to the main window's selected cell, with a thumbnail of the part shown and
	 * the image area's size and mask.
	 */
	static void placeImage(ImageSizer imageSizer, File file, BufferedImage shown, CropArea cropArea) {
		Config cfg = Config.getInstance();
		// The flag is true for a part taller than wide.
		Image thumbnail = Template.getScaledCroppedImage(shown, shown.getHeight() > shown.getWidth(),
				THUMB_SIDE, THUMB_SIDE, Image.SCALE_SMOOTH);
		imageSizer.setImage(file, new ImageIcon(thumbnail), cropArea,
				cfg.getImageAreaHeightMM(), cfg.getImageAreaWidthMM(), cfg.getImageAreaMask());
	}

	/**
	 * Draws each text with its renderer at its location plus the offset, in picture pixels, with
	 * the font scale that TextDialog stored. The graphics are moved to that point, so the shear
	 * slants the text about it. Empty texts are skipped, as TextDialog does.
	 */
	static void drawTexts(Graphics2D g, List<TextParameters> texts, int offsetX, int offsetY) {
		for (TextParameters t : texts) {
			if (t.text.length() > 0) {
				// Restored after each text so the translations don't add up from one text to the
				// next.
				AffineTransform at = g.getTransform();
				g.translate(offsetX + t.location.x, offsetY + t.location.y);
				t.renderer.render(0, 0, t.angle, 1, t.fontScale, t.skewX, t.skewY, t.alignment, g);
				g.setTransform(at);
			}
		}
	}

	/**
	 * Shows the picture with its texts, shades what lies outside the crop frame and outlines it.
	 */
	class CropPreview extends JPanel {

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			// Translate, then scale: everything after this is drawn in picture pixels.
			g2.translate(previewLeft(), previewTop());
			g2.scale(displayScale, displayScale);
			g2.drawImage(image, 0, 0, null);
			drawTexts(g2, textParameters, cropArea.x, cropArea.y);
			// The whole picture less the frame shape, so with an ellipse its corners are shaded
			// too.
			Area outside = new Area(new Rectangle(image.getWidth(), image.getHeight()));
			outside.subtract(new Area(cropShape()));
			g2.setColor(new Color(0, 0, 0, 128));
			g2.fill(outside);
			g2.setColor(Color.WHITE);
			// One preview pixel wide after the scale.
			g2.setStroke(new BasicStroke(1 / displayScale));
			g2.draw(cropShape());
			g2.dispose();
		}
	}
}
