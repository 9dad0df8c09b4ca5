package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Class to render specially styled text
 */
public abstract class TextFxRenderer {

	/**
	 * Font, text and colour are fixed at construction. Subclasses supply the drawing for an image
	 * of the given size.
	 */
	Font f;
	String text;
    Color c;

    public TextFxRenderer(Font f, String text, Color c){
    	this.f = f;
        this.text = text;
        this.c = c;
    }
    
    public abstract void render(int imWidth, int imHeight, 
    		float marginLeft, float marginTop, float angle, Alignment alignment, Graphics2D g2);
 
    /**
     * Variant with shear factors. skewX and skewY are passed in addition to the rotation angle.
     */
    public abstract void render(int imWidth, int imHeight,
    		float marginLeft, float marginTop, float angle, float skewX, float skewY,
    		Alignment alignment, Graphics2D g2);

}
