package com.pelderel.imagesizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one of the added extensions.
 */
public class ExtensionFileFilter extends FileFilter {

    private String description;

    /**
     * When false, extensions match in any letter case, so "photo.JPG" passes for "jpg".
     */
    private boolean caseSensitive;

    /**
     * Held lower-cased unless case sensitive, so contains() compares like with like.
     */
    private List extensions = new ArrayList();

    public ExtensionFileFilter(String description, boolean caseSensitive) {
        this.description = description;
        this.caseSensitive = caseSensitive;
    }

    public void addExtension(String extension) {
        extensions.add(caseSensitive ? extension : extension.toLowerCase());
    }

    public void addExtensions(String[] extensions) {
        for (int i = 0; i < extensions.length; i++) {
            addExtension(extensions[i]);
        }
    }

    public boolean accept(File f) {
        // Folders always pass so the user can move through them.
        if (f.isDirectory()) {
            return true;
        }
        String name = caseSensitive ? f.getName() : f.getName().toLowerCase();
        // Only the part after the last dot counts: "a.tar.gz" is tested as "gz", and a name
        // without a dot never passes.
        int idx = name.lastIndexOf('.');
        return idx != -1 && extensions.contains(name.substring(idx + 1));
    }

    public String getDescription() {
        return description;
    }
}
