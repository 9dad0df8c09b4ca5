/*
 * Builds and drives a fixed-layout Swing window where the user fills a grid of cells with cropped
 * images or text, sets each cell's size in millimetres and its shape, and writes the grid to a
 * PDF. The cells live in a Template that serves as the JTable's model. A shared Config singleton
 * holds page size, margins, grid dimensions and the current image-area size and mask. Fields are
 * copied from Config by loadValues, edited through text fields and the shape combo, checked by
 * readAndValidate, written back by saveValues and pushed onto the grid and labels by applyConfig.
 * Table selection drives setCurrentCell, which refreshes the preview and size fields, while the
 * popup menu and the action objects copy, recolor, add or remove cell contents.
 */
package com.pelderel.imagesizer;

import com.pelderel.imagesizer.actions.AboutAction;
import com.pelderel.imagesizer.actions.AddImagesAction;
import com.pelderel.imagesizer.actions.AddTextOnlyAction;
import com.pelderel.imagesizer.actions.CreatePDFAction;
import com.pelderel.imagesizer.actions.HelpAction;
import com.pelderel.imagesizer.actions.QuitAction;
import com.pelderel.imagesizer.actions.RemoveAllImageAction;
import com.pelderel.imagesizer.actions.RemoveImageAction;
import com.pelderel.imagesizer.actions.Size4Action;
import com.pelderel.imagesizer.actions.Size8Action;
import com.pelderel.imagesizer.actions.UpgradeAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.text.JTextComponent;

/**
 * 
 * Image Sizer application.
 * Application to Layout texts and images on a page as needed.
 * 
 *
 */
public class ImageSizer {
	/**
	 * Grid model shown in the table; null until the first applyConfig, which replaces it whenever
	 * the configured row or column count changes.
	 */
	private Template template;

	/**
	 * main method of the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// Config must be read before the window is built, because the constructor's loadValues
		// takes its starting values from the Config singleton. Any failure while reading or
		// building is only printed, and the window is then not shown.
		try {
			Config config = Config.getInstance();

			String configFileName = "ImageSizer.properties";
			File f = new File(configFileName);
			InputStream configStream = null;
			// A properties file in the working directory takes precedence; otherwise the same name
			// is looked up as a resource on the system class path.
			if (f.exists()) {
				configStream = new FileInputStream(f);
			} else {
				configStream = ClassLoader.getSystemResourceAsStream(configFileName);
			}
			config.read(configStream);
			configStream.close();

			ImageSizer window = new ImageSizer(
					"EZ Photo Resizer with EZ Crop");
			window.frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default target for PDF output; the getter and setter below let the actions read and replace
	 * the last chosen file.
	 */
	File lastUsedOutputFile = new File("output.pdf");
	
	/**
	 * 	Method to launch PDF file
	 * @param file
	 * @param config
	 */
	public void launchPDF(File file, Config config) {
		// Hands the absolute path to Util.openFile together with the frame.
		Util.openFile(file.getAbsolutePath(), getFrame());
	}

	private void launchPDF_useDesktop(File file, Config config) throws IOException {
	}

	/**
	 * Action objects that the buttons in initialize are bound to; every one except the quit action
	 * is given this window.
	 */
	private RemoveAllImageAction actRemoveAll = new RemoveAllImageAction(this);
	private RemoveImageAction actRemoveImage = new RemoveImageAction(this);
	private AddImagesAction actAddImages = new AddImagesAction(this);
	private AddTextOnlyAction actTextOnly = new AddTextOnlyAction(this);
	private CreatePDFAction actPDF = new CreatePDFAction(this);
	private QuitAction actQuit = new QuitAction();
	private AboutAction actAbout = new AboutAction(this);
	private HelpAction actHelp = new HelpAction(this);
	private UpgradeAction actUpgrade = new UpgradeAction(this);
	private Size8Action actSize8 = new Size8Action(this);
	private Size4Action actSize4 = new Size4Action(this);
	private JLabel lblSelectShape;
	private JLabel lblPreview;
	private JLabel lblPreviewName;
	private JLabel lblConfigSummary;
	private JLabel lblCurrentTemplate;
	private JLabel lblGridSize;
	private JButton btnAddImage;
	private JButton btnCreatePDF;
	private JButton btnRemoveImage;
	private JButton btnRemoveAllImages;
	private JButton btnUpgrade;
	private JButton btnEditImage;
	private JButton btnAddTextOnly;
	private JButton btnSize8;
	private JButton btnSize4;
	private JComboBox comboShape;
	private JTextField txtCharmsAcross;
	private JTextField txtCharmsDown;
	private JTextField txtCharmHeight;
	public JTextField txtCharmWidth;
	private JLabel lblRows;
	private JLabel lblColumns;
	private JLabel lblCharmHeight;
	private JLabel lblCharmWidth;
	/**
	 * Cell last passed to setCurrentCell; -1 until a cell has been chosen. isCurrentCellEmpty
	 * reads these values rather than the table's live selection.
	 */
	private int currentRow = -1;
	private int currentColumn = -1;
	private JTable table;
	JFrame frame;
	/**
	 * Both choosers are built once in the constructor and returned by getters, so each one keeps
	 * its current directory between uses.
	 */
	final JFileChooser addImageChooser;
	final JFileChooser createPDFChooser;
	/**
	 * Preview bounds in pixels, set in applyConfig from the preview label's size and the
	 * image-area aspect, and used whenever a preview image is scaled.
	 */
	private int previewLongSide;
	private int previewShortSide;
	/**
	 * shapeChange is cleared by setCurrentCell and set after each combo action, so the first combo
	 * event after a cell is picked does not reshape the other selected cells. sizeChange is set by
	 * key edits and tells saveValues to push the typed size onto every selected cell.
	 */
	private boolean shapeChange = false;
	private boolean sizeChange = false;
	/**
	 * intFormat shows whole numbers and floatFormat up to two decimals; both also parse the text
	 * fields during validation.
	 */
	private NumberFormat intFormat;
	private NumberFormat floatFormat;
	/**
	 * Outcome of the latest validation run by valuesChanged, checkValues or the OK action.
	 */
	public static boolean resultOK = false;
	/**
	 * Working copies of Config values: loaded by loadValues, replaced from the text fields by
	 * readAndValidate and written back by saveValues. Image sizes are in millimetres; page and
	 * margin values are in inches.
	 */
	private int iCharmsAcross;
	private int iCharmsDown;
	private float fPageWidth;
	private float fPageHeight;
	private float fCharmHeight;
	private float fCharmWidth;
	private float fMarginTop;
	private float fMarginBottom;
	private float fMarginLeft;
	private float fMarginRight;
	
	/**
	 * Extensions accepted by the add-image chooser's filter.
	 */
	private static final String[] SUPPORTED_IMAGE_FORMATS = {"gif", "jpg", "jpeg", "tif", "tiff", "png"};
	/**
	 * Order matters: the index switches in the combo listener and in applyShapes map 0 to
	 * "square", 1 to no mask, 2 to "circle" and 3 to "oval", and the code that selects combo items
	 * capitalises a stored mask to match these entries.
	 */
	public static final String[] SHAPES = {"Square", "Rectangle", "Circle", "Oval"};
	/**
	 * True for square and circle; while it is set, equalHeightWidth copies the height text into
	 * the width field.
	 */
	public boolean equalateral;
	private JPopupMenu itemMenu;
	/**
	 * Source cell of the popup Copy item, stored as x = column and y = row; null until Copy has
	 * been used.
	 */
	protected Point copyIndex;
	private String title;
	
	/**
	 * Construction order matters: widgets first, then loadValues fills the fields from Config and
	 * saveValues writes them straight back. Because sizeChange is false, that save touches no
	 * cell. applyConfig then builds the template and labels, and the top-left cell is selected so
	 * the preview and the Remove button reflect it.
	 */
	public ImageSizer(String title) {
		this.title = title;
		addImageChooser = new JFileChooser();
		ExtensionFileFilter  ff= new ExtensionFileFilter("All Image Files", false);
		ff.addExtensions(SUPPORTED_IMAGE_FORMATS);
		addImageChooser.setFileFilter(ff);
		addImageChooser.setAccessory(new ImagePreview(addImageChooser));
		createPDFChooser = new JFileChooser();
		ff = new ExtensionFileFilter("Adobe Acrobat File (.pdf)", false);
		ff.addExtension("pdf");
		createPDFChooser.setFileFilter(ff);
		createPDFChooser.setAcceptAllFileFilterUsed(false);
		// Example: 4.256 formats as "4.26" and 7.0 as "7".
		floatFormat = NumberFormat.getNumberInstance();
		floatFormat.setMaximumFractionDigits(2);
		floatFormat.setMinimumFractionDigits(0);
		// Zero fraction digits affect formatting only; parsing still accepts decimals, so "3.7"
		// parses to 3.7, which readAndValidateInt truncates to 3.
		intFormat = NumberFormat.getNumberInstance();
		intFormat.setMaximumFractionDigits(0);
		initialize();
		loadValues();
		saveValues();
		applyConfig();
		setTableSelection(0, 0);
	}

	public JFileChooser getAddImageChooser() { return addImageChooser; }

	public JFileChooser getCreatePDFChooser() { return createPDFChooser; }

	public JFrame getFrame() { return frame; }

	public File getLastUsedOutputFile() { return lastUsedOutputFile; }

	public void setLastUsedOutputFile(File lastUsedOutputFile) { this.lastUsedOutputFile = lastUsedOutputFile; }
	
	/**
	 * 	Applies the current configuration to the grid and the labels
	 */
	public void applyConfig() {
		Config config = Config.getInstance();
		// Rebuilding only when the grid dimensions differ keeps the current template, its cells
		// and the selection when just the size or shape changes.
		if (template == null ||
				template.getRowCount() != config.getTemplateRows() ||
				template.getColumnCount() != config.getTemplateColumns()) {
			Template oldTemplate = template;
			template = new Template(config.getTemplateRows(), config.getTemplateColumns());
			// The selection listener ignores adjusting events, so it reacts only once, after the
			// new model and row height are in place.
			table.getSelectionModel().setValueIsAdjusting(true);
			table.setModel(template);
			// Example: a table height of 281 and 6 rows give rows 46 pixels high.
			table.setRowHeight(table.getHeight() / template.getRowCount());
			table.getSelectionModel().setValueIsAdjusting(false);
			Rectangle rect = table.getCellRect(0, 0, false);
			// longSide gets the smaller of the cell's height and width, and shortSide scales it by
			// the image area's width over its height. Example: a 46x70 cell and a 4x7 mm area give
			// 46 and 4*46/7 = 26.
			int longSide = rect.height < rect.width ? rect.height : rect.width;
			int shortSide = (int)(config.getImageAreaWidthMM() * longSide / config.getImageAreaHeightMM());
			template.setCellImageSize(longSide, shortSide);

			int h = lblPreview.getHeight();
			int w = lblPreview.getWidth();
			// Same rule for the preview: a 182x131 label and a 4x7 mm area give 131 and
			// (int)(4*131/7) = 74.
			previewLongSide = h < w ? h : w;
			previewShortSide = (int)(config.getImageAreaWidthMM() * previewLongSide / config.getImageAreaHeightMM());

			// The replaced template, which is null on the first call, is passed to the new
			// template's copyFrom.
			template.copyFrom(oldTemplate);
		}
		NumberFormat ff = NumberFormat.getNumberInstance();
		ff.setMaximumFractionDigits(2);
		ff.setMinimumFractionDigits(0);
		StringBuffer summary = new StringBuffer();
		summary.append(ff.format(config.getImageAreaWidthMM()))
			.append("x").append(ff.format(config.getImageAreaHeightMM()))
			.append(" mm");
		// Builds text such as "4x7 mm, circle shape", or "rectangular shape" when no mask is set.
		if (config.getImageAreaMask() != null) {
			summary.append(", " + config.getImageAreaMask() + " shape");
		} else {
			summary.append(", rectangular shape");
		}
		// A null mask stands for a rectangle; capitalising the first letter turns "circle" into
		// "Circle" so it matches a SHAPES entry.
		String mask = config.getImageAreaMask()==null?"rectangle":config.getImageAreaMask();
		comboShape.setSelectedItem(mask.toUpperCase().charAt(0)+mask.substring(1, mask.length()));
		lblConfigSummary.setText(summary.toString());
		StringBuffer pageSummary = new StringBuffer();
		pageSummary.append(config.getTemplateRows()).append(" rows, ");
		pageSummary.append(config.getTemplateColumns()).append(" columns, on ");
		pageSummary.append(ff.format(config.getTemplateWidthInches())).append("x");
		// A template height of 5.5 inches is displayed as 6; readAndValidate maps 6 back to 5.5
		// when it computes size limits.
		float f = config.getTemplateHeightInches();
		if (f == 5.5f) f = 6f;
		pageSummary.append(ff.format(f)).append(" in. page");
		lblGridSize.setText(pageSummary.toString());
		showValues();
	}

	/**
	 * 	Set current cell selection
	 * @param row
	 * @param column
	 */
	private void setTableSelection(int row, int column) {
		// Rows and columns have separate selection models. The row change is made while adjusting,
		// so the table's row listener reports it only once adjusting is cleared, after the column
		// is also set.
		table.getSelectionModel().setValueIsAdjusting(true);
		table.getSelectionModel().setSelectionInterval(row, row);
		table.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
		table.getSelectionModel().setValueIsAdjusting(false);
	}
	
	/**
	 * 	Return selection count
	 * @return
	 */
	private int getSelectionCount(){
		// Rows and columns are selected independently, so the count is their product: 2 selected
		// rows and 3 selected columns give 6.
		int[] col = table.getSelectedColumns();
		int[] row = table.getSelectedRows();
		int number = col.length * row.length;
		return number;
	}

	/**
	 * 	Initialize widgets
	 */
	private void initialize() {
		initJFrame(600, 469);
		initPopupMenu();
		initImageGridTable();
		initImagePreview();
		initGridSizeLabel();
		
		// The right-hand control column starts at x 405 and is 180 wide. The two remove buttons
		// split it into halves of 85 with a 10 pixel gap, at x 405 and 500.
		int rightButtonX = 405;
		int rightButtonWidth = 180;
		initAddImageButton(rightButtonX, 164, rightButtonWidth);
		initTextOnlyButton(rightButtonX, 199, rightButtonWidth);
		initRemoveImageButton(rightButtonX, 298, rightButtonWidth / 2 - 5);
		initRemoveAllImagesButton(rightButtonX + rightButtonWidth / 2 + 5, 298, rightButtonWidth / 2 - 5);
		// The two page-size buttons are 80 wide and sit under the grid.
		initSize8Button(15,350, rightButtonWidth-100);
		initSize4Button(100,350, rightButtonWidth-100);
		initComboShape(rightButtonX, 252, rightButtonWidth);		
		initInputs(rightButtonX,230);
		initCreatePDFButton(rightButtonX, 328, rightButtonWidth, 48);
		initConfigSummary(325);
		initHorizontalLine(382,580);
		initCopyright(15,390);
		int buttonY = 395; 
		// The upgrade button is added only when the configuration reports isTx.
		if (Config.getInstance().isTx()) {
			initUpgradeButton(215, buttonY);
		}
		initAboutButton(352, buttonY);
		initHelpButton(435, buttonY);
		initCloseButton(515, buttonY);
	}

	/**
	 * Initialize Popup Menu
	 */
	private void initPopupMenu(){
		// Menu shown by the table's right-click handler; each item works on the table's selected
		// cell.
		itemMenu = new JPopupMenu();
		JMenuItem itmCopy = new JMenuItem("Copy");
		JMenuItem itmPaste = new JMenuItem("Paste");
		JMenuItem itmCopyToAll = new JMenuItem("Copy to all cells");
		JMenuItem itmCopyToEmpty = new JMenuItem("Copy to empty cells");
		JMenuItem itmGreyscale = new JMenuItem("Greyscale");
		JMenuItem itmSepia = new JMenuItem("Antique");
		
		// Copy only records the position; Paste reads that cell's entry when it runs, so the
		// source's current content is what gets pasted.
		itmCopy.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				copyIndex = new Point(table.getSelectedColumn(), table.getSelectedRow());
			}
			
		});
		itmPaste.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (copyIndex != null) {
					int column = copyIndex.x;
					int row = copyIndex.y;
					TemplateElement el = template.getEntry(row, column);
					// Nothing is pasted unless the source cell has a thumbnail. Its file,
					// thumbnail, crop region, size and shape are then set on the selected cell.
					if (el != null && el.cellImage != null) {
						template.setCroppedImage(table.getSelectedRow(), table.getSelectedColumn(), 
							el.imageFile, el.cellImage, el.cropRegion, el.sizeH, el.sizeW, el.shape);
						table.updateUI();
					}
				}
			}
		});
		// Fills every cell except the source with the source's content; nothing happens when the
		// source has no thumbnail.
		itmCopyToAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int column= table.getSelectedColumn();
				int row= table.getSelectedRow();
				TemplateElement el = template.getEntry(row, column);
				if (el != null && el.cellImage != null) {
					for(int r = 0; r< template.getRowCount();r++){
						for(int c = 0; c< template.getColumnCount();c++){
							if(r != row || c != column)
							template.setCroppedImage(r,c,el.imageFile, el.cellImage, el.cropRegion, el.sizeH, el.sizeW, el.shape);
						}
						// The table is repainted once after each row is filled.
						table.updateUI();
					}
				}
			}
		});
		// Only cells without an entry or without an image file are filled; cells that already hold
		// an image keep it.
		itmCopyToEmpty.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int column= table.getSelectedColumn();
				int row= table.getSelectedRow();
				TemplateElement el = template.getEntry(row, column);
				if (el != null && el.cellImage != null) {
					for(int r = 0; r< template.getRowCount();r++){
						for(int c = 0; c< template.getColumnCount();c++){
							TemplateElement el2 = template.getEntry(r, c);
							if(el2 == null || el2.imageFile == null)
								template.setCroppedImage(r,c,el.imageFile, el.cellImage, el.cropRegion, el.sizeH, el.sizeW, el.shape);
						}
					}
					table.updateUI();
				}
			}
		});
		// Reads the cell's image file again, draws it into an 8-bit grey image and writes that as
		// JPEG to a new temporary file. The cell is then pointed at the temporary file with no
		// thumbnail, keeping its crop region, size and shape. I/O errors are only printed.
		itmGreyscale.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					int column= table.getSelectedColumn();
					int row= table.getSelectedRow();
					TemplateElement el = template.getEntry(row, column);
					if (el != null && el.imageFile != null) {
						File f = File.createTempFile("imagesizerText", "jpg");
						Image colorImage = ImageIO.read(new File(el.imageFile));
						BufferedImage image =new BufferedImage(
						colorImage.getWidth(null), colorImage.getHeight(null), 
							BufferedImage.TYPE_BYTE_GRAY
						); 
						Graphics g = image.getGraphics();
						g.drawImage(colorImage, 0, 0, null);
						g.dispose();
						//write the image to the file
						ImageIO.write(image, "jpg", f);
						template.setCroppedImage(row, column,f.toString(), null, el.cropRegion, el.sizeH, el.sizeW, el.shape);
						table.updateUI();
					}
				}catch(IOException e1){
					e1.printStackTrace();
				}
			}});
		// Same flow as Greyscale, but the image is passed through SepiaFilter and drawn into an
		// RGB image before being written as JPEG.
		itmSepia.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					int column= table.getSelectedColumn();
					int row= table.getSelectedRow();
					TemplateElement el = template.getEntry(row, column);
					if (el != null && el.imageFile != null) {
						File f = File.createTempFile("imagesizerText", "jpg");
						ImageIcon iic = new ImageIcon(el.imageFile); 
						Image img = iic.getImage();
						ImageFilter filter = new SepiaFilter();
						img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(), filter)); 
						// ImageIcon.setImage waits for the filtered image to load, so the width
						// and height read below are the real pixel sizes.
						iic.setImage(img);
						BufferedImage image =new BufferedImage(
								img.getWidth(null), img.getHeight(null), 
						BufferedImage.TYPE_INT_RGB); 
						Graphics g = image.getGraphics();
						g.drawImage(img, 0, 0, null);
						g.dispose();
						//write the image to the file
						ImageIO.write(image, "jpg", f);
						template.setCroppedImage(row, column,f.toString(), null, el.cropRegion, el.sizeH, el.sizeW, el.shape);
						table.updateUI();
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
				
			}});
		itemMenu.add(itmCopy);
		itemMenu.add(itmPaste);
		itemMenu.add(itmCopyToAll);
		itemMenu.add(itmCopyToEmpty);
		itemMenu.addSeparator();
		itemMenu.add(itmGreyscale);
		itemMenu.add(itmSepia);
	}
	
	/**
	 * Initalize Combo Shape
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initComboShape(int x, int y, int width) {
		// The label takes the first 85 pixels of the row and the combo the rest.
		lblSelectShape = new JLabel("Select Shape:");
		lblSelectShape.setBounds(x, y, width, 20);
		lblSelectShape.setVisible(true);
		comboShape = new JComboBox<String>(SHAPES);
		comboShape.setEditable(false);
		comboShape.setVisible(true);
		comboShape.setBounds(x+85, y, width-85, 20);
		// Each selection maps the index to a mask and updates the selected cell, the Config mask,
		// and, when shapeChange is set, every other selected cell. It then refreshes, saves and
		// validates the values.
		comboShape.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent actionEvent) {
				Config cfg = Config.getInstance();
				String choice = null;
				switch(comboShape.getSelectedIndex()){
					// For square and circle the width field is disabled and takes the height text,
					// so both sides stay equal.
					case 0 : choice = "square"; equalateral = true; txtCharmWidth.setEnabled(false); equalHeightWidth();break;
					case 1 : equalateral = false; choice = null;  txtCharmWidth.setEnabled(true);equalHeightWidth();break;
					case 2 : equalateral = true;  choice ="circle";txtCharmWidth.setEnabled(false);equalHeightWidth();break;
					case 3 : equalateral = false; choice ="oval";txtCharmWidth.setEnabled(true);equalHeightWidth();break;
				}
				// For equal-sided shapes the in-memory height takes the in-memory width before the
				// selected cell is updated.
				if(equalateral)
					fCharmHeight = fCharmWidth;
				setSizeShape(fCharmHeight, fCharmWidth, choice);
				cfg.setImageAreaMask(choice);
				// Skipped on the first combo event after setCurrentCell, which clears shapeChange
				// before it selects a combo item.
				if(shapeChange)
					applyShapes();
				// valuesChanged re-reads and validates the fields after they are redisplayed, so
				// an out-of-range size shows the error dialog here.
				applyConfig();
				showValues();
				saveValues();
				valuesChanged();
				shapeChange = true;				
			}
		});
		frame.getContentPane().add(comboShape);
		frame.getContentPane().add(lblSelectShape);
	}
	
	/**
	 * Initialize Horizontal line
	 * @param y
	 * @param len
	 */
	private void initHorizontalLine(int y, int len) {
		JSeparator separator = new JSeparator();
		separator.setBounds(10, y, len, 7);
		frame.getContentPane().add(separator);
	}
	
	/**
	 * Initialize About Button
	 * @param x
	 * @param y
	 */
	private void initAboutButton(int x, int y) {
		JButton btnAbout = new JButton();
		// setAction replaces the button text with the action's name, so setText is called
		// afterwards to set the label shown; the other buttons follow the same order.
		btnAbout.setAction(actAbout);
		btnAbout.setBounds(x, y, 75, 25);
		btnAbout.setText("About");
		frame.getContentPane().add(btnAbout);
	}
	
	/**
	 * Initialize Upgrade Button
	 * @param x
	 * @param y
	 */
	private void initUpgradeButton(int x, int y) {
		// The button's text is cleared and two labels are stacked inside it instead; its
		// FlowLayout places them in the order they are added.
		JButton btnUpgrade = new JButton();
		btnUpgrade.setAction(actUpgrade);
		// Drawn 7 pixels higher and 40 pixels tall, so it stands taller than the 25-pixel buttons
		// on the same row.
		btnUpgrade.setBounds(x, y - 7, 130, 40);
		btnUpgrade.setText("");

		btnUpgrade.setBorder(BorderFactory.createEtchedBorder(Color.BLACK, Color.LIGHT_GRAY));

		FlowLayout lay = new FlowLayout();
		lay.setHgap(1);
		lay.setVgap(1);
		btnUpgrade.setLayout(lay);
		JLabel lblUpgrade1 = new JLabel();
		lblUpgrade1.setFont(new java.awt.Font("Sans", Font.BOLD, 12));
		lblUpgrade1.setHorizontalAlignment(SwingConstants.CENTER);
		lblUpgrade1.setVerticalTextPosition(SwingConstants.TOP);
		lblUpgrade1.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblUpgrade1.setText("Upgrade");
		btnUpgrade.add(lblUpgrade1, BorderLayout.NORTH);

		JLabel lblUpgrade2 = new JLabel();
		lblUpgrade2.setFont(new java.awt.Font("Sans", Font.BOLD, 11));
		lblUpgrade2.setHorizontalAlignment(SwingConstants.CENTER);
		lblUpgrade2.setVerticalTextPosition(SwingConstants.TOP);
		lblUpgrade2.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblUpgrade2.setText("To Full Version");
		btnUpgrade.add(lblUpgrade2, BorderLayout.SOUTH);

		frame.getContentPane().add(btnUpgrade);
	}
	
	/**
	 * Initalize Help Button
	 * @param x
	 * @param y
	 */
	private void initHelpButton(int x, int y) {
		JButton btnHelp = new JButton();
		btnHelp.setAction(actHelp);
		btnHelp.setBounds(x, y, 75, 25);
		btnHelp.setText("Help");
		frame.getContentPane().add(btnHelp);
	}
	
	/**
	 * Initalize Copyright
	 * @param x
	 * @param y
	 */
	private void initCopyright(int x, int y) {
		JLabel lblCopyright= new JLabel();
		lblCopyright.setHorizontalAlignment(SwingConstants.LEFT);
		lblCopyright.setHorizontalTextPosition(SwingConstants.LEFT);
		lblCopyright.setAlignmentY(Component.TOP_ALIGNMENT);
		lblCopyright.setSize(256,37);
		lblCopyright.setLocation(x, y);
		frame.getContentPane().add(lblCopyright);
		lblCopyright.setFont(new java.awt.Font("Sans", Font.PLAIN, 9));
		// The HTML text makes the label break into two lines at the br tag.
		lblCopyright.setText("<html>(C) Copyright 2011 Example Software Co. <br>Click \"About\" for more information.");
	}
	
	/**
	 * Initalize Configuration summary
	 * @param y
	 */
	private void initConfigSummary(int y) {
		// Header on the left; the blue, right-aligned summary beside it is filled by applyConfig.
		JLabel lblConfigHeader = new JLabel();
		lblConfigHeader.setBounds(16, y, 100, 25);
		lblConfigHeader.setHorizontalAlignment(SwingConstants.LEFT);
		lblConfigHeader.setHorizontalTextPosition(SwingConstants.LEFT);
		lblConfigHeader.setVerticalAlignment(SwingConstants.TOP);
		lblConfigHeader.setText("Paper Size:");
		frame.getContentPane().add(lblConfigHeader);

		lblConfigSummary = new JLabel();
		lblConfigSummary.setBounds(160, y, 234, 25);
		lblConfigSummary.setFont(new java.awt.Font("Sans", Font.PLAIN, 11));
		lblConfigSummary.setForeground(Color.BLUE);
		lblConfigSummary.setHorizontalAlignment(SwingConstants.RIGHT);
		lblConfigSummary.setHorizontalTextPosition(SwingConstants.RIGHT);
		lblConfigSummary.setVerticalAlignment(SwingConstants.TOP);
		frame.getContentPane().add(lblConfigSummary);
	}

	/**
	 * 	Initalize "Close" button
	 * @param x
	 * @param y
	 */
	private void initCloseButton(int x, int y) {
		// The Close button runs the quit action.
		JButton button = new JButton();
		button.setSize(75, 25);
		button.setLocation(x, y);
		frame.getContentPane().add(button);
		button.setAction(actQuit);
		button.setText("Close");
	}

	/**
	 * Initalize "Add Image" button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initAddImageButton(int x, int y, int width) {
		// Small margins let the long caption fit inside the 180-pixel button.
		btnAddImage = new JButton();
		btnAddImage.setMargin(new Insets(1, 1, 1, 1));
		btnAddImage.setAction(actAddImages);
		btnAddImage.setFont(new java.awt.Font("Sans", Font.BOLD, 11));
		btnAddImage.setBounds(x, y, width, 30);
		btnAddImage.setText("Add and Crop Image + Text");
		btnAddImage.setEnabled(true);
		frame.getContentPane().add(btnAddImage);
	}

	/**
	 * Initalize "Add Text" Button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initTextOnlyButton(int x, int y, int width) {
		btnAddTextOnly = new JButton();
		btnAddTextOnly.setAction(actTextOnly);
		btnAddTextOnly.setFont(new java.awt.Font("Sans", Font.BOLD, 11));
		btnAddTextOnly.setBounds(x, y, width, 25);
		btnAddTextOnly.setText("Color + Text Only");
		btnAddTextOnly.setEnabled(true);
		frame.getContentPane().add(btnAddTextOnly);
	}

	/**
	 * Initialize "Create PDF" button
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void initCreatePDFButton(int x, int y, int width, int height) {
		// Like the upgrade button, this one shows two stacked labels instead of its own text.
		btnCreatePDF = new JButton();
		btnCreatePDF.setAction(actPDF);
		btnCreatePDF.setBounds(x, y, width, height);
		btnCreatePDF.setText("");
		frame.getContentPane().add(btnCreatePDF);
		btnCreatePDF.setEnabled(true);
		FlowLayout lay = new FlowLayout();
		lay.setHgap(1);
		lay.setVgap(1);
		btnCreatePDF.setLayout(lay);
		JLabel lblCreatePDF1= new JLabel();
		lblCreatePDF1.setFont(new java.awt.Font("Sans", Font.BOLD, 14));
		lblCreatePDF1.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreatePDF1.setVerticalTextPosition(SwingConstants.TOP);
		lblCreatePDF1.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblCreatePDF1.setText("Finish");
		btnCreatePDF.add(lblCreatePDF1,BorderLayout.NORTH);
		JLabel lblCreatePDF2= new JLabel();
		lblCreatePDF2.setFont(new java.awt.Font("Sans", Font.BOLD, 11));
		lblCreatePDF2.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreatePDF2.setVerticalTextPosition(SwingConstants.TOP);
		lblCreatePDF2.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblCreatePDF2.setText("Create File for Printing");
		btnCreatePDF.add(lblCreatePDF2,BorderLayout.SOUTH);		
	}

	/**
	 * Initialize "Remove Image" Button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initRemoveImageButton(int x, int y, int width) {
		// Starts disabled; setCurrentCell enables it only when the chosen cell holds an image
		// file.
		btnRemoveImage = new JButton();
		btnRemoveImage.setFont(new java.awt.Font("Sans", Font.BOLD, 10));
		btnRemoveImage.setAction(actRemoveImage);
		btnRemoveImage.setBounds(x, y, width, 25);
		frame.getContentPane().add(btnRemoveImage);
		btnRemoveImage.setText("Remove");
		btnRemoveImage.setEnabled(false);
	}

	/**
	 * 	Initialize "Remove All Images" button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initRemoveAllImagesButton(int x, int y, int width) {
		btnRemoveAllImages = new JButton();
		btnRemoveAllImages.setFont(new java.awt.Font("Sans", Font.BOLD, 10));
		btnRemoveAllImages.setAction(actRemoveAll);
		btnRemoveAllImages.setBounds(x, y, width, 25);
		frame.getContentPane().add(btnRemoveAllImages);
		btnRemoveAllImages.setText("Remove All");
		btnRemoveAllImages.setEnabled(true);
	}

	/**
	 *  Initialize "8 x 11 Size" button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initSize8Button(int x, int y, int width) {
		// The 8 X 11 and 4 X 6 buttons run size actions that receive this window.
		btnSize8 = new JButton();
		btnSize8.setFont(new java.awt.Font("Sans", Font.BOLD, 10));
		btnSize8.setAction(actSize8);
		btnSize8.setBounds(x, y, width, 25);
		frame.getContentPane().add(btnSize8);
		btnSize8.setText("8 X 11");
		btnSize8.setEnabled(true);
	}

	/**
	 * 	Initialize "4 x 6 Size" button
	 * @param x
	 * @param y
	 * @param width
	 */
	private void initSize4Button(int x, int y, int width) {
		btnSize4 = new JButton();
		btnSize4.setFont(new java.awt.Font("Sans", Font.BOLD, 10));
		btnSize4.setAction(actSize4);
		btnSize4.setBounds(x, y, width, 25);
		frame.getContentPane().add(btnSize4);
		btnSize4.setText("4 X 6");
		btnSize4.setEnabled(true);
	}

	/**
	 * Initialize grid size
	 */
	private void initGridSizeLabel() {
		// Text is filled by applyConfig with the row and column counts and the page size.
		lblGridSize = new JLabel();
		lblGridSize.setBounds(160, 13, 234, 15);
		frame.getContentPane().add(lblGridSize);
		lblGridSize.setFont(new java.awt.Font("Sans", Font.PLAIN, 11));
		lblGridSize.setForeground(Color.BLUE);
		lblGridSize.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGridSize.setText("");

	}

	/**
	 * Key listener that revalidates the values after an input field is edited
	 */
	class TxtKeyListener implements KeyListener{
		/**
		 * The field whose text decides whether a key release triggers validation.
		 */
		JTextField toValidate;
		TxtKeyListener(JTextField field){
			toValidate = field;
		}
		public void keyPressed(KeyEvent e) {
			
		}

		/**
		 * Validates after each key release unless the field is empty or the key is '.', ',',
		 * Enter, Left or Right, so a half-typed number such as "7." is not checked yet. It sets
		 * sizeChange so the save spreads the size to all selected cells, and mirrors height into
		 * width first for equal-sided shapes.
		 */
		public void keyReleased(KeyEvent e) {
			if(!toValidate.getText().equals("") && e.getKeyChar()!='.' && e.getKeyChar()!=','
				&& e.getKeyCode()!=(KeyEvent.VK_ENTER)
				&& e.getKeyCode()!=(KeyEvent.VK_LEFT)
				&& e.getKeyCode()!=(KeyEvent.VK_RIGHT)){
				sizeChange = true; 
				equalHeightWidth();
				valuesChanged();
			}
		}

		public void keyTyped(KeyEvent e) {
			
		}
		
	}

	/**
	 * Initialize input fields
	 * @param y
	 * @param x
	 */
	private void initInputs(int x, int y) {
		// The size fields sit on row y and the row and column counts 47 pixels below; their
		// starting texts are replaced by showValues during construction.
		lblRows = new JLabel();
		lblRows.setSize(67, 17);
		lblRows.setLocation(x, y+47);
		frame.getContentPane().add(lblRows);		
		lblRows.setText("Rows:");

		txtCharmsDown = new JTextField();
		txtCharmsDown.setSize(30, 18);
		txtCharmsDown.setLocation(x+50, y+47);
		txtCharmsDown.setPreferredSize(new Dimension(30, 18));
		txtCharmsDown.setName("Photos per page (down)");
		txtCharmsDown.setHorizontalAlignment(SwingConstants.TRAILING);
		txtCharmsDown.setText("6");
		frame.getContentPane().add(txtCharmsDown);
		// Selecting all text on focus lets the next keystroke replace the whole value.
		txtCharmsDown.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				txtCharmsDown.selectAll();
					}
			public void focusLost(FocusEvent arg0) {
				}});
		KeyListener keyListener = new TxtKeyListener(txtCharmsDown);
		txtCharmsDown.addKeyListener(keyListener);

		lblColumns = new JLabel();
		lblColumns.setSize(67, 17);
		lblColumns.setLocation(x+90, y+47);
		lblColumns.setLayout(null);
		lblColumns.setText("Columns:");
		frame.getContentPane().add(lblColumns);

		txtCharmsAcross = new JTextField();
		txtCharmsAcross.setSize(30, 18);
		txtCharmsAcross.setLocation(x+150, y+47);
		txtCharmsAcross.setPreferredSize(new Dimension(30, 18));
		txtCharmsAcross.setName("Photos per page (across)");
		txtCharmsAcross.setHorizontalAlignment(SwingConstants.TRAILING);
		txtCharmsAcross.setText("5");
		frame.getContentPane().add(txtCharmsAcross);
		txtCharmsAcross.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				txtCharmsAcross.selectAll();
			}
			public void focusLost(FocusEvent arg0){}});
		keyListener = new TxtKeyListener(txtCharmsAcross);
		txtCharmsAcross.addKeyListener(keyListener);

		lblCharmHeight = new JLabel();
		lblCharmHeight.setSize(74, 15);
		lblCharmHeight.setLocation(x, y);
		frame.getContentPane().add(lblCharmHeight);
		lblCharmHeight.setAlignmentX(Component.RIGHT_ALIGNMENT);
		lblCharmHeight.setText("Size(mm) H:");

		txtCharmHeight = new JTextField();
		txtCharmHeight.setBounds(x+76, y, 35, 18);
		frame.getContentPane().add(txtCharmHeight);
		txtCharmHeight.setName("Photo height");
		txtCharmHeight.setHorizontalAlignment(SwingConstants.TRAILING);
		txtCharmHeight.setText("7");
		txtCharmHeight.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				txtCharmHeight.selectAll();
			}
			public void focusLost(FocusEvent arg0){				
			}
		});
		keyListener = new TxtKeyListener(txtCharmHeight);
		txtCharmHeight.addKeyListener(keyListener);

		lblCharmWidth = new JLabel();
		lblCharmWidth.setBounds(x+123, y, 74, 15);
		lblCharmWidth.setLayout(null);
		lblCharmWidth.setAlignmentX(Component.RIGHT_ALIGNMENT);
		frame.getContentPane().add(lblCharmWidth);
		lblCharmWidth.setText("W:");

		txtCharmWidth = new JTextField();
		txtCharmWidth.setBounds(x+145, y, 35, 18);
		frame.getContentPane().add(txtCharmWidth);
		txtCharmWidth.setName("Photo width");
		txtCharmWidth.setHorizontalAlignment(SwingConstants.TRAILING);
		txtCharmWidth.setText("4");
		txtCharmWidth.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				txtCharmWidth.selectAll();
			}
			public void focusLost(FocusEvent arg0){}});
		keyListener = new TxtKeyListener(txtCharmWidth);
		txtCharmWidth.addKeyListener(keyListener);
	}

	/**
	 * Initialize Image Preview
	 */
	private void initImagePreview() {
		// Its 182x131 bounds are the size applyConfig uses to work out the preview bounds.
		lblPreview = new JLabel();
		lblPreview.setHorizontalTextPosition(SwingConstants.CENTER);
		lblPreview.setHorizontalAlignment(SwingConstants.CENTER);
		lblPreview.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblPreview.setDoubleBuffered(true);
		lblPreview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		lblPreview.setBounds(403, 29, 182, 131);
		frame.getContentPane().add(lblPreview);

		JLabel lblImagePreview= new JLabel();
		lblImagePreview.setName("lblImagePreview");
		lblImagePreview.setBounds(407, 13, 131, 15);
		lblImagePreview.setLayout(null);
		lblImagePreview.setText("Image Preview:");
		frame.getContentPane().add(lblImagePreview);

		lblPreviewName = new JLabel();
		lblPreviewName.setAutoscrolls(true);
		lblPreviewName.setHorizontalTextPosition(SwingConstants.LEADING);
		lblPreviewName.setHorizontalAlignment(SwingConstants.CENTER);
		lblPreviewName.setFont(new java.awt.Font("Sans", Font.PLAIN, 9));
		lblPreviewName.setBounds(390, 160, 130, 15);
	}

	/**
	 * Initialize Image Table
	 */
	private void initImageGridTable() {
		// Individual cells can be selected; the table's bounds are fixed, and applyConfig derives
		// the row height from them.
		table = new JTable();
		table.setIntercellSpacing(new Dimension(5, 5));
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		table.setCellSelectionEnabled(true);
		table.setDoubleBuffered(true);
		table.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		table.setAutoscrolls(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setAutoCreateColumnsFromModel(true);
		table.setBounds(15, 30, 379, 281);
		table.setGridColor(Color.LIGHT_GRAY);
		// Adjusting events are skipped, so a batched change from setTableSelection loads the
		// preview once.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				setCurrentCell(table.getSelectedRow(), table.getSelectedColumn(),null, null);
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
            public void mousePressed(MouseEvent e) {
                // A right click first selects the cell under the pointer so the popup items act on
                // that cell.
                if (e.getButton() == MouseEvent.BUTTON3) {
                	setTableSelection(table.rowAtPoint(e.getPoint()),table.columnAtPoint(e.getPoint()));
    				itemMenu.show(e.getComponent (), e.getPoint().x, e.getPoint().y);
                }
              }
		});
		// A change of column alone, within the same row, is reported only through the column
		// model, so it needs its own listener.
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnSelectionChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				setCurrentCell(table.getSelectedRow(), table.getSelectedColumn(),null,null);
			}
			public void columnMarginChanged(ChangeEvent e) {
			}

			public void columnAdded(TableColumnModelEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}
		});
		frame.getContentPane().add(table);

		lblCurrentTemplate= new JLabel();
		lblCurrentTemplate.setBounds(16, 13, 170, 15);
		lblCurrentTemplate.setText("Images To Print:");
		frame.getContentPane().add(lblCurrentTemplate);
	}

	/**
	 * Initialize JFrame
	 * @param width
	 * @param height
	 */
	private void initJFrame(int width, int height) {
		// The content pane has no layout manager, so every widget is placed by its explicit pixel
		// bounds; the frame is therefore not resizable, and closing it exits the program.
		frame = new JFrame();
		frame.setResizable(false);
		frame.setTitle(title);
		frame.getContentPane().setLayout(null);
		frame.setBounds(100, 100, width, height);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The icon is optional; it is set only when the resource exists and yields an image.
		URL url = ClassLoader.getSystemResource("resources/program_icon_large.png");
        if (url != null) {
			ImageIcon appIcon = new ImageIcon(url);
			Image img = appIcon.getImage();
			if (img != null) {
        		frame.setIconImage(img);
        	}
        }
	}
	
	/**
	 * Update current cell with a new image
	 * @param file image file
	 * @param thumbnail image thumb nail
	 * @param cropRegion the crop region specification
	 */
	public void setImage(File file, ImageIcon thumbnail, CropArea cropRegion, float height, float width, String shape) {
		// With no selection, the image goes into the top-left cell.
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		if (row < 0) row = 0;
		if (column < 0) column = 0;
		template.setCroppedImage(row, column, file.toString(), thumbnail, cropRegion, height, width, shape);
		// After filling, the first empty cell in row order is selected, and the selection listener
		// loads it. Only when no cell is empty is the filled cell shown directly, using the given
		// thumbnail.
		if (!findEmptyCell()) {
			setCurrentCell(row,column, thumbnail, shape);
		}
		table.updateUI();
	}
	
	/**
	 * add the files in files array to the template, starting at the selected cell
	 * @param files
	 * @param cropRegion
	 * @param thumbNail
	 * @param across 
	 * @param down 
	 */
	public void addImages(File[] files, CropArea cropRegion, ImageIcon thumbNail, float height, float width, String shape, int across, int down) {
		// The grid dimensions are written into the fields and validated before any file is placed,
		// which may rebuild the template. Every file gets the same thumbnail, crop region, size
		// and shape.
		txtCharmsAcross.setText(across+"");
		txtCharmsDown.setText(down+"");
		valuesChanged();
		for (int i = 0; i < files.length; i++) {
			setImage(files[i], thumbNail, cropRegion, height, width, shape);
			// Stops once no empty cell is left. Example: with one empty cell selected and three
			// files, the first fills it, findEmptyCell finds nothing, the current cell stays on
			// the filled one, and the loop ends with two files not placed.
			if(!isCurrentCellEmpty()) break;					
		}
	}

	/**
	 *  Remove image from current cell
	 */
	public void removeImage() {
		// Only a real selection is cleared. setCurrentCell then refreshes the preview and the
		// Remove button for that cell.
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		if(row >= 0 && column >= 0){
			template.setCroppedImage(row, column, null, null, null, null);
			setCurrentCell(row, column,null, null);
		}
		table.updateUI();
	}
	
	/**
	 * Update current cell size & shape
	 * @param height image height
	 * @param width image width
	 * @param shape image shape
	 */
	public void setSizeShape(float height, float width, String shape) {
		// The template changes only when a cell is selected. The preview is rebuilt later on the
		// event thread by invokeLater, from the image file scaled to the preview bounds.
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		if(row >= 0 && column >= 0)
		template.setSizeShape(row, column, height, width, shape);
		final TemplateElement el = template.getEntry(row, column);
		if (el != null && el.cellImage != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.updateUI();
					table.getComponentAt(row, row);
					ImageIcon icon = new ImageIcon(el.imageFile);
					icon.setImage(Template.getScaledImage(icon, el.portret,
							previewLongSide, previewShortSide, Image.SCALE_SMOOTH, el));
					lblPreview.setIcon(icon);
				}
			});
		}
	}
	
	/**
	 * 	Remove all images from the template
	 */
	public void removeAllImages() {
		// Cells without an entry are skipped; afterwards findEmptyCell selects the first cell it
		// finds without an image file.
		for (int i = 0; i < template.getRowCount(); i++) {
			for (int j = 0; j < template.getColumnCount(); j++) {
				if(template.getEntry(i, j) != null)
					template.setCroppedImage(i, j, null, null, null, null);
			}
		}
		table.updateUI();
		findEmptyCell();
	}

	/**
	 * Set current cell to row&column 
	 * and optionally with a pre cropped image
	 * @param row
	 * @param col
	 * @param existingImage
	 */
	public void setCurrentCell(final int row, final int col, ImageIcon existingImage, String shape) {
		// Records the cell for isCurrentCellEmpty, then either loads the cell's preview, sizes and
		// shape into the widgets or blanks the preview.
		currentRow = row;
		currentColumn = col;
		TemplateElement el = template.getEntry(row, col);
		if(el!=null && el.imageFile != null){
			ImageIcon icon = null;
			// A thumbnail passed by the caller is shown as it is; otherwise the image is reloaded
			// from its file and scaled to the preview bounds.
			if (existingImage != null) {
				icon = existingImage;
			} else {
				icon = new ImageIcon(el.imageFile);
				icon.setImage(Template.getScaledImage(icon, el.portret, previewLongSide, previewShortSide, Image.SCALE_SMOOTH, el));
			}
			lblPreview.setIcon(icon);
			String previewName = el.imageFile;
			if (previewName != null) {
				File f = new File(previewName);
				lblPreviewName.setText(f.getName());
			} else {
				lblPreviewName.setText(null);
			}
			btnRemoveImage.setEnabled(true);
			// Float.toString shows 7.0 as "7.0" here, whereas showValues would show "7".
			txtCharmHeight.setText(Float.toString(el.sizeH));
			txtCharmWidth.setText(Float.toString(el.sizeW));
			fCharmHeight = el.sizeH;
			fCharmWidth = el.sizeW;
			// Cleared before the combo item is set, so the combo action this may cause does not
			// reshape the other selected cells.
			shapeChange = false;
			if(el.shape == null)
			comboShape.setSelectedItem("Rectangle");
			else
			comboShape.setSelectedItem(el.shape.toUpperCase().charAt(0)+el.shape.substring(1, el.shape.length()));
		} else {
			lblPreview.setIcon(null);
			lblPreviewName.setText(null);
			btnRemoveImage.setEnabled(false);
		}
	}

	/**
	 *  check current cell is empty or not
	 * @return
	 */
	public boolean isCurrentCellEmpty() {
		// Reads the recorded current cell, not the table's live selection.
		TemplateElement el = template.getEntry(currentRow, currentColumn);
		return (el == null || el.imageFile == null);
	}

	
	/**
	 * Find next empty cell
	 * @return
	 */
	public boolean findEmptyCell() {
		// Scans in row order. Example: in a 2x2 grid where only (0,0) holds an image, (0,1) is
		// selected and true is returned.
		for (int r = 0; r < template.getRowCount(); r++) {
			for (int c = 0; c < template.getColumnCount(); c++) {
				TemplateElement el = template.getEntry(r, c);
				if (el == null || el.imageFile == null){
					setTableSelection(r,c);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creating Pdf file
	 * @param file
	 * @return false when the file could not be written, which the user is shown
	 */
	public boolean createPDFFile(String file) {
		// Any failure while writing is printed, shown to the user in an error dialog and reported
		// as false.
		try {
			PDFWriter writer = new PDFWriter(file);
			writer.write(template);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame, "The PDF file could not be created: " + e.getMessage(),
					"PDF file not created", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Set paper size
	 * @param height
	 * @param width
	 */
	public void setPaperSize(float height, float width){
		// Margins and grid counts are kept; saveValues stores the new page size and applyConfig
		// refreshes the summary labels.
		fPageHeight = height;
		fPageWidth = width;
		saveValues();
		applyConfig();
	}

	/**
	 * This function is called when any of the input values change
	 */
	public void valuesChanged() {	    	
		// Only when every field passes are the values saved and applied. Otherwise each message
		// goes into one error dialog, and the failed fields keep their previous in-memory values.
		ArrayList messages = new ArrayList();
		readAndValidate(messages);
		if (messages.isEmpty()) {
			saveValues();
			applyConfig();
			resultOK = true;
		} else {
			StringBuffer sb = new StringBuffer("Some values on this screen are not useable.\n" +
					"Please take a look at the messages listed below,\n" +
					"then click 'OK' to make the changes and try again.\n\n");
			for (Iterator it = messages.iterator(); it.hasNext(); ) {
				sb.append(it.next()).append('\n');
			}
			sb.append("\n\n");
			JOptionPane.showMessageDialog(frame, sb.toString(), "Values not useable", JOptionPane.ERROR_MESSAGE);
			resultOK = false;
		}
	}

	/**
	 * This function is called when any of the input values is checked
	 */
	public void checkValues() {
		// Checks the sizes stored in the filled cells instead of applying the fields; nothing is
		// saved either way.
		ArrayList messages = new ArrayList();
		readAndValidateAll(messages);
		if (messages.isEmpty()) {
			resultOK = true;
		} else {
			StringBuffer sb = new StringBuffer("Some values on this screen are not useable.\n" +
					"Please take a look at the messages listed below,\n" +
					"then click 'OK' to make the changes and try again.\n\n");
			for (Iterator it = messages.iterator(); it.hasNext(); ) {
				sb.append(it.next()).append('\n');
			}
			sb.append("\n\n");
			JOptionPane.showMessageDialog(frame, sb.toString(), "Values not useable", JOptionPane.ERROR_MESSAGE);
			resultOK = false;
		}
	}

	/** updates all fields on the screen according to the in-memory data
	 */
	private void showValues() {
		// Formats the in-memory values into the fields: whole numbers for the counts and up to two
		// decimals for the sizes.
		txtCharmsAcross.setText(intFormat.format(iCharmsAcross));
		txtCharmsDown.setText(intFormat.format(iCharmsDown));
		txtCharmHeight.setText(floatFormat.format(fCharmHeight));
		txtCharmWidth.setText(floatFormat.format(fCharmWidth));
	}

	/** loads all in-memory data fields from the configuration.
	 */
	private void loadValues() {
		// The image-area preset name in Config is cleared to an empty string on load.
		Config data = Config.getInstance();
		fMarginTop = data.getPageMarginTopInches();
		fMarginBottom = data.getPageMarginBottomInches();
		fMarginLeft = data.getPageMarginLeftInches();
		fMarginRight = data.getPageMarginRightInches();
		iCharmsAcross = data.getTemplateColumns();
		iCharmsDown = data.getTemplateRows();
		fPageHeight = data.getPageHeightInches();
		fPageWidth = data.getPageWidthInches();
		fCharmHeight = data.getImageAreaHeightMM();
		fCharmWidth = data.getImageAreaWidthMM();
		data.setImageAreaPresetName("");
	}

	/**
	 * Read and Validate charm
	 * @param messages
	 */
	private void readAndValidate(final List messages) {
		// A 6-inch page height is checked as 5.5 inches, the inverse of the display mapping in
		// applyConfig.
		float pageHeightToValidate;
		if (fPageHeight == 6f) {
			pageHeightToValidate = 5.5f;
		} else {
			pageHeightToValidate = fPageHeight;
		}
		// Counts are read first so the size limits below use the newly entered counts; each must
		// be between 1 and 200.
		iCharmsAcross = readAndValidateInt(txtCharmsAcross, 1, 200, iCharmsAcross, messages);
		iCharmsDown = readAndValidateInt(txtCharmsDown, 1, 200, iCharmsDown, messages);
		// 0.039370078 is inches per millimetre. Example: an 11-inch page with 0.5-inch top and
		// bottom margins and 6 rows gives 10 / (6 * 0.039370078) ≈ 42.33 mm as the largest height.
		float maxCharmHeight = (pageHeightToValidate - fMarginTop - fMarginBottom) / (iCharmsDown * 0.039370078f);
		float maxCharmWidth = (fPageWidth - fMarginLeft - fMarginRight) / (iCharmsAcross * 0.039370078f);
		// Sizes must be at least 0.1 mm; a field that fails leaves its old value in place and adds
		// a message.
		fCharmHeight = readAndValidateFloat(txtCharmHeight, 0.1f, maxCharmHeight, fCharmHeight, messages);
		fCharmWidth = readAndValidateFloat(txtCharmWidth, 0.1f, maxCharmWidth, fCharmWidth, messages);
	}

	/**
	 * Read and Validate all
	 * @param messages
	 * @return
	 */
	public boolean readAndValidateAll(final List messages) {
		float pageHeightToValidate;
		if (fPageHeight == 6f) {
			pageHeightToValidate = 5.5f;
		} else {
			pageHeightToValidate = fPageHeight;
		}
		iCharmsAcross = readAndValidateInt(txtCharmsAcross, 1, 200, iCharmsAcross, messages);
		iCharmsDown = readAndValidateInt(txtCharmsDown, 1, 200, iCharmsDown, messages);
		float maxCharmHeight = (pageHeightToValidate - fMarginTop - fMarginBottom) / (iCharmsDown * 0.039370078f);
		float maxCharmWidth = (fPageWidth - fMarginLeft - fMarginRight) / (iCharmsAcross * 0.039370078f);
		// Only cells with an image file are checked, in row order.
		for(int i = 0; i < template.getRowCount();i++){
			for(int j=0; j < template.getColumnCount();j++){
				TemplateElement el = template.getEntry(i, j);
				if(el != null && el.imageFile != null){
					// Width is checked only if height passes. The first failing cell is selected
					// and false is returned with one message, leaving later cells unchecked.
					if(!readAndValidateFloat(txtCharmHeight.getName(), el.sizeH, 0.1f, maxCharmHeight, fCharmHeight, messages) ||
							!readAndValidateFloat(txtCharmWidth.getName(), el.sizeW, 0.1f, maxCharmWidth, fCharmWidth, messages)){
						setTableSelection(i, j);
						return false;
					}
				}
				
			}
		}
		return true;
	}

	/**
	 * read and validate float 
	 * @param componentName
	 * @param number
	 * @param min
	 * @param max
	 * @param old
	 * @param messages
	 * @return
	 */
	private boolean readAndValidateFloat(final String componentName,
			final float number, final float min, final float max, final float old, final List messages) {
		try {
			// The value comes from an autoboxed float, so only the range check decides the result:
			// true when min <= value <= max.
			Number value = number;
			if (value == null) {
				messages.add(componentName + ": unable to read the value");
				return false;
			}
			float v = value.floatValue();
			if (v < min) {
				messages.add(componentName + ": must be at least " + min);
				return false; }
			else if (v > max) {
				messages.add(componentName + ": must be at most " + max);
				return false; }
			else
				return true;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			messages.add(componentName + ": " + msg);
			return false;
		}
	}
	/** attempts to read a floating point value from a text field.
	 * If successful, the field doesn't change and the value is returned.
	 * If not successful, the <CODE>old</CODE> value is returned and
	 * an error message is added to the <CODE>messages</CODE> list.
	 * @param comp a text component to validate
	 * @param min  minimum acceptable value
	 * @param max  maximum acceptable value
	 * @param old  old value to return in case we fail
	 * @param messages the list where error messages should be added
	 * @return the valid value entered in the text field, or <CODE>old</CODE>
	 * if it couldn't be successfully read
	 */
	private float readAndValidateFloat(final JTextComponent comp, final float min, final float max, final float old, final List messages) {
		try {
			String text = comp.getText();
			// NumberFormat.parse reads the leading number and ignores the rest, so "12mm" gives
			// 12. Text that does not start with a number, such as an empty field, throws a
			// ParseException, whose message is recorded.
			Number value = floatFormat.parse(text);
			if (value == null) {
				messages.add(comp.getName() + ": unable to read the value");
				return old;
			}
			float v = value.floatValue();
			if (v < min) {
				messages.add(comp.getName() + ": must be at least " + min);
				return old; }
			else if (v > max) {
				messages.add(comp.getName() + ": must be at most " + max);
				return old; }
			else
				return v;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			messages.add(comp.getName() + ": " + msg);
			return old;
		}
	}
	/** attempts to read an integer value from a text field.
	 * If successful, the field doesn't change and the value is returned.
	 * If not successful, the <CODE>old</CODE> value is returned and
	 * an error message is added to the <CODE>messages</CODE> list.
	 * @param comp a text component to validate
	 * @param min  minimum acceptable value
	 * @param max  maximum acceptable value
	 * @param old  old value to return in case we fail
	 * @param messages the list where error messages should be added
	 * @return the valid value entered in the text field, or <CODE>old</CODE>
	 * if it couldn't be successfully read
	 */
	private int readAndValidateInt(final JTextComponent comp, final int min, final int max, final int old, final List messages) {
		try {
			String text = comp.getText();
			Number value = intFormat.parse(text);
			if (value == null) {
				messages.add(comp.getName() + ": unable to read the value");
				return old;
			}
			// The parsed value is truncated, so "3.7" becomes 3 before the range check.
			int v = value.intValue();
			if (v < min) {
				messages.add(comp.getName() + ": must be at least " + min);
				return old; }
			else if (v > max) {
				messages.add(comp.getName() + ": must be at most " + max);
				return old; }
			else
				return v;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			messages.add(comp.getName() + ": " + msg);
			return old;
		}
	}
	
	/** Saves the in-memory data to the configuration.
	 */
	private void  saveValues() {
		Config cfg = Config.getInstance();
		cfg.setPageMarginTopInches(fMarginTop);
		cfg.setPageMarginBottomInches(fMarginBottom);
		cfg.setPageMarginLeftInches(fMarginLeft);
		cfg.setPageMarginRightInches(fMarginRight);
		// The page height and width are written both as template values and as page values.
		cfg.setTemplateHeightInches(fPageHeight);
		cfg.setTemplateWidthInches(fPageWidth);
		cfg.setImageAreaHeightMM(fCharmHeight);
		cfg.setImageAreaWidthMM(fCharmWidth);
		cfg.setTemplateColumns(iCharmsAcross);
		cfg.setTemplateRows(iCharmsDown);
		cfg.setPageHeightInches(fPageHeight);
		cfg.setPageWidthInches(fPageWidth);
		// Spreads the typed size over the selected block, which runs from the first selected
		// column and row for as many columns and rows as are selected. Example: columns {1,2,3}
		// and rows {0,1} cover columns 1 to 3 in rows 0 and 1; only cells with an image are
		// changed.
		if(sizeChange){
			if(getSelectionCount()>1){
				for(int i = table.getSelectedColumns()[0]; i < table.getSelectedColumns().length+table.getSelectedColumns()[0]; i++){
					for(int j=table.getSelectedRows()[0]; j< table.getSelectedRows().length+table.getSelectedRows()[0]; j++){
						TemplateElement elm = template.getEntry(j, i);
						if(elm != null && elm.imageFile != null){
							// Square and circle cells get the height for both sides.
							if(elm.shape == "square" || elm.shape == "circle")								
								template.setSizeShape(j,i,fCharmHeight,fCharmHeight,elm.shape);
							else
								template.setSizeShape(j,i,fCharmHeight,fCharmWidth,elm.shape);
						}
					}
				}
			}
			// Refreshes the grid and labels after the sizes change.
			applyConfig();
		}
		// Cleared after every save, so only the next key edit spreads sizes again.
		sizeChange = false;
	}

	/**
	 * 	Apply selected shape
	 */
	private void applyShapes(){
		// Runs only for multi-cell selections. It walks the same block as saveValues and gives
		// each filled cell the combo's shape, keeping that cell's own size.
		int[] arrCol = table.getSelectedColumns();
		int[] arrRow = table.getSelectedRows();
		if(getSelectionCount()>1){
			for(int i = arrCol[0]; i < arrCol.length+arrCol[0]; i++){
				for(int j=arrRow[0]; j< arrRow.length+arrRow[0]; j++){
					TemplateElement el = template.getEntry(j, i);
					if(el != null && el.imageFile != null){
						String choice = null;
						switch(comboShape.getSelectedIndex()){
							case 0 : choice = "square"; equalateral = true; txtCharmWidth.setEnabled(false); equalHeightWidth();break;
							case 1 : equalateral = false; choice = null;  txtCharmWidth.setEnabled(true);equalHeightWidth();break;
							case 2 : equalateral = true;  choice ="circle";txtCharmWidth.setEnabled(false);equalHeightWidth();break;
							case 3 : equalateral = false; choice ="oval";txtCharmWidth.setEnabled(true);equalHeightWidth();break;
						}
						// For equal-sided shapes the cell's height is set to its width before the
						// shape is stored.
						if(equalateral)
							el.sizeH = el.sizeW;
						template.setSizeShape(j, i, el.sizeH, el.sizeW, choice);
					}
				}
			}
		}		
	}
		
	/**
	 * Validates and saves like valuesChanged, but does not call applyConfig.
	 */
	@SuppressWarnings("serial")
	private class OKAction extends AbstractAction {
		OKAction() {
			super("Save changes and close the dialog", null);
		}
		public void actionPerformed(ActionEvent e) {
			ArrayList messages = new ArrayList();
			readAndValidate(messages);
			if (messages.isEmpty()) {
				saveValues();
				resultOK = true;
			} else {
				StringBuffer sb = new StringBuffer("Some values on this screen are not useable.\n" +
						"Please take a look at the messages listed below,\n" +
						"then click 'OK' to make the changes and try again.\n\n");
				for (Iterator it = messages.iterator(); it.hasNext(); ) {
					sb.append(it.next()).append('\n');
				}
				sb.append("\n\n");
				JOptionPane.showMessageDialog(frame, sb.toString(), "Values not useable", JOptionPane.ERROR_MESSAGE);
				resultOK = false;
			}
		}
	}
	
    /** blocks or enables the UI.
     */
    public void blocked(boolean block){
    	// Disables or re-enables the whole frame and every widget in it.
    	if(block)
    		frame.setEnabled(false);
    	else
    		frame.setEnabled(true);
    }	
    
    /**
     * For square and circle, copies the height text into the width field, so a height of "7" also
     * shows a width of "7".
     */
    public void equalHeightWidth(){
    	if (equalateral) {
			txtCharmWidth.setText(txtCharmHeight.getText());
		}
    }
}
