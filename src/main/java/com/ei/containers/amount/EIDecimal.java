/*
 * Immutable decimal value wrapping a BigDecimal. Each arithmetic method returns a new EIDecimal
 * and rounds to DECIMAL64 (16 significant digits, half-even), so results stay bounded and division
 * does not fail on repeating fractions. Ordering uses BigDecimal.compareTo, which ignores scale.
 * equals and hashCode use BigDecimal's scale-sensitive versions, so 2.0 and 2.00 compare as zero
 * but are not equal.
 */
package com.ei.containers.amount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * This container is built to handle maths without risks of precision lose...
 */
public class EIDecimal implements Comparable<EIDecimal>, Serializable {
    public static final EIDecimal HUNDRED = new EIDecimal("100");
    public static final EIDecimal ZERO = new EIDecimal("0");
    public static final EIDecimal ONE = new EIDecimal("1");

    private final BigDecimal bigDecimal;

    public EIDecimal(final String value) {
        // The string is rounded to 16 significant digits here; a malformed string throws
        // NumberFormatException.
        bigDecimal = new BigDecimal(value, MathContext.DECIMAL64);
    }

    public EIDecimal(final BigDecimal value) {
        // No rounding is applied: the given BigDecimal is kept with its full precision and scale.
        bigDecimal = value;
    }

    public EIDecimal add(final EIDecimal b) {
        return new EIDecimal(bigDecimal.add(b.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal divide(final EIDecimal b) {
        // Rounding to DECIMAL64 lets 1 / 3 return 0.3333333333333333 instead of throwing; a zero
        // divisor still throws ArithmeticException.
        return new EIDecimal(bigDecimal.divide(b.getBigDecimal(), MathContext.DECIMAL64));
    }

    public float floatValue() {
        return bigDecimal.floatValue();
    }

    public BigDecimal getBigDecimal() {
        return bigDecimal;
    }

    @Override
    public int hashCode() {
        return bigDecimal != null ? bigDecimal.hashCode() : 0;
    }

    public int intValue() {
        return bigDecimal.intValue();
    }

    public EIDecimal max(final EIDecimal b) {
        // The result wraps whichever operand's BigDecimal is larger, unrounded.
        return new EIDecimal(bigDecimal.max(b.getBigDecimal()));
    }

    public EIDecimal min(final EIDecimal b) {
        return new EIDecimal(bigDecimal.min(b.getBigDecimal()));
    }

    public EIDecimal multiply(final EIDecimal b) {
        return new EIDecimal(bigDecimal.multiply(b.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal subtract(final EIDecimal b) {
        return new EIDecimal(bigDecimal.subtract(b.getBigDecimal(), MathContext.DECIMAL64));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final EIDecimal eiDecimal = (EIDecimal) o;

        if (bigDecimal != null ? !bigDecimal.equals(eiDecimal.bigDecimal) : eiDecimal.bigDecimal != null) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(final EIDecimal eiDecimal) {
        return bigDecimal.compareTo(eiDecimal.getBigDecimal());
    }
}
