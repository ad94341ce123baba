package net.normelia.dsm.pades.signature;

/**
 * Values 0 to 3. From 1 upward, each level permits more changes after certification: none, then
 * form filling, then form filling and annotations.
 */
public enum CertificationLevel {

    /**
     * Not certified
     */
    NONE(0),

    /**
     * Certified, no changes allowed
     */
    CERTIFIED_NO_CHANGES_ALLOWED(1),

    /**
     * Certified, form filling allowed
     */
    CERTIFIED_FORM_FILLING(2),

    /**
     * Certified, form filling and annotations allowed
     */
    CERTIFIED_FORM_FILLING_AND_ANNOTATIONS(3);

    /**
     * The int value of this enum value.
     */
    private int value;

    /**
     * Creates a certification level.
     * @param value the int value of this enum value
     */
    private CertificationLevel(int value) {
        this.value = value;
    }

    /**
     * Gets the value.
     * @return the int that corresponds with this enum value
     */
    public int value() {
        return value;
    }

    /**
     * Gets the enum value corresponding with a specific value.
     * @param value an integer
     * @return a certification level
     */
    static public CertificationLevel valueOf(int value) {
        // This overloads the generated valueOf(String). It is a linear scan over the four levels;
        // an unknown value such as 4 or -1 throws instead of returning null.
        for (CertificationLevel level: values())
            if (level.value == value)
                return level;
        throw new IllegalArgumentException("Unknown level: " + value);
    }
}
