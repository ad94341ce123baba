/*
 * Static helpers for COS objects: copying a dictionary's entries through a clone manager while
 * skipping a given set of keys, hashing a byte stream with a named algorithm, and finding an
 * object's position in a collection by reference. Both cloneOrdinaryKeys overloads share one copy
 * loop, and the second only supplies a new dictionary made by the document.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.Utility;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

//-----------------------------------------------------------------------------
//
// Utility class: CosUtils
//
//-----------------------------------------------------------------------------

public final class CosUtils
{
    //----------------------------------------------------------
    // Constructors
    //----------------------------------------------------------
    private CosUtils()
    {
    }

    //----------------------------------------------------------
    // Public class methods
    //----------------------------------------------------------

    /**
     Merges keys of the source CosDictionary that are not in the given array into the destination
     CosDictionary. Clones values before putting them into destination CosDictionary.
     */
    public static CosDictionary cloneOrdinaryKeys(CosDictionary destCosDictionary,
                                                  CosCloneMgr theCloneMgr,
                                                  CosDictionary sourceCosDictionary,
                                                  ASName[] theErkeys)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Spin through and add key-value pairs that aren't in the Erkeys array.
        ASName aKey;
        CosObject aValue;
        Iterator keyIter = sourceCosDictionary.keyIterator();
        // Keys for which nameInArray reports a match in theErkeys are skipped. Every other value
        // is passed through the clone manager before being stored under the same key in the
        // destination.
        while (keyIter.hasNext())
        {
            aKey = (ASName) keyIter.next();
            if (!Utility.nameInArray(aKey, theErkeys))
            {
                aValue = theCloneMgr.clone(sourceCosDictionary.get(aKey));
                destCosDictionary.put(aKey, aValue);
            }
        }

        // Returns the same destination dictionary it was given, so callers can chain on it or use
        // the new one from the other overload.
        return destCosDictionary;
    }

    /**
     Same as above, but make a new CosDictionary in which to store the cloned ordinary keys.
     */
    public static CosDictionary cloneOrdinaryKeys(CosDocument cosDoc, CosCloneMgr theCloneMgr,
                                                  CosDictionary sourceCosDictionary,
                                                  ASName[] theErkeys)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        return cloneOrdinaryKeys(cosDoc.createCosDictionary(), theCloneMgr,
                sourceCosDictionary, theErkeys);
    }

    /**
     Computes a hash of an input stream using the named algorithm and closes the stream.
     */
    static byte[] digest(InputByteStream is, String alg)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance(alg);

            byte[] buff = new byte[8192];
            // Reads until the stream reports no bytes left. Only the count actually read is
            // hashed, so a final short read of 100 bytes adds 100 bytes, not the whole 8192-byte
            // buffer.
            while (is.bytesAvailable() > 0)
            {
                int count = is.read(buff);
                md.update(buff, 0, count);
            }
        }
        catch (IOException x)
        {
            // I/O failures surface as PDFIOException, and an unknown algorithm name surfaces as
            // PDFSecurityException.
            throw new PDFIOException(x);
        }
        catch (NoSuchAlgorithmException x)
        {
            throw new PDFSecurityException(x);
        }
        finally
        {
            // The stream is closed on success and on failure alike. An exception thrown while
            // closing replaces any exception already propagating from the try block.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException("Problem occured while closing the input byte stream.", e);
            }
        }

        // md is non-null here, because a failed getInstance has already thrown.
        return md.digest();
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct object is not found. Returns
     * the zero-based position in iteration order, or -1; for [a, b, c] and b it returns 1.
     */
    public static <T extends CosObject> int indexOfCosObjectRef(Collection<T> lst, T obj)
    {
        int idx = 0;
        for (Object o : lst)
        {
            if (obj == o)
            {
                return idx;
            }

            idx++;
        }

        return -1;
    }
}
