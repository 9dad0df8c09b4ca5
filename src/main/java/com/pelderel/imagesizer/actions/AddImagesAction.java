/*
 * Lets the user pick image files and adds them to the template. Several files are added in one
 * batch using the template and image-area settings from Config. A single file goes to an
 * EditDialog instead, so the user can edit it before it is added.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.Config;
import com.pelderel.imagesizer.EditDialog;
import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class AddImagesAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final ImageSizer imageSizer;
    private EditDialog editDialog;

    public AddImagesAction(final ImageSizer imageSizer) {
        super("Add Image(s)", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION,
                "Load one or more new image files and add them to the template");
    }

    public void actionPerformed(final ActionEvent e) {
        final JFileChooser chooser = imageSizer.getAddImageChooser();
        final JFrame frame = imageSizer.getFrame();
        // The chooser is shared through ImageSizer, so multi-selection is switched on again before
        // each use rather than assumed from an earlier call.
        chooser.setMultiSelectionEnabled(true);
        final int val = chooser.showDialog(frame, (String) getValue(NAME));
        if (val == JFileChooser.APPROVE_OPTION) {
            final File[] files = chooser.getSelectedFiles();
            final Config cfg = Config.getInstance();
            // Choosing three files takes this branch and adds all of them with the configured area
            // size, mask and grid; choosing exactly one falls through to the edit dialog.
            if (files.length > 1) {
                imageSizer.addImages(files, null, null,
                        cfg.getImageAreaHeightMM(), cfg.getImageAreaWidthMM(),
                        cfg.getImageAreaMask(), cfg.getTemplateColumns(),
                        cfg.getTemplateRows());
            } else {
                editDialog = new EditDialog(imageSizer.getFrame(), imageSizer);
                editDialog.setVisible(true);
                // Paints the dialog once before loadImage runs, so the window is drawn before the
                // image starts loading.
                editDialog.update(editDialog.getGraphics());
                editDialog.loadImage(files[0].getAbsolutePath());
            }
        }
    }

}
