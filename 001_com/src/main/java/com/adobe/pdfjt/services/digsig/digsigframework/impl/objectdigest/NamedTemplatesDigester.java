/*
 * Feeds the template name tree and then the page name tree into one digest, walking each tree in
 * key order. For every entry a child ObjectDigester hashes the entry name, then the page contents
 * if allowed, then the page's annotations. The child's result is passed to this digester's update.
 * The selector is asked twice: shouldDigestTemplate(false) gates each entry and
 * shouldDigestTemplate(true) gates its contents, so a FieldMDP selector keeps names and
 * annotations but drops contents, while a DocMDP selector keeps all three. Unlike the
 * embedded-file and JavaScript digesters, no per-entry digest is cached.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFTemplate;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Digests the document level template name tree associated with a PDF
 * document. Also digests the document page name tree associated with
 * a PDF document when one is present.
 */
public final class NamedTemplatesDigester extends ObjectDigester
{
    /**
     * Either field may be null, and then its tree adds nothing.
     */
    private PDFNamedTemplates templates;
    private PDFNamedPages pages;

    public NamedTemplatesDigester(final PDFDocument pdfDocument,
        final PDFNamedTemplates templates,
        final PDFNamedPages pageTree,
        final MessageDigestFactory msgDigestFactory,
        final HashMap digestCache,
        final ObjectSelector selector,
        final PDFFieldSignature sigField)
        throws PDFInvalidParameterException
    {
        super(pdfDocument, msgDigestFactory, digestCache, selector, sigField);
        this.templates = templates;
        this.pages = pageTree;
        // sigField is inherited and already set by super; digestPage hands it to each child
        // digester.
        this.sigField = sigField;
    }

    public byte[] digest()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Templates are digested before pages; reversing the two calls changes the result whenever
        // both trees exist.
        if (templates != null)
        {
            updateTemplates();
        }

        if (pages != null)
        {
            updatePages();
        }

        return super.digest();
    }

    private void updateTemplates()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The TreeSet fixes the visiting order by key; when keys compare equal, only the first
        // entry added is kept.
        final TreeSet sortedTemplates = new TreeSet(new NamedTemplatesDigester.TemplateEntryComparator());

        for (java.util.Iterator iter = templates.iterator(); iter.hasNext(); /**/)
            sortedTemplates.add(iter.next());
        for (Iterator iter = sortedTemplates.iterator(); iter.hasNext(); /**/)
        {
            PDFTree.Entry entry = (PDFTree.Entry) iter.next(); 
            // The key is used as raw bytes and is wrapped again in a new ASString inside
            // digestPage.
            byte[] name = ((ASString) entry.getKey()).getBytes();
            PDFTemplate template = (PDFTemplate) entry.getValue();
            
            // The argument false asks whether template entries are digested at all. With either
            // selector family shown it yields true, since FieldMDP returns !false and DocMDP
            // returns true.
            if (selector.shouldDigestTemplate(false))
                digestPage(name, template);
        }
    }

    private void updatePages()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {

        final TreeSet sortedPages = new TreeSet(new NamedTemplatesDigester.PageEntryComparator());

        for (java.util.Iterator iter = pages.iterator(); iter.hasNext(); /**/)
            sortedPages.add(iter.next());
        for (Iterator iter = sortedPages.iterator(); iter.hasNext(); /**/)
        {
            PDFTree.Entry entry = (PDFTree.Entry) iter.next(); 
            ASString name = (ASString) entry.getKey();
            PDFPage page = (PDFPage) entry.getValue();

            // Named pages are gated by the same template query as templates, not by
            // shouldDigestPage.
            if (selector.shouldDigestTemplate(false))
                digestPage(name.getBytes(), page);
        }
    }

    /**
     * Each call digests into a fresh child, so entries never share intermediate state; only the
     * child's final value reaches this digester.
     */
    private void digestPage(byte[] name, PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        final ObjectDigester digester = new ObjectDigester(pdfDoc, digesterFactory, digestCache, selector, sigField);
        digester.update(new ASString(name));
        // NOTE - depending on our selector we may not digest the page contents
        if (selector.shouldDigestTemplate(true) && page.getContents() != null)
            digester.update(digestTemplateContents(page));
        // Annotations are fed after the name and any contents, and they are included even when
        // contents are skipped.
        digester.updateAnnotations(page.getAnnotationList());

        // This digester takes in the child's digest, not the child's input.
        update(digester.digest());
    }

    /**
     * Orders template entries by StringID values made from their key bytes, and wraps checked PDF
     * exceptions in RuntimeException because compare cannot throw them.
     */
    static class TemplateEntryComparator implements Comparator
    {

        public int compare(Object object1, Object object2)
        {

            PDFTree.Entry entry1 = null;
            PDFTree.Entry entry2 = null;
            StringID key1 = null;
            StringID key2 = null;

            try
            {
                entry1 = (PDFTree.Entry) object1;
                entry2 = (PDFTree.Entry) object2;
                key1 = StringID.fromBytes(((ASString) entry1.getKey()).getBytes(),null);
                key2 = StringID.fromBytes(((ASString) entry2.getKey()).getBytes(),null);
            }
            catch (PDFSecurityException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }
            catch (PDFInvalidDocumentException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }
            catch (PDFIOException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }

            return key1.compareTo(key2);
        }
    }

    /**
     * Uses the same ordering as TemplateEntryComparator, but handles null keys explicitly: two
     * null keys compare equal, and a null second key places the first entry after it.
     */
    static class PageEntryComparator implements Comparator
    {
        public int compare(Object object1, Object object2)
        {
            PDFTree.Entry entry1 = null;
            PDFTree.Entry entry2 = null;
            StringID key1 = null;
            StringID key2 = null;

            try
            {
                entry1 = (PDFTree.Entry) object1;
                entry2 = (PDFTree.Entry) object2;
                key1 = StringID.fromBytes(((ASString) entry1.getKey()).getBytes(),null);
                key2 = StringID.fromBytes(((ASString) entry2.getKey()).getBytes(),null);
            }
            catch (PDFSecurityException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }
            catch (PDFInvalidDocumentException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }
            catch (PDFIOException e)
            {
                throw new RuntimeException("Problem enountered trying to sort named entities.",e);
            }

            // Example: key1 = null and key2 = null returns 0; a non-null key1 with a null key2
            // returns 1.
            if (key1 == null && key2 == null)
                return 0;
            if (key2 == null)
                return 1;
                
            return key1.compareTo(key2);
        }
    }
}
