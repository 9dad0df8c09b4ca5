/*
 * Holds one shared set of layout settings: template grid and size, page size and margins in
 * inches, image area size in millimetres, a scaling mode and dialog flags. read fills them from a
 * Properties stream, falling back to built-in defaults key by key, installs the look and feel, and
 * collects template and image-area presets into two sorted lists that each include an editable
 * Custom entry. Applying a preset copies its sizes into the same fields the setters change.
 * Problems found while parsing presets are stored as messages in the error list instead of being
 * thrown.
 */
package com.pelderel.imagesizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Config {

    public static final String THING = "Photo";
    
    public static final String THINGS = THING + "s";
    
    /**
     * These are the scale mode codes stored in scaleMode; read maps the config words fit, fill and
     * streach to them.
     */
    public static final int MODE_FIT = 0;
    public static final int MODE_FILL = 1;
    public static final int MODE_STREACH = 2;
    
    public static boolean saveImage = false;


    /**
     * Singleton instance
     */
    private static final Config instance = new Config();

    public static final Config getInstance() {
        return instance;
    }

    /**
     * Number of rows in template
     */
    private int templateRows = 5;
    
    /**
     * Number of columns in template
     */
    private int templateColumns = 6;
    
    /**
     * Template width in inches
     */
    private float templateWidthInches = 4f;

    /**
     * Template height in inches
     */
    private float templateHeightInches = 6f;


    /**
     * Page height in inches
     */
    private float pageHeightInches = 8.5f;

    /**
     * Page width in inches
     */
    private float pageWidthInches = 11;
    
    /**
     * Page left margin in inches
     */
    private float pageMarginLeftInches = .2f;
    
    /**
     * Page right margin in inches
     */
    private float pageMarginRightInches = .2f;

    /**
     * Page top margin in inches
     */
    private float pageMarginTopInches = .2f;
    
    /**
     * Page bottom margin in inches
     */
    private float pageMarginBottomInches = .2f;
    
    
    
    /**
     * Image area width in millimeters.
     */
    private float imageAreaWidthMM = 4f;

    /**
     * Image area height in millimeters.
     */
    private float imageAreaHeightMM = 7f;

    /**
     * The format string by which some parts of UI (like label) will be calculated
     */
    private String imageAreaMask = null;

    /**
     * Name of the image-area preset last applied; it stays null until one is applied.
     */
    private String imageAreaPresetName = null;

    /**
     * Margin from the image edge to cut border.
     */
    private float imageBoxMargin = 0f;
    
    /**
     * Both flags default to true, and read keeps true when their keys are missing.
     */
    private boolean showOverwriteConfirm = true;

    private boolean showCompletionMessage = true;
    
    /**
     * Starts as MODE_FILL, but read replaces it and defaults to MODE_FIT when the key is absent.
     */
    private int scaleMode = MODE_FILL;

    /**
     * Raw list of ConfigPreset; after read it is sorted by order and includes the Custom entry.
     */
    private ArrayList templatePresets = new ArrayList();

    /**
     * Index into the sorted templatePresets list, or -1 when none is selected.
     */
    private int templatePresetsSelected = -1;
    
    private ArrayList imageAreaPresets = new ArrayList();

    private int imageAreaPresetsSelected = -1;
    
    /**
     * Holds messages from preset parsing; read only appends, so the list grows across repeated
     * reads.
     */
    private ArrayList errors = new ArrayList();
    
    private String helpURL;
    
    /**
     * The trial launcher sets this flag to true.
     */
    private boolean tx = false;


    /**
     * Loads the settings in a fixed order: look and feel, scalar values, scale mode, flags,
     * presets, then the selected presets. The selected presets must come last because applying one
     * overwrites the template and image-area sizes just read. A load failure is printed, not
     * thrown, and the method goes on with whatever keys were loaded, using the defaults for the
     * rest.
     */
    public void read(InputStream is) throws IOException{
        Properties props = new Properties();
        try {
            props.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // The look and feel is set first because a Swing look and feel only affects components
        // created after it is installed.
        initLookAndFeel(props);
        
        templateRows = Util.getIntProperty(props, "templateRows", 5);
        
        templateColumns = Util.getIntProperty(props, "templateColumns", 6);

        templateWidthInches = Util.getFloatProperty(props, "templateWidthInches", 4f);
        
        templateHeightInches = Util.getFloatProperty(props, "templateHeightInches", 6f);


        pageHeightInches = Util.getFloatProperty(props, "pageHeightInches", 8.5f);
        
        pageWidthInches = Util.getFloatProperty(props, "pageWidthInches", 11.0f);

        pageMarginLeftInches = Util.getFloatProperty(props, "pageMarginLeftInches", .2f);
        
        pageMarginRightInches = Util.getFloatProperty(props, "pageMarginRightInches", .2f);

        pageMarginTopInches = Util.getFloatProperty(props, "pageMarginTopInches", .2f);
        
        pageMarginBottomInches = Util.getFloatProperty(props, "pageMarginBottomInches",.2f);
        
        imageAreaWidthMM = Util.getFloatProperty(props, "imageAreaWidthMM", 4f);

        imageAreaHeightMM = Util.getFloatProperty(props, "imageAreaHeightMM", 7f);
        
        imageBoxMargin = Util.getFloatProperty(props, "imageBoxMargin", 0f);
        
        
        helpURL = props.getProperty("helpURL");
        
        // Matching ignores case, so FIT or Fill both work; any other word is reported on the
        // console and treated as fit.
        String txtScaleMode = props.getProperty("imageScaleMode", "fit");
        if (txtScaleMode.equalsIgnoreCase("fit")) {
            scaleMode = MODE_FIT;
        } else if (txtScaleMode.equalsIgnoreCase("fill")) {
            scaleMode = MODE_FILL;
        } else if (txtScaleMode.equalsIgnoreCase("streach")) {
            scaleMode = MODE_STREACH;
        } else {            
            System.out.println("Invalid scale mode in config file: " + txtScaleMode + ", using 'fit'");
            scaleMode = MODE_FIT;
        }
        
        showOverwriteConfirm = Util.getBooleanProperty(props, "showOverwriteConfirm", true);
        showCompletionMessage = Util.getBooleanProperty(props, "showCompletionMessage", true);
        
        // A preset is found through its name key, such as templateSize.3.preset.name. The text
        // before .preset.name must end in a dot and an order number, and the same stem with
        // .preset.height, .preset.width and an optional .preset.mask supplies the rest.
        final String SUFFIX_NAME = ".preset.name";
        final String SUFFIX_HEIGHT = ".preset.height";
        final String SUFFIX_WIDTH = ".preset.width";
        final String SUFFIX_MASK = ".preset.mask";
        // This suffix has no leading dot, so the selection keys read as
        // templateSize.preset.selected and imageArea.preset.selected.
        final String SUFFIX_SELECTED = "preset.selected";
        
        final String TEMPLATE_PREFIX = "templateSize.";
        final String IMAGEAREA_PREFIX = "imageArea.";

        // Property iteration order is unspecified, so presets are collected unordered and sorted
        // afterwards.
        for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String key = (String) en.getKey();
            if (key.endsWith(SUFFIX_NAME)) {
                // Trace for templateSize.3.preset.name: keyPart is templateSize.3, the last dot
                // precedes 3, so order is 3, and the sizes come from templateSize.3.preset.height
                // and templateSize.3.preset.width.
                String keyPart = key.substring(0, key.length() - SUFFIX_NAME.length());
                int idx = keyPart.lastIndexOf(".");
                if (idx == -1) {
                    errors.add("Invalid preset. Can't find order number in property " + key);
                    continue;
                }
                int order = -1;
                try {
                    order = Integer.parseInt(keyPart.substring(idx + 1));
                } catch (Exception e) {
                    errors.add("Invalid preset. Can't parse order number in property " + key);
                    continue;
                }
                // The name is the property value itself, so the preset's displayed text is
                // whatever follows the equals sign.
                String name = (String) en.getValue();
                String propName = keyPart + SUFFIX_HEIGHT;
                // -1 doubles as the not-found marker, so a preset whose height or width is
                // literally -1 is rejected as incomplete.
                float height = Util.getFloatProperty(props, propName, -1f);
                if (height == -1) {
                    errors.add("Incomplete preset. Can't find property " + propName);
                    continue;
                }
                propName = keyPart + SUFFIX_WIDTH;
                float width = Util.getFloatProperty(props, propName, -1f);
                if (width == -1) {
                    errors.add("Incomplete preset. Can't find property " + propName);
                    continue;
                }
                
                propName = keyPart + SUFFIX_MASK;
                String mask = props.getProperty(propName, null);
                
                ConfigPreset preset = new ConfigPreset();
                preset.name = name;
                preset.height = height;
                preset.width = width;
                preset.order = order;
                preset.mask = mask;
                
                // The prefix is checked only after the preset is fully parsed, so a well-formed
                // preset under any other prefix is recorded as an Unknown preset error.
                if (key.startsWith(TEMPLATE_PREFIX)) {
                    templatePresets.add(preset);
                } else if(key.startsWith(IMAGEAREA_PREFIX)) {
                    imageAreaPresets.add(preset);
                } else {
                    errors.add("Unknown preset named " + key);
                }
            }
        }
        
        // Each list gets its own editable Custom entry with -1 sizes; order Integer.MAX_VALUE
        // places it after presets with zero or positive order numbers.
        ConfigPreset p = new ConfigPreset();
        p.name = "Custom";
        p.height = -1f;
        p.width = -1f;
        p.order = Integer.MAX_VALUE;
        p.editable = true;
        templatePresets.add(p);

        p = new ConfigPreset();
        p.name = "Custom";
        p.height = -1f;
        p.width = -1f;
        p.order = Integer.MAX_VALUE;
        p.editable = true;
        imageAreaPresets.add(p);

        
        // Both lists sort through ConfigPreset.compareTo, ascending by order.
        Collections.sort(templatePresets);
        Collections.sort(imageAreaPresets);
        
        // The stored index refers to the sorted list, Custom included. A value of -1 or below
        // leaves the current sizes unchanged, and an index at or past the list size makes
        // ArrayList.get throw, which ends read.
        templatePresetsSelected = Util.getIntProperty(props, TEMPLATE_PREFIX + SUFFIX_SELECTED, -1);
        if (templatePresetsSelected > -1) {
            applyTemplatePreset(templatePresetsSelected);
        }
        
        imageAreaPresetsSelected = Util.getIntProperty(props, IMAGEAREA_PREFIX + SUFFIX_SELECTED, -1);
        if (imageAreaPresetsSelected > -1) {
            applyImageAreaPreset(imageAreaPresetsSelected);
        }
    }

    /**
     * Acts only when lookAndFeel is present; the word system, in any case, is replaced by the
     * platform's native look and feel class name. Any failure to install it is printed, and the
     * current look and feel stays.
     */
    private void initLookAndFeel(Properties props) {
        String lnf = props.getProperty("lookAndFeel");
        if(lnf != null) {
            if (lnf.equalsIgnoreCase("system")) {
                lnf = UIManager.getSystemLookAndFeelClassName();
            }
            try {
                UIManager.setLookAndFeel (lnf);
            } catch (UnsupportedLookAndFeelException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies the height, width, mask and name of the preset at idx in the sorted list into the
     * current image-area fields; it does not update imageAreaPresetsSelected.
     */
    public void applyImageAreaPreset(int idx) {
        ConfigPreset p = (ConfigPreset) imageAreaPresets.get(idx);
        imageAreaHeightMM = p.height;
        imageAreaWidthMM = p.width;
        imageAreaMask = p.mask;
        imageAreaPresetName = p.name;
    }

    /**
     * Copies only height and width into the template size; rows, columns and
     * templatePresetsSelected stay as they are.
     */
    public void applyTemplatePreset(int idx) {
        ConfigPreset p = (ConfigPreset) templatePresets.get(idx);
        templateHeightInches = p.height;
        templateWidthInches = p.width;
    }
    
    
    public int getTemplateColumns() {
        return templateColumns;
    }

    
    public void setTemplateColumns(int templateColumns) {
        this.templateColumns = templateColumns;
    }

    
    public int getTemplateRows() {
        return templateRows;
    }

    
    public void setTemplateRows(int templateRows) {
        this.templateRows = templateRows;
    }

    /**
     * @return imageAreaHeightMM
     */
    public float getImageAreaHeightMM() {
        return imageAreaHeightMM;
    }
    /**
     * @param imageAreaHeightMM <var>imageAreaHeightMM</var>
     */
    public void setImageAreaHeightMM(float imageAreaHeightMM) {
        this.imageAreaHeightMM = imageAreaHeightMM;
    }


    /**
     * @return imageAreaWidthMM
     */
    public float getImageAreaWidthMM() {
        return imageAreaWidthMM;
    }
    /**
     * @param imageAreaWidthMM <var>imageAreaWidthMM</var>
     */
    public void setImageAreaWidthMM(float imageAreaWidthMM) {
        this.imageAreaWidthMM = imageAreaWidthMM;
    }


    
    /**
     * @return imageBoxMargin
     */
    public float getImageBoxMargin() {
        return imageBoxMargin;
    }

    
    /**
     * @param imageBoxMargin <var>imageBoxMargin</var>
     */
    public void setImageBoxMargin(float imageBoxMargin) {
        this.imageBoxMargin = imageBoxMargin;
    }

    
    /**
     * @return pageHeightInches
     */
    public float getPageHeightInches() {
        return pageHeightInches;
    }

    
    /**
     * @param pageHeightInches <var>pageHeightInches</var>
     */
    public void setPageHeightInches(float pageHeightInches) {
        this.pageHeightInches = pageHeightInches;
    }


    /**
     * @return pageMarginBottomInches
     */
    public float getPageMarginBottomInches() {
        return pageMarginBottomInches;
    }


    /**
     * @param pageMarginBottomInches <var>pageMarginBottomInches</var>
     */
    public void setPageMarginBottomInches(float pageMarginBottomInches) {
        this.pageMarginBottomInches = pageMarginBottomInches;
    }


    /**
     * @return pageMarginLeftInches
     */
    public float getPageMarginLeftInches() {
        return pageMarginLeftInches;
    }


    /**
     * @param pageMarginLeftInches <var>pageMarginLeftInches</var>
     */
    public void setPageMarginLeftInches(float pageMarginLeftInches) {
        this.pageMarginLeftInches = pageMarginLeftInches;
    }


    /**
     * @return pageMarginRightInches
     */
    public float getPageMarginRightInches() {
        return pageMarginRightInches;
    }


    /**
     * @param pageMarginRightInches <var>pageMarginRightInches</var>
     */
    public void setPageMarginRightInches(float pageMarginRightInches) {
        this.pageMarginRightInches = pageMarginRightInches;
    }


    /**
     * @return pageMarginTopInches
     */
    public float getPageMarginTopInches() {
        return pageMarginTopInches;
    }


    /**
     * @param pageMarginTopInches <var>pageMarginTopInches</var>
     */
    public void setPageMarginTopInches(float pageMarginTopInches) {
        this.pageMarginTopInches = pageMarginTopInches;
    }


    /**
     * @return pageWidthInches
     */
    public float getPageWidthInches() {
        return pageWidthInches;
    }
    /**
     * @param pageWidthInches <var>pageWidthInches</var>
     */
    public void setPageWidthInches(float pageWidthInches) {
        this.pageWidthInches = pageWidthInches;
    }


    /**
     * @return Returns the showCompletionMessage.
     */
    public boolean isShowCompletionMessage() {
        return showCompletionMessage;
    }

    
    /**
     * @param showCompletionMessage The showCompletionMessage to set.
     */
    public void setShowCompletionMessage(boolean showCompletionMessage) {
        this.showCompletionMessage = showCompletionMessage;
    }

    
    /**
     * @return Returns the showOverwriteConfirm.
     */
    public boolean isShowOverwriteConfirm() {
        return showOverwriteConfirm;
    }
    
    /**
     * @param showOverwriteConfirm The showOverwriteConfirm to set.
     */
    public void setShowOverwriteConfirm(boolean showOverwriteConfirm) {
        this.showOverwriteConfirm = showOverwriteConfirm;
    }
    
    
    /**
     * @return Returns the scaleMode.
     */
    public int getScaleMode() {
        return scaleMode;
    }
    
    /**
     * @param scaleMode The scaleMode to set.
     */
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public float getTemplateHeightInches() {
        return templateHeightInches;
    }

    public void setTemplateHeightInches(float templateHeightInches) {
        this.templateHeightInches = templateHeightInches;
    }

    public float getTemplateWidthInches() {
        return templateWidthInches;
    }

    public void setTemplateWidthInches(float templateWidthInches) {
        this.templateWidthInches = templateWidthInches;
    }
    
    
    /**
     * Returns the live list, so callers that change it change this config's presets.
     */
    public List getTemplatePresets() {
        return templatePresets;
    }
    
    public List getImageAreaPresets() {
        return imageAreaPresets;
    }

    /**
     * Returns the live list of preset parsing messages, which is empty after a single read in
     * which every preset parsed.
     */
    public List getErrors() {
        return errors;
    }

    
    public int getImageAreaPresetsSelected() {
        return imageAreaPresetsSelected;
    }

    
    public void setImageAreaPresetsSelected(int imageAreaPresetsSelected) {
        this.imageAreaPresetsSelected = imageAreaPresetsSelected;
    }

    
    public int getTemplatePresetsSelected() {
        return templatePresetsSelected;
    }
    
    public void setTemplatePresetsSelected(int templatePresetsSelected) {
        this.templatePresetsSelected = templatePresetsSelected;
    }

    public String getImageAreaMask() {
        return imageAreaMask;
    }

    public void setImageAreaMask(String imageAreaMask) {
        this.imageAreaMask = imageAreaMask;
    }

    public String getImageAreaPresetName() {
        return imageAreaPresetName;
    }

    public void setImageAreaPresetName(String imageAreaPresetName) {
        this.imageAreaPresetName = imageAreaPresetName;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setTx(boolean tx) {
        this.tx = tx;
    }

    public boolean isTx() {
        return tx;
    }
}
