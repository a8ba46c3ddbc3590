/*
 * Null-tolerant equality: two nulls are equal, and one null is never equal to a non-null.
 */
package com.e_i.presse.core.utils;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) { return ( a == null && b == null ) ||  ( a != null && b != null && a.equals(b) ); }
}
