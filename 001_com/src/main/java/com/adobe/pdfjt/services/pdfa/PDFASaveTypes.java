/*
 * Describes which kind of save a PDF/A result allows, as one of four fixed instances numbered 0 to
 * 3, plus a flag saying whether linearization blocks an incremental save. Instances come only from
 * the constants, since the constructor is private; the flag starts false and changes only through
 * the setter.
 */
package com.adobe.pdfjt.services.pdfa;

public final class PDFASaveTypes
{
    int saveType;
    boolean linearizationBlockingIncSave;

    private PDFASaveTypes(int type)
    {
        saveType = type;
        linearizationBlockingIncSave = false;
    }

    public int getSaveType()
    {
        return saveType;
    }

    public boolean isLinearizationBlockingIncSave()
    {
        return linearizationBlockingIncSave;
    }

    public void setLinearizationBlockingIncSave(boolean linearizationBlockingIncSave)
    {
        // Each constant is a single shared instance, so a value set here is seen by every holder
        // of that constant.
        this.linearizationBlockingIncSave = linearizationBlockingIncSave;
    }

    @Override
    public String toString()
    {
        String info = "";

        if (this.isLinearizationBlockingIncSave())
        {
            info = "Linearization is blocking an incremental save. Allowed SaveType - ";
        }
        else
        {
            info = "Linearization is not blocking an incremental save. Allowed SaveType - ";
        }

        // Numbers match the constants below, and any other value is described as AnySave; for
        // example, FULL_OR_LINEARSAVE with the flag set yields the blocking message followed by
        // FullOrLinearSave.
        switch (saveType)
        {
            case 0:
                return info + " AnySave";

            case 1:
                return info + " FullOrLinearSave";

            case 2:
                return info + " PartiallyFixableByFullOrLinearSave";

            case 3:
                return info + " UnfixableErrors";

            default:
                return info + " AnySave";
        }
    }

    /**
     * Full or linear save not required.
     */
    public static final PDFASaveTypes ANYSAVE =
            new PDFASaveTypes(0);

    /**
     * Full or linear save required.
     */
    public static final PDFASaveTypes FULL_OR_LINEARSAVE =
            new PDFASaveTypes(1);

    /**
     * Full or linear save required to fix at least one error.
     */
    public static final PDFASaveTypes PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE =
            new PDFASaveTypes(2);

    /**
     * There are unfixable errors. Errors cannot be fixed.
     */
    public static final PDFASaveTypes UNFIXABLE_ERRORS =
            new PDFASaveTypes(3);
}
