/*
 * Draws multi-line text onto a Graphics2D, one line per newline-separated segment, with alignment,
 * rotation, inverse scaling and font scaling. Both render overloads measure the widest line and
 * one line height with the unscaled font. For each line they apply transforms, draw, and restore
 * the transform. The inherited text field temporarily holds each line and is reset at the end. The
 * shorter overload adds no shear, spaces lines by a fifth of the line height and draws symbols in
 * Serif.
 */
package com.pelderel.imagesizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.StringTokenizer;

public class PlaintextRenderer extends TextFxRenderer {

    public PlaintextRenderer(Font f, String text, Color c) {
        super(f, text, c);
    }

    @Override
    public void render(int x, int y, float angle, float scale, float fontScale,
            float skewX, float skewY, Alignment align, Graphics2D g) {
        int realX = x;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        FontRenderContext frc = g.getFontRenderContext();
        String orgText = text;
        StringTokenizer tx = new StringTokenizer(orgText, "\n");
        // The line height h comes from the bounds of the whole text, while the StringTokenizer
        // pass, which skips empty lines, finds the widest single line w.
        TextLayout tl = new TextLayout(text, f, frc);
        int w = 0;
        int h = (int) tl.getBounds().getHeight();
        while (tx.hasMoreElements()) {
            tl = new TextLayout(tx.nextToken(), f, frc);
            if (tl.getBounds().getWidth() > w) {
                w = (int) tl.getBounds().getWidth();
            }
        }
        int hIncrement = 0;
        // Scale is inverted, so 2 draws at half size; 0 is kept as 0.
        if (scale != 0) {
            scale = 1 / scale;
        }
        String[] lines = orgText.split("\\n");
        for (int i = 0; i < lines.length; i++) {
            x = realX;
            AffineTransform at = g.getTransform();
            text = lines[i];
            // TextLayout rejects an empty string, so a blank line is measured as a single space
            // and still advances the line position.
            if (text.length() == 0) {
                text = " ";
            }
            tl = new TextLayout(text, f, frc);
            switch (align) {
                case CENTER:
                    // Widths are measured with the unscaled font, so offsets are multiplied by
                    // fontScale. CENTER centres each line on x, LEFT starts every line at x minus
                    // half the widest, and RIGHT ends every line at x plus half; e.g. w = 100, a
                    // 60-wide line and fontScale 1 give RIGHT x - 10.
                    x -= (int) tl.getBounds().getWidth()*fontScale / 2;
                    break;
                case LEFT:
                    x -= w / 2*fontScale;
                    break;
                case RIGHT:
                    x -= ((int) tl.getBounds().getWidth() - w / 2)*fontScale;
                    break;
            }
            Font newf = f.deriveFont(f.getSize() * fontScale);
            g.setColor(c);
            g.setFont(newf);
            String txt = text;

            // Shear, scale and rotation about (realX, y + h/2) build on the caller's transform and
            // are undone by setTransform below, so they do not compound across lines.
            g.shear(skewX, skewY);
            g.scale(scale, scale);
            g.rotate(angle * Math.PI / 180, realX, y + h / 2);


            if (txt.length() > 0) {
                g.drawString(txt, x, y + hIncrement);
            }
            // The line advance is (h + 10) times fontScale, truncated to int; e.g. h = 20 and
            // fontScale 1.5 advance 45.
            hIncrement += (h + 10)*fontScale;
            g.setTransform(at);
        }

        // Restores the inherited text field, which the loop overwrote with single lines.
        text = orgText;
    }

    /**
     * Same measuring and alignment as the overload above, but with no shear, shape antialiasing
     * off and bicubic interpolation.
     */
    @Override
    public void render(int x, int y, float angle, float scale, float fontScale,
            Alignment align, Graphics2D g)
    {
        int realX = x;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        FontRenderContext frc = g.getFontRenderContext();
        String orgText = text;
        StringTokenizer tx = new StringTokenizer(orgText, "\n");
        TextLayout tl = new TextLayout(text, f, frc);
        int w = 0;
        int h = (int) tl.getBounds().getHeight();
        while (tx.hasMoreElements()) {
            tl = new TextLayout(tx.nextToken(), f, frc);
            if (tl.getBounds().getWidth() > w) {
                w = (int) tl.getBounds().getWidth();
            }
        }
        int hIncrement = 0;
        if (scale != 0) {
            scale = 1 / scale;
        }
        String[] lines = orgText.split("\\n");
        for (int i = 0; i < lines.length; i++) {
            x = realX;
            AffineTransform at = g.getTransform();
            text = lines[i];
            if (text.length() == 0) {
                text = " ";
            }
            tl = new TextLayout(text, f, frc);
            switch (align) {
                case CENTER:
                    x -= (int) tl.getBounds().getWidth()*fontScale / 2;
                    break;
                case LEFT:
                    x -= w / 2*fontScale;
                    break;
                case RIGHT:
                    x -= ((int) tl.getBounds().getWidth() - w / 2)*fontScale;
                    break;
            }
            Font newf = f.deriveFont(f.getSize() * fontScale);
            g.setColor(c);
            g.setFont(newf);
            String txt = text;
            
            g.scale(scale, scale);
            g.rotate(angle * Math.PI / 180, realX, y + h / 2);
            AttributedString attribString = new AttributedString(txt);
            attribString.addAttribute(TextAttribute.FONT, newf);

            // Symbols and dingbats are drawn with the Serif font.
            for (int j = 0; j < txt.length(); j++) {
                // Each character from U+2600 through U+2767 gets a Serif font of the same style
                // and size, overriding the whole-string font for that one position.
                if (txt.charAt(j) < 0x2600 || txt.charAt(j) > 0x2767) {
                    continue;
                }
                attribString.addAttribute(TextAttribute.FONT,
                        new Font("Serif", newf.getStyle(), newf.getSize()), j, j + 1);
            }
            AttributedCharacterIterator atr = attribString.getIterator();

            if (txt.length() > 0) {
                g.drawString(atr, x, y + hIncrement);
            }
            // The advance here is h plus a fifth of h (integer division) times fontScale; e.g. h =
            // 20 gives 24 per unit of fontScale.
            hIncrement += (h + h /5)*fontScale;
            g.setTransform(at);
        }

        text = orgText;
    }
}
