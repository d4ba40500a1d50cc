// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf.actions), which no registry serves: only the
// members the project calls. An action of a link or bookmark, as Apache PDFBox reads it.
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

public class Action {
    public static final int e_TypeUnknown = 0;
    public static final int e_TypeGoto = 1;
    public static final int e_TypeURI = 6;

    final PDFDoc doc;
    final PDAction action;

    public Action(PDFDoc doc, PDAction action) {
        this.doc = doc;
        this.action = action;
    }

    public int getType() {
        if (action instanceof PDActionURI) return e_TypeURI;
        if (action instanceof PDActionGoTo) return e_TypeGoto;
        return e_TypeUnknown;
    }

    public PDFDoc getDocument() {
        return doc;
    }
}
