/*
 * Defines a closed set of save-type values, each pairing a numeric severity code with a flag that
 * tells whether linearization alone blocks an incremental save. The private constructor limits the
 * values to the shared constants, so they can be compared by reference. toString builds a readable
 * message from both parts.
 */
package com.adobe.pdfjt.services.pdfa2;

/**
 * The kind of save a PDF/A-2 validation found necessary to fix the file structure
 * errors. Only the shared instances exist.
 */
public final class PDFA2SaveTypes
{
    /**
     * Codes rise with the need: 0 any save, 1 full or linear save, 2 a full or linear save fixes
     * only some errors, 3 unfixable.
     */
    private final int saveType;
    private final boolean linearizationBlockingIncSave;

    private PDFA2SaveTypes(int type, boolean linearizationBlockingIncSave)
    {
        this.saveType = type;
        this.linearizationBlockingIncSave = linearizationBlockingIncSave;
    }

    public int getSaveType()
    {
        return saveType;
    }

    /**
     * True when only the linearization of the file keeps an incremental save from
     * being enough.
     */
    public boolean isLinearizationBlockingIncSave()
    {
        return linearizationBlockingIncSave;
    }

    @Override
    public String toString()
    {
        // The prefix depends only on the flag and the suffix only on the code; for example,
        // FULL_OR_LINEARSAVE_ONLY_LINEARIZATION_BLOCKING_INCRSAVE has code 1 and flag true, so it
        // gives the blocking prefix followed by FullOrLinearSave.
        String info = linearizationBlockingIncSave
            ? "Linearization is blocking an incremental save. Allowed SaveType - "
            : "Linearization is not blocking an incremental save. Allowed SaveType - ";
        switch (saveType)
        {
            case 1:
                return info + "FullOrLinearSave";
            case 2:
                return info + "PartiallyFixableByFullOrLinearSave";
            case 3:
                return info + "UnfixableErrors";
            // Code 0, used by ANYSAVE, falls into this default branch, as would any other unlisted
            // code.
            default:
                return info + "AnySave";
        }
    }

    /**
     * Full or linear save not required.
     */
    public static final PDFA2SaveTypes ANYSAVE = new PDFA2SaveTypes(0, false);
    /**
     * Full or linear save required.
     */
    public static final PDFA2SaveTypes FULL_OR_LINEARSAVE = new PDFA2SaveTypes(1, false);
    /**
     * Full or linear save required, only because linearization blocks an incremental save.
     */
    public static final PDFA2SaveTypes FULL_OR_LINEARSAVE_ONLY_LINEARIZATION_BLOCKING_INCRSAVE = new PDFA2SaveTypes(1, true);
    /**
     * Full or linear save required to fix at least one error.
     */
    public static final PDFA2SaveTypes PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE = new PDFA2SaveTypes(2, false);
    /**
     * Full or linear save required to fix at least one error, linearization blocking an
     * incremental save.
     */
    public static final PDFA2SaveTypes PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE_ONLY_LINEARIZATION_BLOCKING_INCRSAVE = new PDFA2SaveTypes(2, true);
    /**
     * There are unfixable errors. Errors cannot be fixed.
     */
    public static final PDFA2SaveTypes UNFIXABLE_ERRORS = new PDFA2SaveTypes(3, false);
}
