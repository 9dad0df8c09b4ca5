/*
 * A menu or button action that clears every image from the template by calling
 * ImageSizer.removeAllImages when it fires. It asks for no confirmation first.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RemoveAllImageAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final ImageSizer imageSizer;

    public RemoveAllImageAction(final ImageSizer imageSizer) {
        super("Remove All Images", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Clear all images from the template.");
    }

    public void actionPerformed(final ActionEvent e) {
        imageSizer.removeAllImages();
    }
}
