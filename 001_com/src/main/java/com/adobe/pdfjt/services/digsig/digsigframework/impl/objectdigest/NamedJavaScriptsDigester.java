/*
 * Builds one digest from a JavaScript name tree by walking its entries in key order. For each
 * entry it digests the name followed by the action's COS dictionary, then feeds that digest into
 * this digester before returning the inherited digest. Each entry's result is kept in the
 * digestCache map, keyed by the COS dictionary, so a dictionary already present there is read from
 * the cache rather than digested again. When the tree is null, nothing is added before
 * super.digest().
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Digests the document level javascript name tree associated with a PDF document.
 */
public final class NamedJavaScriptsDigester extends ObjectDigester
{
    /**
     * Null when the document has no such tree; digest then skips straight to super.digest().
     */
    private PDFNamedJavaScripts namedJavaScripts;

    public NamedJavaScriptsDigester(
        final PDFDocument pdfDocument,
        final PDFNamedJavaScripts namedJS,
        final MessageDigestFactory msgDigestFactory,
        final HashMap digestCache,
        final ObjectSelector selector,
        final PDFFieldSignature sigField)
        throws PDFInvalidParameterException
    {
        super(pdfDocument, msgDigestFactory, digestCache, selector, sigField);
        this.namedJavaScripts = namedJS;
    }

    public byte[] digest()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        if (namedJavaScripts != null)
        {
            // Sorting fixes the order in which entry digests reach update, whatever order
            // namedJavaScripts.iterator returns them in; entries with equal keys collapse to the
            // first one added.
            final TreeSet sortedJavaScripts = new TreeSet(new NamedJavaScriptsDigester.JavaScriptsComparator());

            for (java.util.Iterator iter = namedJavaScripts.iterator(); iter.hasNext(); /**/)
                sortedJavaScripts.add(iter.next());

            for (Iterator iter = sortedJavaScripts.iterator(); iter.hasNext(); /**/)
            {
                byte[] digestValue = null;
                PDFTree.Entry entry = (PDFTree.Entry) iter.next(); 
                ASString key = (ASString) entry.getKey();
                // Every value is taken to be a PDFActionJavaScript; any other value type fails
                // this cast with a ClassCastException.
                CosDictionary cosDictionary = ((PDFActionJavaScript) entry.getValue()).getCosDictionary(); 
                if(!isDigestCached(cosDictionary))
                {
                    final ObjectDigester digester = new ObjectDigester(pdfDoc, digesterFactory, digestCache, selector,sigField);
                    digester.update(key);
                    // The cast makes the compiler pick the update(CosObject) overload, matching
                    // the embedded-files digester.
                    digester.update((CosObject)cosDictionary);
                    digestValue = digester.digest();
                    // Storing the result lets later digesters that share this map reuse it for the
                    // same dictionary.
                    cacheDigest(cosDictionary, digestValue);
                }
                else
                {
                    digestValue = getCachedDigest(cosDictionary);
                }
                update(digestValue);
            }
        }

        return super.digest();
    }

    /**
     * Compares entries by StringID values built from the raw key bytes, passing null as the second
     * argument to fromBytes. Checked PDF exceptions are wrapped in RuntimeException because
     * compare cannot declare them, so they surface from sortedJavaScripts.add in digest.
     */
    static class JavaScriptsComparator implements Comparator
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
                key1 = StringID.fromBytes(((ASString) entry1.getKey()).getBytes(), null);
                key2 = StringID.fromBytes(((ASString) entry2.getKey()).getBytes(), null);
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
}
