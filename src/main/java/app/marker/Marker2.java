/*
 * Declares an empty, final, memberless class that no other class can extend.
 */
package app.marker;

public final class Marker2 {}
