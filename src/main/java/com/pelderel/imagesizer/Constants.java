package com.pelderel.imagesizer;

public class Constants {

    public static final String VERSION = "3.1.0.26.20110423-0224";

    public static final String NAME = "EZ Photo Resizer with EZ Crop";

    public static final String COMPANY = "Sample Crafts Shop";

    public static final String COPYRIGHT_TEXT = "(C) Copyright 2011 Sample Vendor Inc.";

    public static final String COPYRIGHT_MAIN = "<html>" + COPYRIGHT_TEXT + " " + "<br>Click \"About\" for more information.";

    public static final String COPYRIGHT_ABOUT = "<html>" + COPYRIGHT_TEXT + " "
            + "<br>Unauthorized reproduction of this program, or portion of it may result in severe criminal and civil penalties.<br><br>";

    public static final String ITEXT_ABOUT = "This program uses iText library. More information about this library, including its source code, is avaliable from <a href=\"http://www.lowagie.com/iText/\">http://www.lowagie.com/iText</a> and details about its license are found at <a href=\"http://www.mozilla.org/MPL/MPL-1.1.html\">http://www.mozilla.org/MPL/MPL-1.1.html</a>.";

    public static final String ABOUT_TEXT = COPYRIGHT_ABOUT + ITEXT_ABOUT;

    public static final String MAX_PDFS = "<html>" + "<p>You reached the limit of PDF creations.</p>"
            + " <p>Upgrade to the unlimited version now to remove the limitations.</p></html>";

    public static final String EXP_TEXT = "<html>The trial period is over.<br> Please visit the website bellow to purchase the full version.</html>";

    /**
     * Neither WEBSITE nor TRIAL_TEXT is final, so any code can reassign them at run time.
     */
    public static String WEBSITE = "http://www.vendor.example/";

    public static String TRIAL_TEXT = "For evaluation purposes only.\n\nTrial period ends in 99 days";
}
