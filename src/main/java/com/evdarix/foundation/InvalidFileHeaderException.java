/*
 * Checked IOException subtype built from a single message string.
 */
package com.evdarix.foundation;

import java.io.IOException;

public class InvalidFileHeaderException extends IOException {

    private static final long serialVersionUID = 1L;

    public InvalidFileHeaderException(String alertMessage) {
    }

}
