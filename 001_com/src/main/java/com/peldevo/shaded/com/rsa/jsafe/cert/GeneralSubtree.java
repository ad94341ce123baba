package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;

/**
 * This class represents the GeneralSubtree data structure, used for Name Constraints.
 */
public class GeneralSubtree {

    /**
     * Never null, because both constructors reject a null base. equals and hashCode therefore use
     * it without a check.
     */
    private GeneralName base;
    private int minimum;
    /**
     * -1 marks no maximum. The one-argument constructor keeps it, and toString omits it.
     */
    private int maximum = -1;

    /**
     * Constructs a GeneralSubtree with only the base GeneralName specified.
     * 
     * @param base the GeneralName of the GeneralSubtree
     * @throws IllegalArgumentException if base is null.
     */
    public GeneralSubtree(GeneralName base) {
        if (base == null) {
            throw new IllegalArgumentException("The base GeneralName is null");
        }
        this.base = base;
    }

    /**
     * Constructs a GeneralSubtree.
     * 
     * @param base the GeneralName of the GeneralSubtree
     * @param minimum the minimum value of this GeneralSubtree
     * @param maximum the maximum value of this GeneralSubtree
     * @throws IllegalArgumentException if base is null.
     */
    public GeneralSubtree(GeneralName base, int minimum, int maximum) {
        if (base == null) {
            throw new IllegalArgumentException("The base GeneralName is null");
        }
        this.base = base;
        // minimum and maximum are stored unchecked, and no ordering between them is enforced.
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Gets the base GeneralName of this GeneralSubTree.
     * 
     * @return the base GeneralName of this GeneralSubTree.
     */
    public GeneralName getBase() {
        return base;
    }

    /**
     * Gets the minimum value of this GeneralSubTree.
     * 
     * @return the minimum value of this GeneralSubTree
     */
    public int getMinimum() {
        return minimum;
    }

    /**
     * Gets the maximum value of this GeneralSubTree.
     * 
     * @return the maximum value of this GeneralSubTree.
     */
    public int getMaximum() {
        return maximum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeneralSubtree)) {
            return false;
        }
        GeneralSubtree tree = (GeneralSubtree) obj;
        // Compares base by its encoding plus both bounds, so GeneralSubtree(base) equals
        // GeneralSubtree(base, 0, -1).
        return (this.base.equals(tree.base) && this.minimum == tree.minimum && this.maximum == tree.maximum);
    }

    @Override
    public int hashCode() {
        return HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(7, base), minimum), maximum);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("BaseName: ").append(base);
        // The default bounds 0 and -1 are left out of the text.
        if (minimum != 0) {
            buffer.append(" min: ").append(minimum);
        }
        if (maximum != -1) {
            buffer.append(" max: ").append(maximum);
        }
        return buffer.toString();
    }

}
