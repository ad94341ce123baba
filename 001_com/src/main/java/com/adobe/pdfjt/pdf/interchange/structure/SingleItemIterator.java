/*
 * Iterator over a single structure content item: it yields the item passed in once, then reports
 * that no items remain. remove does nothing.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

class SingleItemIterator extends PDFStructureContentIterator
{
    PDFStructureContentInterface pending;

    SingleItemIterator(PDFStructureContentInterface item)
    {
        super(item);
        pending = item;
    }

    @Override
    public boolean hasNext()
    {
        return pending != null;
    }

    @Override
    public PDFStructureContentInterface next()
    {
        // Clearing pending ends the iteration; calling next again returns null rather than
        // throwing.
        PDFStructureContentInterface ret = pending;
        pending = null;
        return ret;
    }

    @Override
    public void remove()
    {
        // no-op for this implementation
    }

    @Override
    public boolean isScalar() { return true; }

    public PDFStructureContentInterface nextItem()
    {
        return next();
    }
}
