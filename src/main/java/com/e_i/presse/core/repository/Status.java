package com.e_i.presse.core.repository;

/**
 * Status of a resource that is provided to the UI.
 */
@Deprecated
public enum Status {
    SUCCESS,
    ERROR,
    /**
     * loading may still carry data, such as a cached value shown while the fetch runs.
     */
    LOADING
}
