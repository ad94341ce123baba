package com.adobe.pdfjt.core.cos;

/**
 * Indicate the type of repair needed.
 */
public enum REPAIRTYPE
{
    /**
     * Declaration order fixes ordinal(): xrefRepair is 0 and sizeEntryRepair is 1.
     */
    xrefRepair,
    sizeEntryRepair
}
