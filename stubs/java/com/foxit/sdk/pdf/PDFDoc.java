// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf), which no registry serves: only the members the
// project calls. The document is opened and read by Apache PDFBox.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.pdf.objects.PDFDictionary;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PDFDoc {
    private final byte[] buffer;
    private PDDocument document;
    private PDFRenderer renderer;

    public PDFDoc(byte[] buffer) throws PDFException {
        this.buffer = buffer;
    }

    public boolean isEmpty() {
        return buffer == null || buffer.length == 0;
    }

    /** Loads at once; a wrong password or a file that is no PDF throws. */
    public Progressive startLoad(byte[] password, boolean isCacheStream, Object pause) throws PDFException {
        load(password);
        return new Progressive(() -> true);
    }

    /**
     * Failures throw and success returns 0, whereas Foxit's load reports a wrong password or bad
     * format through its returned error code.
     */
    public int load(byte[] password) throws PDFException {
        if (document != null) return 0;
        try {
            document = Loader.loadPDF(buffer, password == null ? "" : new String(password, StandardCharsets.UTF_8));
        } catch (InvalidPasswordException e) {
            throw new PDFException("e_ErrPassword", e);
        } catch (IOException e) {
            throw new PDFException("e_ErrFormat", e);
        }
        return 0;
    }

    PDDocument document() throws PDFException {
        if (document == null) throw new PDFException("e_ErrNotLoaded");
        return document;
    }

    public PDFDictionary getInfo() throws PDFException {
        return new PDFDictionary(document().getDocumentInformation().getCOSObject());
    }

    public int getPageCount() throws PDFException {
        return document().getNumberOfPages();
    }

    public PDFPage getPage(int index) throws PDFException {
        if (index < 0 || index >= getPageCount()) throw new PDFException("e_ErrParam");
        return new PDFPage(this, index);
    }

    public Bookmark getRootBookmark() throws PDFException {
        return new Bookmark(this, document().getDocumentCatalog().getDocumentOutline());
    }

    synchronized String getPageText(int index) throws PDFException {
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(index + 1);
            stripper.setEndPage(index + 1);
            return stripper.getText(document());
        } catch (IOException e) {
            throw new PDFException("e_ErrUnknown", e);
        }
    }

    PDFRenderer renderer() throws PDFException {
        if (renderer == null) renderer = new PDFRenderer(document());
        return renderer;
    }

    public void delete() {
        try {
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
        document = null;
        renderer = null;
    }
}
