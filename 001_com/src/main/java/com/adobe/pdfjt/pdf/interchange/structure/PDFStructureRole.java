/*
 * Defines the fixed set of standard PDF structure element types, pairing each type name with a
 * category from PDFStructureRoleType: Group, Block, Table, Inline or Illustration. Every role is a
 * shared static instance built from a matching ASName constant. The private constructor means no
 * other instances can be made. A lookup table holding all 49 roles lets getRole turn an ASName
 * back into its role object, returning null for names outside the set. Static fields initialise
 * top to bottom, so the name constants must come before the roles, and the roles before the table.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.types.ASName;

public class PDFStructureRole
{
    /**
     * Name constants for the 49 standard types, one for each role below. They are declared first
     * because Java runs static initialisers in source order, and a role created above its constant
     * would receive a null name.
     */
    public final static ASName k_Document = ASName.create("Document");
    public final static ASName k_Part = ASName.create("Part");
    public final static ASName k_Art = ASName.create("Art");
    public final static ASName k_Sect = ASName.create("Sect");
    public final static ASName k_Div = ASName.create("Div");
    public final static ASName k_BlockQuote = ASName.create("BlockQuote");
    public final static ASName k_Caption = ASName.create("Caption");
    public final static ASName k_TOC = ASName.create("TOC");
    public final static ASName k_TOCI = ASName.create("TOCI");
    public final static ASName k_Index = ASName.create("Index");
    public final static ASName k_NonStruct = ASName.create("NonStruct");
    public final static ASName k_Private = ASName.create("Private");
    public final static ASName k_P = ASName.create("P");
    public final static ASName k_H1 = ASName.create("H1");
    public final static ASName k_H4 = ASName.create("H4");
    public final static ASName k_H = ASName.create("H");
    public final static ASName k_H2 = ASName.create("H2");
    public final static ASName k_H5 = ASName.create("H5");
    public final static ASName k_H3 = ASName.create("H3");
    public final static ASName k_H6 = ASName.create("H6");
    public final static ASName k_L = ASName.create("L");
    public final static ASName k_Lbl = ASName.create("Lbl");
    public final static ASName k_LI = ASName.create("LI");
    public final static ASName k_LBody = ASName.create("LBody");
    public final static ASName k_Table = ASName.create("Table");
    public final static ASName k_TR = ASName.create("TR");
    public final static ASName k_TH = ASName.create("TH");
    public final static ASName k_TD = ASName.create("TD");
    public final static ASName k_THead = ASName.create("THead");
    public final static ASName k_TBody = ASName.create("TBody");
    public final static ASName k_TFoot = ASName.create("TFoot");
    public final static ASName k_Span = ASName.create("Span");
    public final static ASName k_Quote = ASName.create("Quote");
    public final static ASName k_Note = ASName.create("Note");
    public final static ASName k_Reference = ASName.create("Reference");
    public final static ASName k_BibEntry = ASName.create("BibEntry");
    public final static ASName k_Code = ASName.create("Code");
    public final static ASName k_Link = ASName.create("Link");
    public final static ASName k_Annot = ASName.create("Annot");
    public final static ASName k_Ruby = ASName.create("Ruby");
    public final static ASName k_RB = ASName.create("RB");
    public final static ASName k_RT = ASName.create("RT");
    public final static ASName k_RP = ASName.create("RP");
    public final static ASName k_Warichu = ASName.create("Warichu");
    public final static ASName k_WT = ASName.create("WT");
    public final static ASName k_WP = ASName.create("WP");
    public final static ASName k_Figure = ASName.create("Figure");
    public final static ASName k_Formula = ASName.create("Formula");
    public final static ASName k_Form = ASName.create("Form");

    /**
     * Group roles, 12 in all, from Document through Private. Each pairs its name constant with
     * PDFStructureRoleType.Group. The category is fixed at construction and read back through
     * getType.
     */
    public final static PDFStructureRole Document =
                        new PDFStructureRole(k_Document, PDFStructureRoleType.Group);
    public final static PDFStructureRole Part =
                        new PDFStructureRole(k_Part, PDFStructureRoleType.Group);
    public final static PDFStructureRole Art =
                        new PDFStructureRole(k_Art, PDFStructureRoleType.Group);
    public final static PDFStructureRole Sect =
                        new PDFStructureRole(k_Sect, PDFStructureRoleType.Group);
    public final static PDFStructureRole Div =
                        new PDFStructureRole(k_Div, PDFStructureRoleType.Group);
    public final static PDFStructureRole BlockQuote =
                        new PDFStructureRole(k_BlockQuote, PDFStructureRoleType.Group);
    public final static PDFStructureRole Caption =
                        new PDFStructureRole(k_Caption, PDFStructureRoleType.Group);
    public final static PDFStructureRole TOC =
                        new PDFStructureRole(k_TOC, PDFStructureRoleType.Group);
    public final static PDFStructureRole TOCI =
                        new PDFStructureRole(k_TOCI, PDFStructureRoleType.Group);
    public final static PDFStructureRole Index =
                        new PDFStructureRole(k_Index, PDFStructureRoleType.Group);
    public final static PDFStructureRole NonStruct =
                        new PDFStructureRole((k_NonStruct), PDFStructureRoleType.Group);
    public final static PDFStructureRole Private =
                        new PDFStructureRole(k_Private, PDFStructureRoleType.Group);

    /**
     * Block roles, 12 in all, P through LBody. The headings appear in the order H1, H4, H, H2, H5,
     * H3, H6. That order changes nothing, because lookups match by name and every name here is
     * distinct.
     */
    public final static PDFStructureRole P =
                        new PDFStructureRole(k_P, PDFStructureRoleType.Block);
    public final static PDFStructureRole H1 =
                        new PDFStructureRole(k_H1, PDFStructureRoleType.Block);
    public final static PDFStructureRole H4 =
                        new PDFStructureRole(k_H4, PDFStructureRoleType.Block);
    public final static PDFStructureRole H =
                        new PDFStructureRole(k_H, PDFStructureRoleType.Block);
    public final static PDFStructureRole H2 =
                        new PDFStructureRole(k_H2, PDFStructureRoleType.Block);
    public final static PDFStructureRole H5 =
                        new PDFStructureRole(k_H5, PDFStructureRoleType.Block);
    public final static PDFStructureRole H3 =
                        new PDFStructureRole(k_H3, PDFStructureRoleType.Block);
    public final static PDFStructureRole H6 =
                        new PDFStructureRole(k_H6, PDFStructureRoleType.Block);
    public final static PDFStructureRole L =
                        new PDFStructureRole(k_L, PDFStructureRoleType.Block);
    public final static PDFStructureRole Lbl =
                        new PDFStructureRole(k_Lbl, PDFStructureRoleType.Block);
    public final static PDFStructureRole LI =
                        new PDFStructureRole(k_LI, PDFStructureRoleType.Block);
    public final static PDFStructureRole LBody =
                        new PDFStructureRole(k_LBody, PDFStructureRoleType.Block);

    /**
     * Table roles, 7 in all: Table itself and the six names that follow it. All share the Table
     * category, so getType alone cannot tell a Table role from a TBody role.
     */
    public final static PDFStructureRole Table =
                        new PDFStructureRole(k_Table, PDFStructureRoleType.Table);
    public final static PDFStructureRole TR =
                        new PDFStructureRole(k_TR, PDFStructureRoleType.Table);
    public final static PDFStructureRole TH =
                        new PDFStructureRole(k_TH, PDFStructureRoleType.Table);
    public final static PDFStructureRole TD =
                        new PDFStructureRole(k_TD, PDFStructureRoleType.Table);
    public final static PDFStructureRole THead =
                        new PDFStructureRole(k_THead, PDFStructureRoleType.Table);
    public final static PDFStructureRole TBody =
                        new PDFStructureRole(k_TBody, PDFStructureRoleType.Table);
    public final static PDFStructureRole TFoot =
                        new PDFStructureRole(k_TFoot, PDFStructureRoleType.Table);

    /**
     * Inline roles, 15 in all, from Span through WP, including Ruby and Warichu together with the
     * two-letter roles listed after each.
     */
    public final static PDFStructureRole Span =
                        new PDFStructureRole(k_Span, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Quote =
                        new PDFStructureRole(k_Quote, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Note =
                        new PDFStructureRole(k_Note, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Reference =
                        new PDFStructureRole(k_Reference, PDFStructureRoleType.Inline);
    public final static PDFStructureRole BibEntry =
                        new PDFStructureRole(k_BibEntry, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Code =
                        new PDFStructureRole(k_Code, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Link =
                        new PDFStructureRole(k_Link, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Annot =
                        new PDFStructureRole(k_Annot, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Ruby =
                        new PDFStructureRole(k_Ruby, PDFStructureRoleType.Inline);
    public final static PDFStructureRole RB =
                        new PDFStructureRole(k_RB, PDFStructureRoleType.Inline);
    public final static PDFStructureRole RT =
                        new PDFStructureRole(k_RT, PDFStructureRoleType.Inline);
    public final static PDFStructureRole RP =
                        new PDFStructureRole(k_RP, PDFStructureRoleType.Inline);
    public final static PDFStructureRole Warichu =
                        new PDFStructureRole(k_Warichu, PDFStructureRoleType.Inline);
    public final static PDFStructureRole WT =
                        new PDFStructureRole(k_WT, PDFStructureRoleType.Inline);
    public final static PDFStructureRole WP =
                        new PDFStructureRole(k_WP, PDFStructureRoleType.Inline);

    /**
     * Illustration roles, 3 in all: Figure, Formula and Form.
     */
    public final static PDFStructureRole Figure =
                        new PDFStructureRole(k_Figure, PDFStructureRoleType.Illustration);
    public final static PDFStructureRole Formula =
                        new PDFStructureRole(k_Formula, PDFStructureRoleType.Illustration);
    public final static PDFStructureRole Form =
                        new PDFStructureRole(k_Form, PDFStructureRoleType.Illustration);

    /**
     * Lookup table scanned by getRole, holding each of the 49 roles once, in declaration order. It
     * must stay below the role fields. If it were placed above them, static initialisation would
     * fill it with nulls, and getRole would throw NullPointerException on its first getName call.
     * Adding a role needs a name constant, an instance and an entry here, or getRole will not find
     * it.
     */
    private final static PDFStructureRole[] allRoles =
    {
        Document,
        Part,
        Art,
        Sect,
        Div,
        BlockQuote,
        Caption,
        TOC,
        TOCI,
        Index,
        NonStruct,
        Private,

        P,
        H1,
        H4,
        H,
        H2,
        H5,
        H3,
        H6,
        L,
        Lbl,
        LI,
        LBody,

        Table,
        TR,
        TH,
        TD,
        THead,
        TBody,
        TFoot,

        Span,
        Quote,
        Note,
        Reference,
        BibEntry,
        Code,
        Link,
        Annot,
        Ruby,
        RB,
        RT,
        RP,
        Warichu,
        WT,
        WP,

        Figure,
        Formula,
        Form
    };

    /**
     * Standard type name; getRole matches on it and isEqual compares it.
     */
    private final ASName name;
    /**
     * Category the role belongs to, such as Group or Inline, read through getType.
     */
    private final PDFStructureRoleType type;

    /**
     * Private, so the static instances above are the only roles that exist, and getRole never
     * builds a new one.
     */
    private PDFStructureRole(ASName name, PDFStructureRoleType type)
    {
        this.name = name;
        this.type = type;
    }

    public ASName getName()
    {
        return name;
    }

    /**
     * Maps a type name to its shared role by a linear scan over allRoles, returning the first role
     * whose name equals the argument. For example, getRole(ASName.create("H3")) finds no match at
     * indices 0 to 17 and returns H3 at index 18. A name outside the standard set, such as a
     * custom type, yields null, so callers must handle that case.
     */
    public static PDFStructureRole getRole(ASName structureRoleName)
    {
        for(int i = 0; i < allRoles.length; ++i)
        {
            if(allRoles[i].getName().equals(structureRoleName))
            {
                return allRoles[i];
            }
        }
        // Reached only when no standard name matched.
        return null;
    }

    /**
     * Compares by name rather than by identity, so two role objects with equal names count as
     * equal. A null argument throws NullPointerException from other.getName().
     */
    public boolean isEqual(PDFStructureRole other)
    {
        return getName().equals(other.getName());
    }

    /**
     * Returns the category fixed at construction, so callers can treat every role of one category
     * alike without listing names.
     */
    public PDFStructureRoleType getType()
    {
        return type;
    }
}
