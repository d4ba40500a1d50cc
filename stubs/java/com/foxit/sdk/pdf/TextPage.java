// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls. A page's text, extracted by Apache PDFBox.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

public class TextPage {
    private final String text;

    public TextPage(PDFPage page, int flags) throws PDFException {
        text = page.doc.getPageText(page.index);
    }

    public boolean isEmpty() {
        return false;
    }

    public int getCharCount() {
        return text.length();
    }

    public String getChars(int start, int count) {
        return text.substring(start, start + count);
    }
}
