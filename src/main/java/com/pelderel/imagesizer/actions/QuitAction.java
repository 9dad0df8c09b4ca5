/*
 * Ends the program when Quit is chosen by calling System.exit(0), which stops the JVM at once
 * without any confirmation or save step.
 */
package com.pelderel.imagesizer.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class closes the program when Quit is pressed.
 *
 */
public class QuitAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public QuitAction() {
        super("Quit", null);
        putValue(SHORT_DESCRIPTION, "Exit the program");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        System.exit(0);
    }

}
