// Stand-in for the Foxit PDF SDK UI extensions (com.foxit.uiextensions), which no registry serves:
// only the members the project calls. A module of the viewer's UI; the stand-in viewer has none.
package com.foxit.uiextensions;

public interface Module {
    boolean unloadModule();
}
