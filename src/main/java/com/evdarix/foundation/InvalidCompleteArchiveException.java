/*
 * Thrown by CompleteArchive.resolveEntry for entries outside the destination; unpackTo catches it
 * and returns null.
 */
package com.evdarix.foundation;

import java.io.IOException;

public class InvalidCompleteArchiveException extends IOException {

    private static final long serialVersionUID = 1L;

    public InvalidCompleteArchiveException(String alertMessage) {
    }

}
