/*
 * Sends the user to the help page. It builds an HTML message that shows the configured help URL as
 * a link, and hands the URL, the main frame and that message to Util.showInBrowser.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.Config;
import com.pelderel.imagesizer.ImageSizer;
import com.pelderel.imagesizer.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class opens the browser to the help page.
 *
 */
public class HelpAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final ImageSizer imageSizer;

    public HelpAction(final ImageSizer imageSizer) {
        super("Help", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Display program help.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // The help URL is read from Config each time the action runs, so a changed setting is used
        // on the next click.
        final String msg = "<html>Please visit <a href=\"" + Config.getInstance().getHelpURL() + "\">"
                + Config.getInstance().getHelpURL() + "</a> for help";
        Util.showInBrowser(Config.getInstance().getHelpURL(), imageSizer.getFrame(), msg);
    }
}
