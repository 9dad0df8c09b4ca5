/*
 * Sets the template paper to the 4x6 size through the shared ImageSizer when the action fires.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class Size4Action extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ImageSizer imageSizer;

    public Size4Action(final ImageSizer imageSizer) {
        super("Edit Image", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Set Size 4x6");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The larger dimension is passed first, 6 then 4, in the same order the letter-size action
        // uses with 11 then 8.5.
        imageSizer.setPaperSize(6f, 4f);
    }

}
