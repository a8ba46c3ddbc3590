/*
 * A single-method callback interface whose execute() takes no arguments and returns nothing.
 */
package com.evdarix.lib.pdfreader.runtime;

public interface Releasable
{
    void execute();
}
