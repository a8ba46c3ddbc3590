/*
 * Declares a public final class with no fields or methods, so nothing can subclass it.
 */
package app.support;

public final class SupportHelper {}
