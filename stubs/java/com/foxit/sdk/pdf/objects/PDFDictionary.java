// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf.objects), which no registry serves: only the
// members the project calls. A PDF dictionary (e.g. the document Info) as Apache PDFBox reads it.
package com.foxit.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSString;

public class PDFDictionary {
    private final COSDictionary dictionary;

    public PDFDictionary(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /** The entry under key, or null when there is none. */
    public PDFObject getElement(String key) {
        COSBase value = dictionary.getDictionaryObject(key);
        if (value == null) return null;
        return new PDFObject(value instanceof COSString ? ((COSString) value).getString() : value.toString());
    }
}
