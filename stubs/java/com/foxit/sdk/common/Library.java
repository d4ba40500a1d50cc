// Stand-in for the Foxit PDF SDK (com.foxit.sdk.common), which no registry serves. The licence
// check: this stand-in holds no licence and never accepts a serial number or key.
package com.foxit.sdk.common;

public class Library {
    public static final int e_ErrSuccess = 0;
    public static final int e_ErrInvalidLicense = 7;

    public static int initialize(String serialNumber, String key) {
        return e_ErrInvalidLicense;
    }
}
