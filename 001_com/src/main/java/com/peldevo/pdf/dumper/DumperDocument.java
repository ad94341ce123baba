/*
 * Document model that the content stream parser fills through the factory it hands out.
 * dumpDisplayArea then walks a finished display area and has each item write itself into a fresh
 * buffer on the given context. Metadata is neither stored nor returned.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DocumentInterface;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.MetaData;

import java.util.Iterator;
import java.util.List;

public class DumperDocument implements
        DocumentInterface<DumperGraphicsState, DumperTextState, DumperContentItem, DumperDisplayArea> {
    /** The display area list. */
    private List<DumperDisplayArea> displayAreaList;

    /** The factory. */
    private DumperFactory factory;

    @Override
    public List<DumperDisplayArea> getDisplayAreaList() {
        return displayAreaList;
    }

    @Override
    public void setDisplayAreaList(final List<DumperDisplayArea> displayAreaList) {
        this.displayAreaList = displayAreaList;
    }

    @Override
    public MetaData getMetadata() {
        return null;
    }

    @Override
    public void setMetadata(final MetaData metadata) {
        // Not implemented
    }

    @Override
    public FactoryInterface<DumperGraphicsState, DumperTextState, DumperContentItem, DumperDisplayArea> getFactory() {
        // The factory is created once and reused, so element ids from its counter keep rising
        // across every item created through this document.
        if (factory == null) {
            factory = new DumperFactory();
        }

        return factory;
    }

    String dumpDisplayArea(final DumperDisplayArea dda, final DumperDocumentContext ddc)
            throws PDFInvalidDocumentException {
        final ContentItemsList<DumperGraphicsState, DumperContentItem> contentItems = dda.getContentItems();

        // A new 512-character buffer replaces any earlier one, so each call returns only this
        // area's text while names already given in the context carry over.
        ddc.setStringBuffer(new StringBuffer(512));

        for (final Iterator i = contentItems.iterator(); i.hasNext();) {
            final AbstractContentItem<?> item = (AbstractContentItem<?>) i.next();

            // Items are written in list order, and each one appends its own block to the context's
            // buffer.
            item.writeToDisplayArea(ddc);
        }

        return ddc.getStringBuffer().toString();
    }

}
