/*
 * Per-cell data: file, thumbnail, orientation, crop area, size, shape.
 */
package com.pelderel.imagesizer;

import javax.swing.ImageIcon;

public class TemplateElement {
		String imageFile;
		ImageIcon cellImage;
		boolean portret;
		CropArea cropRegion;
		float sizeH, sizeW;
		String shape;
	}
