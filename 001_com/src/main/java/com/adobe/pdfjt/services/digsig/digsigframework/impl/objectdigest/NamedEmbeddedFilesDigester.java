/*
 * Computes one digest over a document's named embedded files, visiting entries in key order.
 * digest first copies every tree entry into a TreeSet ordered by EmbeddedFilesComparator. For each
 * entry it then gets one digest, either computed fresh from the name and the file specification's
 * COS object or read from the shared digestCache, and feeds that digest to this digester before
 * returning super.digest(). The cache, document, selector and signature field are passed unchanged
 * to every child ObjectDigester.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public final class NamedEmbeddedFilesDigester extends ObjectDigester
{

    /**
     * Null when there is no tree; digest then feeds nothing and returns only the inherited digest.
     */
    PDFNamedEmbeddedFiles namedEmbeddedFiles;

    public NamedEmbeddedFilesDigester(
        final PDFDocument pdfDocument,
        final PDFNamedEmbeddedFiles embeddedFiles,
        final MessageDigestFactory msgDigestFactory,
        final HashMap digestCache,
        final ObjectSelector selector, 
        final PDFFieldSignature sigField
        )
    throws PDFInvalidParameterException
    {
        super(pdfDocument, msgDigestFactory, digestCache, selector, sigField);
        this.namedEmbeddedFiles = embeddedFiles;
    }

    public byte[] digest()
        throws
        PDFInvalidDocumentException,
        PDFIOException,
        PDFSecurityException,
        PDFInvalidParameterException
    {

        if (namedEmbeddedFiles != null)
        {
            // A TreeSet keeps one entry per distinct comparator result, so when two keys compare
            // equal only the first entry added is kept.
            final TreeSet sortedEmbeddedFiles = new TreeSet ( new NamedEmbeddedFilesDigester.EmbeddedFilesComparator());

            for (java.util.Iterator iter = namedEmbeddedFiles.iterator(); iter.hasNext(); /**/)
                sortedEmbeddedFiles.add(iter.next());
                
            for (Iterator iter = sortedEmbeddedFiles.iterator(); iter.hasNext(); /**/)
            {
                byte[] digestValue = null;
                PDFTree.Entry entry = (PDFTree.Entry) iter.next(); 
                ASString key = (ASString) entry.getKey();
                // The value is cast to PDFFileSpecification; its COS object is the cache key.
                CosObject cosObject =((PDFFileSpecification) entry.getValue()).getCosObject(); 
                if (!isDigestCached(cosObject))
                {
                    // The child digester hashes the name first and the object second; swapping
                    // these two update calls changes every digest value.
                    final ObjectDigester digester = new ObjectDigester(pdfDoc, digesterFactory, digestCache, selector, sigField);
                    digester.update(key);
                    digester.update(cosObject);
                    digestValue = digester.digest();
                    cacheDigest(cosObject, digestValue);

                }
                else
                {
                    digestValue = getCachedDigest(cosObject);
                }
                // Both branches end here, so each entry adds exactly one digest value, in sorted
                // order.
                update(digestValue);
            }
        }
        return super.digest();
    }

    /**
     * Orders PDFTree.Entry objects by their ASString keys, converted through StringID.fromBytes.
     * Comparator.compare cannot throw checked exceptions, so the three PDF exceptions are rethrown
     * unchecked and escape from TreeSet.add.
     */
    static class EmbeddedFilesComparator implements Comparator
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
