package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the paper to letter size; the label says 8x11 but the width applied below is 8.5.
 */
public class Size8Action extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ImageSizer imageSizer;

    public Size8Action(final ImageSizer imageSizer) {
        super("Set Size 8x11", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Set Size 8x11");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Longer side first, matching Size4Action: 11 then 8.5.
        imageSizer.setPaperSize(11f, 8.5f);
    }

}
