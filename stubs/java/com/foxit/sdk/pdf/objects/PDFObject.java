// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf.objects), which no registry serves: only the
// members the project calls. A PDF value read as text.
package com.foxit.sdk.pdf.objects;

public class PDFObject {
    private final String string;

    PDFObject(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
