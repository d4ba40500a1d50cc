// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls. The page a bookmark leads to.
package com.foxit.sdk.pdf;

public class Destination {
    private final int pageIndex;

    Destination(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex(PDFDoc doc) {
        return pageIndex;
    }
}
