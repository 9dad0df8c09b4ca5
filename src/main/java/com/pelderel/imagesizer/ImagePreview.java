package com.pelderel.imagesizer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory showing a thumbnail of the selected file; blank for none or for a file
 * that is no picture.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    private static final int SIZE = 100;

    private Image thumbnail;

    public ImagePreview(JFileChooser chooser) {
        // Leaves 5 pixels of margin round the thumbnail.
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        chooser.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The chooser reports many properties; only a new selection changes the thumbnail.
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            return;
        }
        // Cleared first, so a failed read shows blank rather than the last picture.
        thumbnail = null;
        File file = (File) e.getNewValue();
        try {
            BufferedImage img = file == null || file.isDirectory() ? null : ImageIO.read(file);
            if (img != null) {
                // The longer side is scaled to SIZE and the other follows the ratio.
                thumbnail = img.getWidth() > img.getHeight()
                        ? img.getScaledInstance(SIZE, -1, Image.SCALE_FAST)
                        : img.getScaledInstance(-1, SIZE, Image.SCALE_FAST);
            }
        } catch (Exception ex) {
            thumbnail = null;
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail != null) {
            // A scaled instance may report -1 until it is ready; the component is the observer and
            // is repainted when it is.
            int x = (getWidth() - thumbnail.getWidth(this)) / 2;
            int y = (getHeight() - thumbnail.getHeight(this)) / 2;
            g.drawImage(thumbnail, x, y, this);
        }
    }
}
