/*
 * Opens a TextOnlyDialog on the main frame so the user can build an image that holds only text,
 * then starts its loading step.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.ImageSizer;
import com.pelderel.imagesizer.TextOnlyDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddTextOnlyAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final ImageSizer imageSizer;
    private TextOnlyDialog textOnlyDialog;

    public AddTextOnlyAction(final ImageSizer imageSizer) {
        super("Add Text Only Image", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Create and Add an Image with Text Only");
    }

    public void actionPerformed(final ActionEvent e) {
        textOnlyDialog = new TextOnlyDialog(imageSizer.getFrame(), imageSizer);
        textOnlyDialog.setVisible(true);
        // Forces one paint of the freshly shown dialog before loadImage runs, so the window is
        // drawn before that work begins.
        textOnlyDialog.update(textOnlyDialog.getGraphics());
        textOnlyDialog.loadImage();

    }
}
