/*
 * Serves a fixed rows-by-columns grid of photo cells as a Swing table model in which every cell
 * renders as an Icon thumbnail. Each cell holds a TemplateElement, and the set methods fill or
 * clear it, record orientation, shape, crop area and requested print size, then rebuild the
 * thumbnail with getScaledImage. getScaledImage fits the thumbnail to the cell's long and short
 * side and whitens the corners for oval shapes. setCellImageSize should run before images are
 * added, because both cell sides start at zero. copyFrom packs another grid's filled cells into
 * this one in reading order.
 */
package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class Template extends AbstractTableModel{

	/**
	 * These bound every thumbnail, and they stay zero until setCellImageSize is called.
	 */
	private int rows, columns, cellLongSide, cellShortSide;
    /**
     * Indexed [row][column]; each cell starts null and gets an element the first time a file is
     * set.
     */
    private TemplateElement [][] template; 

    public Template(int rows, int columns){
        this.rows = rows;
        this.columns = columns;
        template =
            new TemplateElement[rows][columns]; 
    }
    
    /**
     * Filled source cells are copied in row-major order and packed without gaps. For example, from
     * a 2x2 source with images at (0,1), (1,0) and (1,1) into a 1x2 grid, the first two go to
     * (0,0) and (0,1). The third moves myRow to 1, past the last row, and the method returns.
     * Target cells after the last one copied keep their old contents.
     */
    public void copyFrom(Template copyFrom){
    	if(copyFrom != null){
    		int oldRows = copyFrom.getRowCount();
    		int oldCols = copyFrom.getColumnCount();
    		int myRow = 0;
    		// Starts at -1 so the first increment lands on column 0.
    		int myCol = -1;
    		for(int r=0;r<oldRows;r++){
    			for(int c=0;c<oldCols;c++){
    				TemplateElement te = copyFrom.getEntry(r, c);
    				if((te != null) && (te.imageFile != null)){
    					myCol++;
    					if(myCol >= this.columns){
    						myRow++;
    						if(myRow >= this.rows){
    							return; // break all loops
    						}
    						myCol = 0;
    					}
		    			// The source's thumbnail is passed in and rescaled to this grid's cell
		    			// size, and its requested size and crop area carry over.
		    			setCroppedImage(myRow, myCol, te.imageFile, te.cellImage, te.cropRegion, te.sizeH, te.sizeW, te.shape);
    				}
    			}
    		}
    	}
    	
    }
    
    /**
     * Affects only thumbnails built after this call; existing cell images are not rescaled.
     */
    public void setCellImageSize(int longSide, int shortSide){
    	cellLongSide = longSide;
    	cellShortSide = shortSide;
    }

    /**
     * Returning Icon for every column makes a JTable draw cell values as images.
     */
    public Class getColumnClass(int columnIndex) {
        return Icon.class;
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount(){
        return columns;
    }

    public String getColumnName(int columnIndex) {
        return null;
    }

    /**
     * Indexes the array directly, so an index out of range throws ArrayIndexOutOfBoundsException,
     * while an empty cell gives null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        TemplateElement element = template[rowIndex][columnIndex];
        return ((element == null) ? null : element.cellImage);
    }

    public void setImage(int row, int column, String file, ImageIcon thumbnail, String shape) {
    	TemplateElement el = template[row][column];
    	// Clearing keeps the element's shape, size and orientation.
    	if((file == null) && (el != null)){
    		el.imageFile = null;
    		el.cellImage = null;
    	}else{
    		if(el == null){
    			template[row][column] = el = new TemplateElement();		
    		}
	    	el.imageFile = file;
	    	ImageIcon icon;
	    	if(thumbnail != null){	// Use pre-created thumbnail
	    		icon = thumbnail;
	    	}else{					// Create thumbnail
	    		icon = new ImageIcon(file);
	    	}
	    	int h = icon.getIconHeight();
	    	int w = icon.getIconWidth();
	    	// Only a strictly taller image counts as portrait, so a square one is treated as
	    	// landscape.
	    	el.portret = h > w;
	    	el.shape = shape;
	    	// Scaling reads el.sizeH and el.sizeW; a fresh element, which has neither, takes the
	    	// icon's proportions.
	    	Image scaledImage = getScaledImage(icon, el.portret, cellLongSide, cellShortSide, Image.SCALE_SMOOTH, el);
	    	// Reusing the cell's existing ImageIcon changes its image in place instead of
	    	// replacing the object.
	    	ImageIcon target = el.cellImage;
	    	if(target == null){
	    		el.cellImage = new ImageIcon(scaledImage);
	    	}else{
	    		target.setImage(scaledImage);
	    	}
    	}
    }
    
    /**
     * Acts only on cells that hold a file. It reloads the full file rather than the thumbnail,
     * keeps the orientation recorded when the image was set and leaves the crop area untouched.
     */
    public void setSizeShape(int row, int column, float height, float width, String shape){
    	TemplateElement el = template[row][column];
    	if((el != null) && (el.imageFile != null)){
	    	el.shape = shape;
	    	el.sizeH = height;
	    	el.sizeW = width;
	    	ImageIcon icon = new ImageIcon(el.imageFile);
	    	Image scaledImage = getScaledImage(icon, el.portret, cellLongSide, cellShortSide, Image.SCALE_SMOOTH, el);
	    	ImageIcon target = el.cellImage;
	    	if(target == null){
	    		el.cellImage = new ImageIcon(scaledImage);
	    	}else{
	    		target.setImage(scaledImage);
	    	}
    	}
    }

    /**
     * Unlike the overload that takes a size, this leaves sizeH and sizeW as they were, so a reused
     * cell keeps its earlier proportions.
     */
    public void setCroppedImage(int row, int column, String file, ImageIcon thumbnail, CropArea cropRegion, String shape) {
    	TemplateElement el = template[row][column];
    	if((file == null) && (el != null)){
    		el.imageFile = null;
    		el.cellImage = null;
    		el.cropRegion = null;
    	}else{
    		if(el == null){
    			template[row][column] = el = new TemplateElement();		
    		}
	    	el.imageFile = file;
	    	ImageIcon icon;
	    	if(thumbnail != null){	// Use pre-created thumbnail
	    		icon = thumbnail;
	    	}else{					// Create thumbnail
	    		icon = new ImageIcon(file);
	    	}
	    	int h = icon.getIconHeight();
	    	int w = icon.getIconWidth();
	    	el.portret = h > w;
	    	el.shape = shape;
	    	Image scaledImage = getScaledImage(icon, el.portret, cellLongSide, cellShortSide, Image.SCALE_SMOOTH, el);
	    	ImageIcon target = el.cellImage;
	    	if(target == null){
	    		el.cellImage = new ImageIcon(scaledImage);
	    	}else{
	    		target.setImage(scaledImage);
	    	}
	    	// The crop area is only stored; the thumbnail built here is not cropped by it.
	    	el.cropRegion = cropRegion;
    	}
    }
        
    /**
     * The orientation picks the target height, and -1 lets getScaledInstance derive the width from
     * the source ratio, so with a long side of 150 a portrait source comes back 150 high. The
     * width branch runs only when h/w is not positive, such as for a zero-height source.
     */
    public static Image getScaledCroppedImage(BufferedImage source, boolean portret, int longSide, int shortSide, int hints){    	
    	int h = source.getHeight();
    	int w = source.getWidth();
    	int h2, w2;
    	if(portret){
    		h2 = longSide;
    		w2 = shortSide;
    	}else{
    		h2 = shortSide;
    		w2 = longSide;
    	}
    	float aspect = (float)h/w;
    	int hResize, wResize;
    	if(aspect > 0){
    		hResize = h2;
    		wResize = -1;
    	}else{
    		hResize = -1;
    		wResize = w2;
    	}
        return source.getScaledInstance(wResize, hResize, hints);
    }
    
    /**
     * For example, a portrait element sized 6 high by 4 wide with cell sides 150 and 100 gives h2
     * = 150 and wResize = round(150 * 4 / 6) = 100. A landscape element sized 4 by 6 gives h2 =
     * 100 and wResize = round(100 * 6 / 4) = 150.
     */
    public static Image getScaledImage(ImageIcon source, boolean portret, int longSide, int shortSide, int hints, TemplateElement el){    	
    	// The target proportions come from the element's requested print size; an element that
    	// has none yet (setImage, the shorter setCroppedImage) keeps the source's own proportions.
    	float h = (el.sizeH > 0) ? el.sizeH : source.getIconHeight();
    	float w = (el.sizeW > 0) ? el.sizeW : source.getIconWidth();
    	int h2, w2;
    	// preserve portret/landscape orientation
    	if(portret){
    		h2 = longSide;
    		w2 = shortSide;
    	}else{
    		h2 = shortSide;
    		w2 = longSide;
    	}
    	float aspect = h/w;
    	int hResize, wResize;
    	// With positive sizes the ratio is positive and height leads; the width-led branch runs
    	// only when the ratio is not positive.
    	if(aspect > 0){
    		hResize = h2;
    		wResize = (int)Math.round(((double)h2*w)/h); // preserve ratio
    	}else{
    		hResize = (int)Math.round(((double)w2*h)/w); // preserve ratio
    		wResize = w2;
    	}
    	// Oval shapes are drawn with the area outside the ellipse filled white
    	if(el.shape != null){
    		// The shape name is compared ignoring case, and hints apply only to the non-oval path
    		// below.
    		if(el.shape.equalsIgnoreCase("oval") || el.shape.equalsIgnoreCase("circle")){
		        BufferedImage bi = new BufferedImage(wResize, hResize, BufferedImage.TYPE_INT_RGB);
		        Graphics2D graphic = (Graphics2D) bi.getGraphics();
		        graphic.drawImage(source.getImage(), 0, 0, wResize, hResize, null);
		        Area clip = new Area(new Rectangle(wResize, hResize));
		        // Both oval and circle draw an ellipse that fills the whole thumbnail, so a circle
		        // is only round when the thumbnail is square.
		        Area oval = new Area(new Ellipse2D.Float(0, 0, wResize, hResize));
		        // Subtracting the ellipse from the rectangle leaves just the four corners, which
		        // are then painted white over the drawn image.
		        clip.subtract(oval);
		        graphic.setColor(Color.WHITE);
		        graphic.fill(clip);
		        // An RGB image has no alpha, so the area around the ellipse is opaque white.
		        return bi;
    		}
    	}
    	return source.getImage().getScaledInstance(wResize, hResize, hints);
    }
    
    /**
     * Indexes directly like getValueAt and gives null for a cell that was never filled or has been
     * cleared.
     */
    public String getImageFile(int row, int column){
    	TemplateElement el = template[row][column];
    	return (el == null) ? null : el.imageFile;
    }

	public TemplateElement getEntry(int row, int column) {
		// Unlike the other accessors, an index out of range returns null here instead of throwing.
		if((row < 0) || (row >= rows)){ return null; }
		if((column < 0) || (column >= columns)){ return null; }
		return template[row][column];
	}

	/**
	 * Same as the shorter overload, but it also stores the size before scaling, so the thumbnail
	 * takes the requested proportions at once.
	 */
	public void setCroppedImage(int row, int column, String file,
			ImageIcon thumbnail, CropArea cropRegion, float height, float width, String shape) {
    	TemplateElement el = template[row][column];
    	if((file == null) && (el != null)){
    		el.imageFile = null;
    		el.cellImage = null;
    		el.cropRegion = null;
    	}else{
    		if(el == null){
    			template[row][column] = el = new TemplateElement();		
    		}
	    	el.imageFile = file;
	    	ImageIcon icon;
	    	if(thumbnail != null){	// Use pre-created thumbnail
	    		icon = thumbnail;
	    	}else{					// Create thumbnail
	    		icon = new ImageIcon(file);
	    	}
	    	int h = icon.getIconHeight();
	    	int w = icon.getIconWidth();
	    	el.portret = h > w;
	    	el.shape = shape;
	    	el.sizeH = height;
	    	el.sizeW = width;
	    	Image scaledImage = getScaledImage(icon, el.portret, cellLongSide, cellShortSide, Image.SCALE_SMOOTH, el);
	    	ImageIcon target = el.cellImage;
	    	if(target == null){
	    		el.cellImage = new ImageIcon(scaledImage);
	    	}else{
	    		target.setImage(scaledImage);
	    	}
	    	el.cropRegion = cropRegion;
    	}
    }
    
}
