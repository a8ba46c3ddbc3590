/*
 * Checked IOException subtype with a single String constructor.
 */
package com.evdarix.foundation;

import java.io.IOException;

public class DiskIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public DiskIOException(String alertMessage) {
    }

}
