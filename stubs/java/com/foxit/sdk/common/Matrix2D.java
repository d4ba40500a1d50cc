// Stand-in for the Foxit PDF SDK (com.foxit.sdk.common), which no registry serves: the display
// matrix a page gives for a device rectangle (start, size and rotation), passed on to the renderer.
package com.foxit.sdk.common;

public class Matrix2D {
    /**
     * Holds the device rectangle itself rather than Foxit's six affine coefficients.
     */
    public final int startX, startY, sizeX, sizeY, rotate;

    public Matrix2D(int startX, int startY, int sizeX, int sizeY, int rotate) {
        this.startX = startX;
        this.startY = startY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.rotate = rotate;
    }
}
