/*
 * Opens the program's about box when the action fires, parented to the main frame that the shared
 * ImageSizer provides.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.AboutBox;
import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class invokes the AboutBox.
 *
 */
public class AboutAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ImageSizer imageSizer;

    public AboutAction(final ImageSizer imageSizer) {
        super("About", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Show copyright information about this program.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        AboutBox aboutBox = new AboutBox(imageSizer.getFrame());
        aboutBox.setVisible(true);
        // A new box is built on each click and disposed as soon as setVisible returns, so no
        // instance is kept between clicks.
        aboutBox.dispose();
    }
}
