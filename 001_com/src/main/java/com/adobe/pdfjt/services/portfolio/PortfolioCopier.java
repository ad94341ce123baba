package com.adobe.pdfjt.services.portfolio;

import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNavigator;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionResourcesTree;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSchema;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionSplit;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;

/**
 * Helper class for copying PDFPortableCollection
 * navigator related objects between documents.
 */
public class PortfolioCopier
{
    /**
     * Copy a PDFPortableCollection from one document to another.
     *
     * @param srcDoc
     *            the source document
     * @param targetDoc
     *            the target document
     * @return the new collection, which will be null
     *            if and only if the source document has no collection.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFPortableCollection copyNavigator(final PDFDocument srcDoc, final PDFDocument targetDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Stays null only when the source has no collection. Otherwise the target always gets a
        // new collection, even without a navigator.
        PDFPortableCollection newNavigator = null;
        final PDFPortableCollection srcCol = srcDoc.requireCatalog().getCollection();
        if (srcCol != null)
        {
            // One clone manager is used for every object copied in this call.
            final CosCloneMgr mgr = new CosCloneMgr(targetDoc.getCosDocument());

            newNavigator = PDFPortableCollection.newInstance(targetDoc);
            // The view is copied whether or not a navigator exists.
            newNavigator.setView(srcCol.getView());

            final PDFCollectionNavigator srcNav = srcCol.getNavigator();
            PDFCollectionNavigator dstNav = null;
            if (srcNav != null)
            {
                dstNav = PDFCollectionNavigator.getInstance(mgr.clone(srcNav.getCosObject()));
            }

            // Schema and split are copied only when the source has a navigator. Without one, the
            // new collection carries just the view.
            if (dstNav != null)
            {
                newNavigator.setNavigator(dstNav);

                // The schema comes from the cloned navigator's initial fields, not from the source
                // collection's schema. A missing value explicitly sets the schema to null.
                final PDFCollectionSchema schema = dstNav.getInitialFields();
                if (schema == null)
                    newNavigator.setSchema(null);
                else
                    newNavigator.setSchema(PDFCollectionSchema.getInstance(mgr.clone(schema.getCosObject())));

                // The split is read from the source collection and cloned into the target.
                final PDFCollectionSplit split = srcCol.getSplit();
                if (split != null)
                    newNavigator.setSplit(PDFCollectionSplit.getInstance(mgr.clone(split.getCosObject())));
            }
        }
        return newNavigator;
    }

    /**
     * Copy a collection resources tree from one document to another.
     *
     * @param srcDoc
     *            the source document
     * @param targetDoc
     *            the target document
     * @return the new collection resources tree, which will be
     *             null if and only if the source document
     *             has no collection resources.
     */
    public static PDFCollectionResourcesTree copyCollectionResourcesTree(final PDFDocument srcDoc, final PDFDocument targetDoc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionResourcesTree entry = null;
        final PDFPortableCollection collection = srcDoc.requireCatalog().getCollection();
        if (collection != null)
        {
            final PDFCollectionResourcesTree src_resources = collection.getResources();
            // Null is returned when the source has no collection or its collection has no
            // resources.
            if (src_resources != null)
            {
                final CosCloneMgr mgr = new CosCloneMgr(targetDoc.getCosDocument());
                entry = PDFCollectionResourcesTree.getInstance(mgr.clone(src_resources.getCosObject()));
            }
        }
        return entry;
    }
}
