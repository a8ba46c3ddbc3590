/*
 * Checked exception that keeps the throwable behind a parse failure in its own field, which can be
 * read or replaced later.
 */
package com.ei.webservice.exceptions;

public class ParserException extends Exception {

    private Throwable originalException;

    public ParserException(Throwable originalException) {
        this.originalException = originalException;
    }

    public Throwable getOriginalException() {
        return originalException;
    }

    /**
     * Takes only an Exception, while the constructor accepts any Throwable, so an Error can be
     * stored only at construction.
     */
    public void setOriginalException(Exception originalException) {
        this.originalException = originalException;
    }
}
