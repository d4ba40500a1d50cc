// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf.actions), which no registry serves: only the
// members the project calls. A link to a URI.
package com.foxit.sdk.pdf.actions;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

public class URIAction extends Action {
    public URIAction(Action action) {
        super(action.doc, action.action);
    }

    public String getURI() {
        return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : "";
    }
}
