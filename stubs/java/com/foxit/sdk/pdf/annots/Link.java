// Stand-in for the Foxit PDF SDK (com.foxit.sdk.pdf.annots), which no registry serves: only the
// members the project calls. A link annotation of a page.
package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.pdf.actions.Action;

public class Link {
    private final Action action;

    public Link(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
