/*
 * Lays out a grid of photos on one PDF page using the com.lowagie PDF library. write reads page,
 * margin, template and image-area sizes from the Config singleton and converts inches and
 * millimetres to points. It then splits a work area, anchored at the page's top-left margin
 * corner, into equal cells, one per template row and column. A first pass over the template draws
 * light dashed trim lines at each image box's edges. A second pass places each image, optionally
 * cropped and clipped to an ellipse or heart, scales it by the configured mode and centres it in
 * its cell.
 */
package com.pelderel.imagesizer;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Takes a template with independent photos and builds a PDF file.
 *
 */
public class PDFWriter {

    /**
     * Builds a test template from the .jpg/.jpeg files of the images directory and writes
     * test.pdf. It moves down the rows of one column before starting the next, and stops when the
     * files run out or the last cell is filled. files[0] is read before any check, so the
     * directory must exist and hold at least one matching file.
     */
    public static final void main(String[] args) throws Exception {
        System.out.println("TEST PDFWriter");
        String output = "test.pdf";
        Template t = new Template(5, 6);
        t.setCellImageSize(20, 16);
        File dir = new File("images");
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lower-casing first makes the extension match case-insensitive, so "A.JPG" is
                // accepted.
                name = name.toLowerCase();
                return name.endsWith(".jpg") || name.endsWith(".jpeg");
            }
        });
        int idx = 0;
        int r = 0, c = 0;
        for (;;) {
            // Every cell gets the configured image-area height and width in millimetres, and null
            // for the remaining arguments.
            t.setCroppedImage(r, c, files[idx].toString(), null, null, Config.getInstance().getImageAreaHeightMM(), Config.getInstance().getImageAreaWidthMM(), null);
            if (++idx >= files.length) {
                break;
            }
            if (++r < t.getRowCount()) {
                continue;
            }
            // Row overflow wraps to row 0 of the next column; e.g. with getRowCount() of 5, the
            // sixth file lands at r=0, c=1.
            r = 0;
            if (++c < t.getColumnCount()) {
                continue;
            }
            break;
        }
        PDFWriter w = new PDFWriter(output);
        w.write(t);
    }
    /**
     * Points per inch in PDF user space; once write has run, every length field below is in
     * points.
     */
    private static final float INCH_TO_POINT = 72.0f;
    private float PAGE_HEIGHT = 612.0f;  // 8.50 x 11.00 inches NOT in mm
    private float PAGE_WIDTH = INCH_TO_POINT * 11.00f;
    /**
     * Default values only; write overwrites each of these layout fields from Config before using
     * them.
     */
    private float PAGE_MARGIN_RIGHT = 10;
    private float PAGE_MARGIN_LEFT = 10;
    private float PAGE_MARGIN_TOP = 10;
    private float PAGE_MARGIN_BOTTOM = 10;
    private float TEMPLATE_WIDTH = 288.0f;  // 4.00 x 6.00 inches
    private float TEMPLATE_HEIGHT = 432.0f;
    /**
     * Codes for maskMethod in write, chosen from each element's shape string.
     */
    private int MASK_NONE = 0;
    private int MASK_ELLIPSE = 1;
    private int MASK_HEART = 2;
    private float IMAGE_AREA_WIDTH = 11.338583f;
    private float IMAGE_AREA_HEIGHT = 19.842518f;
    /**
     * Zero by default, so the box equals the image area; write replaces it with the configured
     * margin, converted from millimetres to points.
     */
    private float BOX_MARGIN = 0 * 0.3937008f * INCH_TO_POINT;
    private int scaleMode = Config.MODE_FIT;
    private String outputFile;

    public PDFWriter(String outputFile) {
        this.outputFile = outputFile;
    }

    public void write(Template template) throws IOException, DocumentException {
        Config config = Config.getInstance();
        PAGE_HEIGHT = config.getPageHeightInches() * INCH_TO_POINT;
        PAGE_WIDTH = config.getPageWidthInches() * INCH_TO_POINT;
        PAGE_MARGIN_RIGHT = config.getPageMarginRightInches() * INCH_TO_POINT;
        PAGE_MARGIN_LEFT = config.getPageMarginLeftInches() * INCH_TO_POINT;
        PAGE_MARGIN_TOP = config.getPageMarginTopInches() * INCH_TO_POINT;
        PAGE_MARGIN_BOTTOM = config.getPageMarginBottomInches() * INCH_TO_POINT;
        TEMPLATE_WIDTH = config.getTemplateWidthInches() * INCH_TO_POINT;
        TEMPLATE_HEIGHT = config.getTemplateHeightInches() * INCH_TO_POINT;
        // Millimetres become points via 0.03937008 inches per millimetre times 72; e.g. 50 mm
        // gives about 1.969 in, or 141.7 pt.
        IMAGE_AREA_WIDTH = config.getImageAreaWidthMM() * 0.03937008f * INCH_TO_POINT;
        IMAGE_AREA_HEIGHT = config.getImageAreaHeightMM() * 0.03937008f * INCH_TO_POINT;
        BOX_MARGIN = config.getImageBoxMargin() * 0.03937008f * INCH_TO_POINT;
        scaleMode = config.getScaleMode();
        String mask = config.getImageAreaMask();
        int maskMethod = MASK_NONE;
        FileOutputStream fos = new FileOutputStream(outputFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        Document doc = new Document();
        doc.setMargins(PAGE_MARGIN_LEFT, PAGE_MARGIN_RIGHT, PAGE_MARGIN_TOP, PAGE_MARGIN_BOTTOM);
        PdfWriter writer = PdfWriter.getInstance(doc, bos);
        Rectangle pageSize = new Rectangle(PAGE_WIDTH, PAGE_HEIGHT);
        doc.setPageSize(pageSize); // Set the explicit page size (width, height)
        // The work area starts at the top-left margin corner, extends by the template size and is
        // clamped by the right and bottom margins; e.g. a 0.25 in left margin and a 4 in template
        // on a wide page give left 18 and right 306.
        float workAreaLeft = pageSize.getLeft(doc.leftMargin());
        float workAreaTop = pageSize.getTop(doc.topMargin());
        float workAreaRight = Math.min(workAreaLeft + TEMPLATE_WIDTH, pageSize.getRight(doc.rightMargin()));
        float workAreaBottom;
        // A page height of exactly 6 inches raises the lower limit a further 36 points, half an
        // inch, above the bottom margin.
        if (config.getPageHeightInches() != 6) {
            workAreaBottom = Math.max(workAreaTop - TEMPLATE_HEIGHT, pageSize.getBottom(doc.bottomMargin()));
        } else {
            workAreaBottom = Math.max(workAreaTop - TEMPLATE_HEIGHT, pageSize.getBottom(doc.bottomMargin()) + 36);
        }
        Rectangle workArea = new Rectangle(workAreaLeft, workAreaBottom, workAreaRight, workAreaTop);
        // Cells divide the work area evenly, so each image is centred in a cell of this size
        // whatever its own size.
        final float cellWidth = workArea.getWidth() / template.getColumnCount();
        final float cellHeight = workArea.getHeight() / template.getRowCount();
        doc.open();
        PdfContentByte cb = writer.getDirectContent();
        // These stroke settings stay in effect for the trim-line pass; the image pass wraps each
        // image in saveState/restoreState so its clip stays within that cell.
        cb.setLineWidth(0.1f);
        cb.setColorStroke(Color.LIGHT_GRAY);
        cb.setLineDash(2, 2, 0);
        // First draw light dashed lines showing where to trim.
        for (int r = 0; r < template.getRowCount(); r++) {
            for (int c = 0; c < template.getColumnCount(); c++) {
                TemplateElement el = template.getEntry(r, c);
                if (el != null && el.imageFile != null) {
                    // Each element carries its own width and height in millimetres, so the box
                    // size and trim positions vary per cell.
                    IMAGE_AREA_WIDTH = el.sizeW * 0.03937008f * INCH_TO_POINT;
                    IMAGE_AREA_HEIGHT = el.sizeH * 0.03937008f * INCH_TO_POINT;
                    // Cell centre: e.g. cellWidth 48 and c = 2 give workArea left + 120; rows
                    // count downward from the top because PDF y grows upward.
                    float left = workArea.getLeft() + cellWidth * (0.5f + c);
                    float bottom = workArea.getTop() - cellHeight * (0.5f + r);
                    float boxLeft = left - IMAGE_AREA_WIDTH / 2 - BOX_MARGIN;
                    float boxBottom = bottom - IMAGE_AREA_HEIGHT / 2 - BOX_MARGIN;
                    float boxWidth = IMAGE_AREA_WIDTH + 2 * BOX_MARGIN;
                    float boxHeight = IMAGE_AREA_HEIGHT + 2 * BOX_MARGIN;
                    // Each trim line spans the whole work area, not just the cell, so marks from
                    // neighbouring cells join into continuous cut guides.
                    cb.moveTo(boxLeft, workArea.getBottom());
                    cb.lineTo(boxLeft, workArea.getTop());
                    cb.moveTo(boxLeft + boxWidth, workArea.getBottom());
                    cb.lineTo(boxLeft + boxWidth, workArea.getTop());
                    cb.moveTo(workArea.getLeft(), boxBottom);
                    cb.lineTo(workArea.getRight(), boxBottom);
                    cb.moveTo(workArea.getLeft(), boxBottom + boxHeight);
                    cb.lineTo(workArea.getRight(), boxBottom + boxHeight);
                }
                // Stroking after every cell paints the accumulated path; a cell without an image
                // adds nothing to it.
                cb.stroke();
            }
        }
        // Then draw photo or rectangle
        for (int r = 0; r < template.getRowCount(); r++) {
            for (int c = 0; c < template.getColumnCount(); c++) {
                TemplateElement el = template.getEntry(r, c);
                if (el != null && el.imageFile != null) {
                    IMAGE_AREA_WIDTH = el.sizeW * 0.03937008f * INCH_TO_POINT;
                    IMAGE_AREA_HEIGHT = el.sizeH * 0.03937008f * INCH_TO_POINT;
                    // The element's shape replaces the configured mask; null means no clipping.
                    mask = el.shape;
                    if (mask != null) {
                        if (mask.equals("circle") || mask.equals("oval") || mask.equals("ellipse")) {
                            maskMethod = MASK_ELLIPSE;
                        } else if (mask.equals("heart")) {
                            maskMethod = MASK_HEART;
                        } else if (mask.equals("square")) {
                            maskMethod = MASK_NONE;
                        }
                    } else {
                        maskMethod = MASK_NONE;
                    }
                }
                // Computed for every cell, but used below only when the cell holds an image, with
                // that image's area size.
                float left = workArea.getLeft() + cellWidth * (0.5f + c);
                float bottom = workArea.getTop() - cellHeight * (0.5f + r);
                float boxLeft = left - IMAGE_AREA_WIDTH / 2 - BOX_MARGIN;
                float boxBottom = bottom - IMAGE_AREA_HEIGHT / 2 - BOX_MARGIN;
                float boxWidth = IMAGE_AREA_WIDTH + 2 * BOX_MARGIN;
                float boxHeight = IMAGE_AREA_HEIGHT + 2 * BOX_MARGIN;
                if (el != null && el.imageFile != null) {
                    // The state is saved before clipping so that restoreState removes the clip and
                    // the next image is not confined to this shape.
                    cb.saveState();
                    if (maskMethod != MASK_NONE) {
                        if (maskMethod == MASK_ELLIPSE) {
                            cb.ellipse(boxLeft, boxBottom, boxLeft + boxWidth, boxBottom + boxHeight);
                        } else if (maskMethod == MASK_HEART) {
                            drawHeart_2Curves(cb, boxLeft, boxBottom, boxHeight, boxWidth);
                        }
                        // Closing the path, then calling clip followed by newPath, makes the shape
                        // a clipping region without painting its outline.
                        cb.closePath();
                        cb.clip();
                        cb.newPath();
                    }
                    Image pdfImage;
                    // Without a crop region, the file is handed straight to the PDF library. With
                    // one, it is decoded through ImageIO, cut to the region and wrapped again as
                    // an AWT image.
                    if (el.cropRegion == null) {
                        // Just use the full available file
                        pdfImage = Image.getInstance(el.imageFile);
                    } else {
                        // Work with cropped image.
                        BufferedImage image = ImageIO.read(new File(el.imageFile));
                        image = getCropped(image, el.cropRegion);
                        pdfImage = Image.getInstance(image.getScaledInstance(image.getWidth(), image.getHeight(), java.awt.Image.SCALE_AREA_AVERAGING), null);
                    }
                    // The image is scaled before its sizes are read because the position below
                    // centres the scaled image on the cell centre, so in fill mode any overflow
                    // spills equally on both sides.
                    scaleImage(pdfImage, IMAGE_AREA_WIDTH, IMAGE_AREA_HEIGHT, scaleMode);
                    float scaledHeight = pdfImage.getScaledHeight();
                    float scaledWidth = pdfImage.getScaledWidth();
                    pdfImage.setAbsolutePosition(left - scaledWidth / 2, bottom - scaledHeight / 2);
                    cb.addImage(pdfImage);
                    cb.restoreState();
                }
            }
        }
        doc.close();
        bos.close();
    }

    /**
     * Returns the given rectangle in source pixels; getSubimage throws RasterFormatException when
     * the rectangle lies outside the image.
     */
    private BufferedImage getCropped(BufferedImage img, CropArea cropArea) {
        return img.getSubimage(
                cropArea.x,
                cropArea.y,
                cropArea.width,
                cropArea.height);
    }

    /**
     * Traces a closed heart from the bottom-centre point with two cubic Béziers that meet at a dip
     * 5% below the box's top centre. Control points outside the box push the lobes past its edges;
     * e.g. the left arm control sits at x = boxLeft - 0.13 * boxWidth, y = boxBottom + 1.18 *
     * boxHeight.
     */
    private void drawHeart_2Curves(PdfContentByte cb, float boxLeft, float boxBottom, float boxHeight, float boxWidth) {
        // Heart-shape as two big curves.
        double pointXOffset = 0.7;
        double pointYOffset = 0.6;
        double armXOffset = 0.13;
        double armYOffset = 0.18;
        double dipYOffset = 0.05;
        cb.moveTo(
                (float) (boxLeft + boxWidth * 0.5),
                (float) (boxBottom));
        cb.curveTo(
                (float) (boxLeft + boxWidth * (0.5 - pointXOffset)),
                (float) (boxBottom + boxHeight * (0 + pointYOffset)),
                (float) (boxLeft + boxWidth * (0 - armXOffset)),
                (float) (boxBottom + boxHeight * (1.0 + armYOffset)),
                (float) (boxLeft + boxWidth * 0.5),
                (float) (boxBottom + boxHeight * (1.0 - dipYOffset)));
        cb.curveTo(
                (float) (boxLeft + boxWidth * (1.0 + armXOffset)),
                (float) (boxBottom + boxHeight * (1.0 + armYOffset)),
                (float) (boxLeft + boxWidth * (0.5 + pointXOffset)),
                (float) (boxBottom + boxHeight * (0 + pointYOffset)),
                (float) (boxLeft + boxWidth * 0.5),
                (float) (boxBottom));
    }

    /**
     * MODE_FILL covers the box keeping aspect, MODE_STREACH stretches to it exactly, any other
     * value fits inside keeping aspect.
     */
    private void scaleImage(Image pdfImage, float width, float height, int mode) {
        switch (mode) {
            case Config.MODE_FILL:
                // #1 make the content cover the rectangle without changing the shape
                float imageAspect = pdfImage.getWidth() / pdfImage.getHeight();
                System.out.println("ImageAspect: " + imageAspect);
                float targetAspect = width / height;
                System.out.println("TargetAspect: " + targetAspect);
                // An image wider than the target is scaled to the box height and overflows
                // sideways; e.g. a 400x200 image (aspect 2) in a 100x100 box becomes 200x100.
                if (imageAspect > targetAspect) {
                    pdfImage.scaleAbsolute(height * imageAspect, height);
                } else {
                    pdfImage.scaleAbsolute(width, width / imageAspect);
                }
                break;
            case Config.MODE_STREACH:
                // #2 make the content exactly fit the rectangle
                pdfImage.scaleAbsolute(width, height);
                break;
            case Config.MODE_FIT:
            default:
                // #0 make the content images fit into the rectangle 
                // without changing the shape
                pdfImage.scaleToFit(width, height);
                break;
        }
    }

    /**
     * Draws dashed vertical lines every cellWidth from the left edge and horizontal lines every
     * cellHeight from the bottom. The right and top edges are added explicitly because the loops
     * stop before reaching them.
     */
    private void drawGrid(PdfContentByte cb, Rectangle workArea, float cellWidth, float cellHeight, Color color) {
        // Now draw grid lines.
        cb.saveState();
        cb.setColorStroke(color);
        cb.setLineDash(2, 2, 0);
        cb.setLineWidth(0.1f);
        float pos = workArea.getLeft();
        while (pos < workArea.getRight()) {
            cb.moveTo(pos, workArea.getBottom());
            cb.lineTo(pos, workArea.getTop());
            pos += cellWidth;
        }
        cb.moveTo(workArea.getRight(), workArea.getBottom());
        cb.lineTo(workArea.getRight(), workArea.getTop());
        pos = workArea.getBottom();
        while (pos < workArea.getTop()) {
            cb.moveTo(workArea.getLeft(), pos);
            cb.lineTo(workArea.getRight(), pos);
            pos += cellHeight;
        }
        cb.moveTo(workArea.getLeft(), workArea.getTop());
        cb.lineTo(workArea.getRight(), workArea.getTop());
        cb.stroke();
        cb.restoreState();
    }

    /**
     * Besides the two diagonals, the path also traces the right and left edges, so together with
     * the bottom and top lines the rectangle is fully outlined and crossed.
     */
    private void markRectangle(PdfContentByte cb, Rectangle rect, Color color) {
        cb.saveState();
        cb.setColorStroke(color);
        // First draw an x crossing diagonals.
        cb.moveTo(rect.getLeft(), rect.getBottom());
        cb.lineTo(rect.getRight(), rect.getTop());
        cb.lineTo(rect.getRight(), rect.getBottom());
        cb.lineTo(rect.getLeft(), rect.getTop());
        cb.lineTo(rect.getLeft(), rect.getBottom());
        // Then draw top and bottom outlines
        cb.lineTo(rect.getRight(), rect.getBottom());
        cb.moveTo(rect.getLeft(), rect.getTop());
        cb.lineTo(rect.getRight(), rect.getTop());

        cb.stroke();
        cb.restoreState();
    }

    /**
     * Draw a horizontal ruler with a short tick every 2 points and a long tick every 20 points.
     */
    private void drawHorizontalRuler(PdfContentByte cb, float y, float width) {
        int low = 2;
        int high = 20;
        cb.moveTo(0, y);
        cb.lineTo(width, y);
        // nextHigh starts at 0, so the tick at x = 0 is long and raises it to 20; every tenth
        // 2-point step then reaches it again. Long ticks span 20 points vertically and short ticks
        // 10.
        float nextHigh = 0;
        for (float wx = 0; wx < width; wx += low) {
            if (wx >= nextHigh) {
                nextHigh += high;
                cb.moveTo(wx, y - 10.0f);
                cb.lineTo(wx, y + 10.0f);
            } else {
                cb.moveTo(wx, y - 5.0f);
                cb.lineTo(wx, y + 5.0f);
            }
        }
        cb.stroke();
    }
}
