/*
 * Declares three alignment constants, LEFT, CENTER and RIGHT, with no behavior.
 */
package com.pelderel.imagesizer;

public enum Alignment {
    LEFT, CENTER, RIGHT
}
