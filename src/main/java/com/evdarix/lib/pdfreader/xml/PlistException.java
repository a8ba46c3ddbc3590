/*
 * Checked exception for XML parse failures and unexpected element structure in this package.
 */
package com.evdarix.lib.pdfreader.xml;

public class PlistException extends Exception {

    public PlistException(Throwable cause) {
        super(cause);
    }

    public PlistException(String message) {
        super(message);
    }

    public PlistException(String message, Throwable cause) {
        super(message, cause);
    }

}
