// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls. An entry of the document outline read by Apache PDFBox; an empty one stands for
// "none".
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;

public class Bookmark {
    private final PDFDoc doc;
    private final PDOutlineNode node;

    Bookmark(PDFDoc doc, PDOutlineNode node) {
        this.doc = doc;
        this.node = node;
    }

    private PDOutlineItem item() {
        return node instanceof PDOutlineItem ? (PDOutlineItem) node : null;
    }

    public boolean isEmpty() {
        return node == null;
    }

    public boolean hasChild() {
        return node != null && node.hasChildren();
    }

    public Bookmark getFirstChild() {
        return new Bookmark(doc, node == null ? null : node.getFirstChild());
    }

    public Bookmark getNextSibling() {
        return new Bookmark(doc, item() == null ? null : item().getNextSibling());
    }

    public boolean isLastChild() {
        return item() == null || item().getNextSibling() == null;
    }

    public String getTitle() {
        return item() == null ? null : item().getTitle();
    }

    /** The page the entry leads to, or null when it leads to none. */
    public Destination getDestination() throws PDFException {
        if (item() == null) return null;
        try {
            PDPage page = item().findDestinationPage(doc.document());
            int index = page == null ? -1 : doc.document().getPages().indexOf(page);
            return index < 0 ? null : new Destination(index);
        } catch (IOException e) {
            throw new PDFException("e_ErrUnknown", e);
        }
    }

    public Action getAction() {
        return new Action(doc, item() == null ? null : item().getAction());
    }
}
