/*
 * Writes the current template to a PDF file. It first asks ImageSizer to check the input values
 * and stops if the static resultOK flag is false. In the restricted mode reported by Config.isTx,
 * a counter in the user Preferences limits how many PDFs can be made. It then asks for an output
 * file, confirms any overwrite, creates the PDF, and can open it afterwards.
 */
package com.pelderel.imagesizer.actions;

import com.pelderel.imagesizer.Config;
import com.pelderel.imagesizer.ImageSizer;
import com.pelderel.imagesizer.RestrictedUsageBox;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class creates the PDF file when the Create button is pressed.
 *
 */
public class CreatePDFAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final ImageSizer imageSizer;

    public CreatePDFAction(final ImageSizer imageSizer) {
        super("Create PDF File", null);
        this.imageSizer = imageSizer;
        putValue(SHORT_DESCRIPTION, "Create a PDF file with the current template.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        Config config;

        // check if any input values have changed
        imageSizer.valuesChanged();

        // resultOK is set by the valuesChanged call above, so that call must run first or a stale
        // result would be read.
        if (!ImageSizer.resultOK)
            return;

        if (Config.getInstance().isTx()) {
            Preferences pref = Preferences.userRoot().node("imageSizer");
            long numCreated = pref.getLong("PDFs Created", 0L);
            RestrictedUsageBox usageBox = new RestrictedUsageBox(numCreated);
            usageBox.setModal(true);
            usageBox.setVisible(true);
            // The box is shown even when the limit is reached. With a stored count of 2 creation
            // goes ahead; with 3 or more the action ends here.
            if (numCreated >= 3)
                return;
        }

        int val;
        File file;
        // Each pass shows the chooser again, starting at the last used output file, until the user
        // cancels or accepts a file.
        while (true) {
            // retrieve the output file
            final JFileChooser chooser = imageSizer.getCreatePDFChooser();
            chooser.setSelectedFile(imageSizer.getLastUsedOutputFile());
            val = chooser.showDialog(imageSizer.getFrame(), (String) getValue(NAME));

            if (val != JFileChooser.APPROVE_OPTION) {
                return;// cancelled
            }
            file = chooser.getSelectedFile();

            // prompt to confirm the overwrite if the file exists
            config = Config.getInstance();
            if (config.isShowOverwriteConfirm() && file.exists()) {
                final String msg = "Selected file already exists. Would you like to replace this file with the new one?";
                final String title = "Confirm file replace";
                val = JOptionPane.showConfirmDialog(imageSizer.getFrame(), msg, title, JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Only an explicit No sends the user back to the chooser; any other answer leaves
                // the loop and keeps the chosen file.
                if (val == JOptionPane.NO_OPTION) {
                    continue; // user selected No, so prompt again
                }
            }
            break;
        }

        // Stored before creation, so the next chooser starts at this file even if creation fails.
        imageSizer.setLastUsedOutputFile(file);

        // create the file
        boolean created = imageSizer.createPDFFile(file.toString());
        // The counter goes up after every creation attempt in restricted mode, whether or not it
        // succeeded: a stored 2 becomes 3, which blocks the next run. flush asks for the value to
        // be saved now, and a save failure is only printed.
        if (Config.getInstance().isTx()) {
            Preferences pref = Preferences.userRoot().node("imageSizer");
            long numCreated = pref.getLong("PDFs Created", 0L);
            pref.putLong("PDFs Created", ++numCreated);
            try {
                pref.flush();
            } catch (BackingStoreException e1) {
                e1.printStackTrace();
            }
        }
        if (!created)
            return;
        // prompt user to open the file with preferred viewer
        boolean launchPDF = true;
        // config was set inside the loop before its break, so it holds the settings read at
        // file-selection time.
        if (config.isShowCompletionMessage()) {
            final String msg = "<html><p>PDF file successfully created at " + file + ".</p>"
                    + "<p>Would you like to open the file to preview and print it?</p>" + "<p><p>"
                    + "<p>Make sure that you have Adobe Reader installed to open the file.<p></html>";
            final String title = "PDF file created";
            val = JOptionPane.showConfirmDialog(imageSizer.getFrame(), msg, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
            if (val == JOptionPane.NO_OPTION) {
                launchPDF = false; // user selected No
            }
        }

        // The viewer opens when the completion prompt is turned off, or when the user answers
        // anything other than No.
        if (launchPDF) {
            imageSizer.launchPDF(file, config);
        }
    }

}
