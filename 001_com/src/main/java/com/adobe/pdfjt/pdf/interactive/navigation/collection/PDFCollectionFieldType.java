/*
 * Lists the collection field subtypes, pairs each with the place its value is read from, and maps
 * Subtype names back to constants. The private Source enum holds that pairing. The three isIn
 * methods test it, and exactly one of them is true for any constant. getInstance walks values() in
 * declaration order and returns the first constant whose name object is the one given.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * The kinds of collection field (a schema field's Subtype) and where each takes its value from:
 * text, date and number values are in the collection item; the file name and description in
 * the file specification; the dates and sizes in the embedded file.
 */
public enum PDFCollectionFieldType implements PDFASNameInterface
{
    text(ASName.create("S"), Source.CollectionItem),
    date(ASName.create("D"), Source.CollectionItem),
    number(ASName.create("N"), Source.CollectionItem),
    /**
     * The constant identifiers are used as they stand; getInstance matches on the Subtype name,
     * never on these identifiers.
     */
    file(ASName.create("F"), Source.FileSpec),
    Desc(ASName.create("Desc"), Source.FileSpec),
    ModDate(ASName.create("ModDate"), Source.EmbeddedFile),
    CreationDate(ASName.create("CreationDate"), Source.EmbeddedFile),
    size(ASName.create("Size"), Source.EmbeddedFile),
    compressedSize(ASName.create("CompressedSize"), Source.EmbeddedFile);

    /**
     * Private, so the source can be seen only through the three isIn tests.
     */
    private enum Source
    {
        CollectionItem, FileSpec, EmbeddedFile
    }

    private final ASName name;
    private final Source source;

    PDFCollectionFieldType(ASName name, Source source)
    {
        this.name = name;
        this.source = source;
    }

    @Override
    public ASName getName()
    {
        return this.name;
    }

    /**
     * The Subtype name, the same as getName.
     */
    public ASName getASName()
    {
        return this.name;
    }

    /**
     * Same as == on enum constants, so a null argument gives false.
     */
    public boolean equal(PDFCollectionFieldType other)
    {
        return this == other;
    }

    public boolean isInCollectionItem()
    {
        return this.source == Source.CollectionItem;
    }

    public boolean isInFileSpec()
    {
        return this.source == Source.FileSpec;
    }

    public boolean isInEmbeddedFile()
    {
        return this.source == Source.EmbeddedFile;
    }

    /**
     * Identity match on the Subtype name; unknown names give null.
     */
    public static PDFCollectionFieldType getInstance(ASName name)
    {
        for (PDFCollectionFieldType value : values())
        {
            // Compared with ==, so a name that is an equal-text but different object gives null.
            if (value.name == name)
            {
                return value;
            }
        }
        return null;
    }
}
