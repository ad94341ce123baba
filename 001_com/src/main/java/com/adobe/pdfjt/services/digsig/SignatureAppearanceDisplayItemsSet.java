package com.adobe.pdfjt.services.digsig;

/**
 * <p>A SignatureAppearanceDisplayItemsSet is an ORed set of disjoint rendering items.</p>
 * <p>This class is a container for the enumerations of signature rendering items, with
 * a specific default set initialized, a complete set initialized, as well as methods for
 * enabling or disabling individual rendering items in a specific set.</p>
 * 
 */
public final class SignatureAppearanceDisplayItemsSet
        extends SignatureAppearanceDisplayItems {

    /**
     * Each item takes one bit. Bit 1 (value 2) is not assigned, so the item values are 1, 4, 8,
     * 16, 32 and 64.
     */
    public static final SignatureAppearanceDisplayItems kShowName  =
            new SignatureAppearanceDisplayItems(1<<0);

    public static final SignatureAppearanceDisplayItems kShowDate  =
            new SignatureAppearanceDisplayItems(1<<2);

    public static final SignatureAppearanceDisplayItems kShowLocation  =
            new SignatureAppearanceDisplayItems(1<<3);

    public static final SignatureAppearanceDisplayItems kShowReason  =
            new SignatureAppearanceDisplayItems(1<<4);

    public static final SignatureAppearanceDisplayItems kShowDN  =
        new SignatureAppearanceDisplayItems(1<<5);

    public static final SignatureAppearanceDisplayItems kShowLabels  =
            new SignatureAppearanceDisplayItems(1<<6);

    /**
     * The OR of all six items: 1|4|8|16|32|64 = 125.
     */
    public static final SignatureAppearanceDisplayItems kShowAll =
            new SignatureAppearanceDisplayItems(kShowLabels.value |
                    kShowName.value |
                    kShowLocation.value |
                    kShowDN.value |
                    kShowDate.value |
                    kShowReason.value);

    private SignatureAppearanceDisplayItemsSet(SignatureAppearanceDisplayItems val) {
        super(val);
    }

    public static SignatureAppearanceDisplayItemsSet newInstance() {
        // A set made with no argument starts with every item enabled.
        return new SignatureAppearanceDisplayItemsSet(kShowAll);
    }

    public static SignatureAppearanceDisplayItemsSet
                                    newInstance(SignatureAppearanceDisplayItems val) {
        return new SignatureAppearanceDisplayItemsSet(val);
    }


    /**
     * Enable a rendering display items: <code>SignatureAppearanceDisplayItems</code>
     * @param item the items to enable
     */
    public void enable(SignatureAppearanceDisplayItems item) {
        // Only the item's bits are set, so enabling the same item twice has no further effect.
        this.value |= item.value;
    }

    /**
     * Disable a rendering display items: <code>SignatureAppearanceDisplayItems</code>
     * @param item the items to disable
     */
    public void disable(SignatureAppearanceDisplayItems item) {
        // Only the item's bits are cleared. For example, 125 with kShowDate (4) disabled gives
        // 121, and disabling an item that is not set leaves the value unchanged.
        this.value &= ~item.value;
    }

}
