/*
 * Holds a document and the hash code it had at construction. compare matches two cores by that
 * stored hash, which is kept even after takeDocument clears the document reference.
 */
package com.adobe.pdfjt.core.cos;

public class PDFCore
{
    protected PDFCore(CosDocument doc)
    {
        document = doc;
        hash = doc.hashCode();
    }

    CosDocument takeDocument()
    {
        CosDocument doc = document;
        document = null;
        return doc;
    }

    private int getHash()
    {
        return hash;
    }

    public boolean compare(PDFCore other_rxCore)
    {
        return other_rxCore.getHash() == hash;
    }

    private CosDocument document;
    private int hash;
}
