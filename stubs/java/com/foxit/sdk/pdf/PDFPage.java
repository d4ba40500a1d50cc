// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls, plus renderTo/getLinkAt for the stand-in renderer and viewer. Sizes, drawing and
// link annotations come from Apache PDFBox.
package com.foxit.sdk.pdf;

import android.graphics.Bitmap;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Matrix2D;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.annots.Link;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PDFPage {
    public static final int e_ParsePageNormal = 0;

    final PDFDoc doc;
    final int index;
    private boolean parsed;

    PDFPage(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    private PDPage page() throws PDFException {
        return doc.document().getPage(index);
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Flags, pause and isReparse are ignored, and no content is parsed: the task only marks the
     * page parsed on its first resume, unlike Foxit, which parses the page's content here.
     */
    public Progressive startParse(int flags, Object pause, boolean isReparse) {
        return new Progressive(() -> {
            parsed = true;
            return true;
        });
    }

    public boolean isEmpty() {
        return false;
    }

    public float getWidth() throws PDFException {
        PDRectangle box = page().getCropBox();
        return page().getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    public float getHeight() throws PDFException {
        PDRectangle box = page().getCropBox();
        return page().getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
    }

    public boolean hasTransparency() {
        return false;
    }

    /**
     * The rotate value is kept, but renderTo never applies it, whereas Foxit's display matrix
     * turns the page by it.
     */
    public Matrix2D getDisplayMatrix(int startX, int startY, int sizeX, int sizeY, int rotate) {
        return new Matrix2D(startX, startY, sizeX, sizeY, rotate);
    }

    public void delete() {
    }

    /** Draws the page on white into the matrix's rectangle of the bitmap. */
    public void renderTo(Bitmap bitmap, Matrix2D m) throws PDFException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        // PDFBox clears the page's box with the background colour first, black unless set
        g.setBackground(Color.WHITE);
        g.translate(m.startX, m.startY);
        try {
            synchronized (doc) {
                doc.renderer().renderPageToGraphics(index, g, m.sizeX / getWidth(), m.sizeY / getHeight());
            }
        } catch (IOException e) {
            throw new PDFException("e_ErrUnknown", e);
        } finally {
            g.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The link annotation under a point given in page units from the top left corner, or null. */
    public Link getLinkAt(float x, float y) throws PDFException {
        PDRectangle box = page().getCropBox();
        float px = box.getLowerLeftX() + x, py = box.getUpperRightY() - y;
        try {
            for (PDAnnotation annot : page().getAnnotations()) {
                if (annot instanceof PDAnnotationLink && annot.getRectangle() != null && annot.getRectangle().contains(px, py)) {
                    return new Link(new Action(doc, ((PDAnnotationLink) annot).getAction()));
                }
            }
        } catch (IOException e) {
            throw new PDFException("e_ErrUnknown", e);
        }
        return null;
    }
}
