/*
 * Maps each form field kind to its FT name, and maps back from a name to a kind through
 * getInstance.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * The field types, each standing for its FT name: Btn, Tx, Ch and Sig.
 */
public enum PDFFieldType implements PDFASNameInterface
{
    Button(ASName.k_Btn),
    Text(ASName.k_Tx),
    Choice(ASName.k_Ch),
    Signature(ASName.k_Sig);

    private final ASName name;

    PDFFieldType(ASName name)
    {
        this.name = name;
    }

    @Override
    public ASName getName()
    {
        return this.name;
    }

    /**
     * The FT name, the same as getName.
     */
    public ASName getValue()
    {
        return this.name;
    }

    /**
     * Identity match on the FT name; unknown names give null.
     */
    public static PDFFieldType getInstance(ASName name)
    {
        for (PDFFieldType value : values())
        {
            // This compares references, not equal contents: a name with the text of k_Tx that is a
            // separate object matches nothing and gives null.
            if (value.name == name)
            {
                return value;
            }
        }
        return null;
    }
}
