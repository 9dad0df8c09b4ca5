/*
 * Holds a rectangle's position and size as package-visible int fields, with no behavior.
 */
package com.pelderel.imagesizer;

public class CropArea {
    int x;
    int y;
    int width;
    int height;
}
