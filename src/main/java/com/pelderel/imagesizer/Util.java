package com.pelderel.imagesizer;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Helpers for reading typed config values and handing files and links to the desktop.
 */
public class Util {

    /**
     * A missing or unparsable value gives the default.
     */
    public static int getIntProperty(Properties props, String key, int def) {
        try {
            // A missing key gives a NullPointerException, caught like a parse error; spaces round
            // the number are allowed.
            return Integer.parseInt(props.getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float getFloatProperty(Properties props, String key, float def) {
        try {
            // Same rules as getIntProperty.
            return Float.parseFloat(props.getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Only "true" and "false", in any letter case, are read; anything else gives the default.
     */
    public static boolean getBooleanProperty(Properties props, String key, boolean def) {
        String value = props.getProperty(key);
        if (value != null && value.trim().equalsIgnoreCase("true")) {
            return true;
        } else if (value != null && value.trim().equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }

    /**
     * Opens the file with the desktop's viewer; when that can't be done the frame shows a message
     * naming the file.
     */
    public static void openFile(String path, JFrame frame) {
        try {
            // Also reaches the message on platforms without desktop support, where getDesktop
            // throws.
            Desktop.getDesktop().open(new File(path));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "<html><p>Unable to open the file " + path
                    + "</p><p>Please open it with your PDF viewer.</p></html>");
        }
    }

    /**
     * Opens the URL in the browser; with no URL, or when no browser opens, the message is shown.
     */
    public static void showInBrowser(String url, JFrame frame, String message) {
        try {
            // A null URL, a malformed one or a failed browse all end in the message.
            Desktop.getDesktop().browse(new URI(url.trim()));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, message);
        }
    }
}
