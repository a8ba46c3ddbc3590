/*
 * Static comparison helpers built on EIDecimal.compareTo, so values compare numerically regardless
 * of scale (1.0 equals 1.00). "Inferior" and "Superior" include equality and the "Strictly"
 * variants exclude it; each ToZero variant compares against EIDecimal.ZERO.
 */
package com.ei.containers.amount;

public class EIDecimalUtils {

    public static boolean isEqualTo(final EIDecimal a, final EIDecimal b) {
        return a.compareTo(b) == 0;
    }

    public static boolean isEqualToZero(final EIDecimal a) {
        return EIDecimal.ZERO.compareTo(a) == 0;
    }

    public static boolean isInferior(final EIDecimal a, final EIDecimal b) {
        return a.compareTo(b) <= 0;
    }

    public static boolean isInferiorToZero(final EIDecimal a) {
        // True for zero itself as well as for negative values.
        return isInferior(a, EIDecimal.ZERO);
    }

    public static boolean isStrictlyInferior(final EIDecimal a, final EIDecimal b) {
        // BigDecimal.compareTo returns only -1, 0 or 1, so testing for -1 means strictly less.
        return a.compareTo(b) == -1;
    }

    public static boolean isStrictlyInferiorToZero(final EIDecimal a) {
        return isStrictlyInferior(a, EIDecimal.ZERO);
    }

    public static boolean isStrictlySuperior(final EIDecimal a, final EIDecimal b) {
        return a.compareTo(b) == 1;
    }

    public static boolean isStrictlySuperiorToZero(final EIDecimal a) {
        return isStrictlySuperior(a, EIDecimal.ZERO);
    }


    public static boolean isSuperior(final EIDecimal a, final EIDecimal b) {
        return a.compareTo(b) >= 0;
    }

    public static boolean isSuperiorToZero(final EIDecimal a) {
        return isSuperior(a, EIDecimal.ZERO);
    }
}
