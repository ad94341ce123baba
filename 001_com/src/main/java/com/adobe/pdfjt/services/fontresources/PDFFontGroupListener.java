package com.adobe.pdfjt.services.fontresources;

import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.document.listener.GroupDocumentListener;

/**
 * The PDFFontGroupListener keeps track of the cache created by PDFFontListener. PDFFontGroupListener is not used
 * directly but registered with the document instance so that it can be used further to get PDFFontListener.
 *
 */
public class PDFFontGroupListener
    extends GroupDocumentListener
{
    /**
     * The class object is the registry key, so each document registry holds at most one group
     * listener.
     */
    private static final Object groupKey = PDFFontGroupListener.class;

    private PDFFontGroupListener(
        final PDFDocument doc)
    {
        super(doc, groupKey);
    }

    /**
     * This method returns the PDFFontGroupListener from the DocumentListenerRegistry.
     * <p>
     * Note: It is held strongly.
     * @param doc
     * @return PDFFontGroupListener
     */

    public static PDFFontGroupListener getFontGroupListener(final PDFDocument doc)
    {
        final DocumentListenerRegistry registry = doc.getListenerRegistry();
        PDFFontGroupListener groupListener = (PDFFontGroupListener) registry.getListener(groupKey);
        if (groupListener == null)
        {
            groupListener = new PDFFontGroupListener(doc);
            registry.registerListener(groupKey, groupListener);
            // Held strongly so that the registry keeps the group, and the font listener registered
            // in it, alive as long as the registry lives.
            registry.holdStrongly(groupKey, true);
        }
        return groupListener;
    }
}
