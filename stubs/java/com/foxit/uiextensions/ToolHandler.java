// Stand-in for the Foxit PDF SDK UI extensions (com.foxit.uiextensions), which no registry serves.
// A tool of the viewer's UI; the stand-in viewer has none.
package com.foxit.uiextensions;

public interface ToolHandler {
}
