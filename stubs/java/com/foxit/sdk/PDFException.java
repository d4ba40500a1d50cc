// Stand-in for the Foxit PDF SDK (com.foxit.sdk), which no registry serves: only the members the
// project calls. The error a document, page or search operation reports.
package com.foxit.sdk;

public class PDFException extends Exception {
    public PDFException(String message) {
        super(message);
    }

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
