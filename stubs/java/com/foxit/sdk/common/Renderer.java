// Stand-in for the Foxit PDF SDK (com.foxit.sdk.common), which no registry serves: only the members
// the project calls. Draws a page into an android Bitmap; the drawing is done by Apache PDFBox.
package com.foxit.sdk.common;

import android.graphics.Bitmap;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.PDFPage;

public class Renderer {
    private final Bitmap bitmap;

    /**
     * rgbOrder is ignored here, whereas Foxit uses it to choose the pixel byte order.
     */
    public Renderer(Bitmap bitmap, boolean rgbOrder) throws PDFException {
        this.bitmap = bitmap;
    }

    public Progressive startRender(PDFPage page, Matrix2D matrix, Object pause) throws PDFException {
        return new Progressive(() -> {
            page.renderTo(bitmap, matrix);
            return true;
        });
    }

    public void delete() {
    }
}
