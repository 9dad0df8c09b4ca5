/*
 * Shows a message dialog on the main frame that points the user to the website named in
 * Constants.WEBSITE for upgrading to the full version.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.Constants;
import com.pelderel.imagesizer.ImageSizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This class tells the user where to upgrade to the full version.
 *
 */
public class UpgradeAction extends AbstractAction {

    private final ImageSizer imageSizer;

    public UpgradeAction(final ImageSizer imageSizer) {
        super("Upgrade To Full Version", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Upgrade To Full Version.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String msg = "<html>Please go to <a href=\"" + Constants.WEBSITE + "\">"
                + Constants.WEBSITE + "</a> to upgrade.";
        // The string starts with an html tag, so JOptionPane renders the website as formatted link
        // text in a plain message dialog.
        JOptionPane.showMessageDialog(imageSizer.getFrame(), msg);
    }
}
