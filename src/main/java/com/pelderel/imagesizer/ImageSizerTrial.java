/*
 * Starts the trial build in order: it loads the settings, marks the config as trial, works out the
 * days left from a start time kept in user preferences, shows a restriction box once that count
 * reaches zero, then opens the main window. Any exception in this sequence is printed and main
 * returns without opening the window.
 */
package com.pelderel.imagesizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Policy;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.sf.daltetra.Date;

public class ImageSizerTrial {

    final static String START_TRIAL_TIME = "Start Trial Time";

    final static int TRIAL_TIME = 7;

    /**
     * One day in milliseconds, 86,400,000, built from long literals.
     */
    final static long DAY_MILLIS = 24l * 60l * 60l * 1000l;

    public static void main(String[] args) {
        Policy.getPolicy().refresh();
        
        try {
            Config config = Config.getInstance();
            
            final String configFileName = "ImageSizer.properties";

            InputStream configStream = null;
            File f = new File(configFileName);
            // A file in the working directory takes precedence over the copy bundled on the
            // classpath.
            if (f.exists()) {
                configStream = new FileInputStream(f);
            } else {
                configStream = ClassLoader.getSystemResourceAsStream(configFileName);
            }
            config.read(configStream);
            configStream.close();
            
            config.setTx(true);
            showTrialScreen(getTrialDaysLeft(Preferences.userRoot().node("imageSizer")));
            
            ImageSizer window = new ImageSizer(Constants.NAME + " Free Trial");
            window.frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTrialDaysLeft(Preferences pref) {
        // -1 marks a first run with no stored start time.
        long startDemoTime = pref.getLong(START_TRIAL_TIME, -1);
        long millis = System.currentTimeMillis();
        try {
            // When it succeeds, the time from the imported Date class replaces the local clock.
            net.sf.daltetra.Date netDate = new net.sf.daltetra.Date();
            millis = netDate.getTime();
        } catch (Exception e) {
            // keep the local clock time
        }
        if (startDemoTime == -1) {
            // The first run stores the current time as the start and flushes it so it persists
            // even if the program exits soon.
            pref.putLong(START_TRIAL_TIME, millis);
            try {
                pref.flush();
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
            return TRIAL_TIME;
        } else {
            // Counts whole days: 3.5 days elapsed divide to 3, giving 7 - 3 = 4; after 9 days the
            // result -2 is clamped to 0.
            int days = (int)(TRIAL_TIME - (millis - startDemoTime) / DAY_MILLIS);
            return days < 0? 0 : days; 
        }
    }
    
    private static void showTrialScreen(int i) {
        // Zero days left counts as expired; otherwise nothing is shown.
        final boolean expired = i <= 0;
        if (! expired) {
            return;
        }
        RestrictedUsageBox rsBox = new RestrictedUsageBox(Boolean.valueOf(expired), i);
        rsBox.setVisible(true);
    }

}
