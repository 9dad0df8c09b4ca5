/*
 * Mutable holder of everything needed to draw one text overlay with a TextFxRenderer.
 */
package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

public class TextParameters {
	public Font font;
	public String text;
	public Color color;
	public float fontScale;
	public TextFxRenderer renderer;
	public Point location;
	public float angle;
	public Alignment alignment;
	public float skewX, skewY;
}
