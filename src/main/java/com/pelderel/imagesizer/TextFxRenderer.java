package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Class to render specially styled text
 */
public abstract class TextFxRenderer {

	/**
	 * Font, text and colour to draw. Subclasses draw the text at x, y, turned by angle degrees, on
	 * graphics scaled by the inverse of scale, with the font size times fontScale.
	 */
	Font f;
	String text;
    Color c;

    public TextFxRenderer(Font f, String text, Color c){
    	this.f = f;
        this.text = text;
        this.c = c;
    }
    
    public abstract void render(int x, int y, 
    		float angle, float scale, float fontScale, Alignment alignment, Graphics2D g2);
 
    /**
     * Variant with shear factors. skewX and skewY are passed in addition to the rotation angle.
     */
    public abstract void render(int x, int y,
    		float angle, float scale, float fontScale, float skewX, float skewY,
    		Alignment alignment, Graphics2D g2);

}
