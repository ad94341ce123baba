/*
 * Base for fixed-point multipliers: subclasses fill table, tableWidth and windowCount in
 * buildTable or loadTable before multiply can use them. The table belongs to the one point given
 * at construction.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

/**
 * Multiplies one fixed point by scalars with the help of a table of its multiples, built once or
 * loaded from an encoding.
 */
public abstract class EcMultiplier implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The fixed point. */
    protected final EcPoint basePoint;

    /** The curve of the fixed point. */
    protected final Curve curve;

    /** The table of multiples; null until built or loaded. */
    protected EcPoint[] table;

    /** Entries per table row. */
    protected int tableWidth;

    /** Number of table rows, one per window of the scalar. */
    protected int windowCount;

    protected EcMultiplier(EcPoint basePoint) {
        // The curve is taken from the point itself, so the two can never disagree.
        this.basePoint = basePoint;
        this.curve = basePoint.getCurve();
    }

    /**
     * Loads the table from its encoding: every entry as affine x then y.
     */
    public abstract void loadTable(byte[] encoded);

    /**
     * Computes the table from the fixed point.
     */
    public abstract void buildTable();

    /**
     * Returns scalar times the fixed point.
     */
    public abstract EcPoint multiply(BigNum2 scalar);
}
