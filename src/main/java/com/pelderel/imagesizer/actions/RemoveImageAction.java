/*
 * A menu or button action that removes the currently selected image by calling
 * ImageSizer.removeImage, which decides what counts as selected. The action passes no image or
 * index of its own.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class removes the currently selected image.
 *
 */
public class RemoveImageAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final ImageSizer imageSizer;

    public RemoveImageAction(final ImageSizer imageSizer) {
        super("Remove Image", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION,
                "Clear the currently selected image from the template.");
    }

    public void actionPerformed(final ActionEvent e) {
        imageSizer.removeImage();
    }
}
