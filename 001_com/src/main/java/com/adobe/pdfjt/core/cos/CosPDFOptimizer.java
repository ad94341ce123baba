package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Removes duplicate indirect objects reachable from page resources. Each indirect object gets a
 * structural MD5. When two of them produce the same digest, the first one seen becomes canonical,
 * and references to later ones are rewritten to point at it.
 */
final class CosPDFOptimizer
{

    private CosDocument document;

    MessageDigest digest;
    /**
     * Placeholder stored while an indirect object is still being digested. Its null bytes mark the
     * object as in progress.
     */
    Digest emptyDigest;
    /**
     * Maps an object number to its Digest. Once an object is finished, its entry never holds the
     * placeholder again.
     */
    HashMap digestByObjNum;
    /**
     * Maps a Digest to the canonical object that first produced it.
     */
    HashMap objectByDigest;

    private CosPDFOptimizer(CosDocument doc)
    {
        this.document = doc;
    }

    protected static CosPDFOptimizer newInstance(CosDocument doc)
    {
        return new CosPDFOptimizer(doc);
    }

    protected void optimize() throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException
    {
        // If MD5 is unavailable, optimize leaves the document unchanged.
        digest = createMd5();
        if (digest == null)
        {
            return;
        }

        emptyDigest = new Digest(null);

        digestByObjNum = new HashMap();
        objectByDigest = new HashMap();

        // A missing or non-dictionary /Pages entry gives null, and the walk ends at once.
        CosDictionary tritonTree = getDictionary(document.getRoot(), ASName.k_Pages);

        walkPageTree(tritonTree);
    }

    /**
     * Recurses through /Kids, and every kid must be a dictionary for the cast to succeed. Only
     * nodes without a /Kids array have their /Resources digested.
     */
    private void walkPageTree(CosDictionary rootOfSubTree) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException
    {
        if (rootOfSubTree == null)
        {
            return;
        }

        CosArray kids = getArray(rootOfSubTree, ASName.k_Kids);
        if (kids != null)
        {
            for (Iterator ite = kids.iterator(); ite.hasNext();)
            {
                CosDictionary kid = (CosDictionary) ite.next();
                walkPageTree(kid);
            }
        }
        else
        {
            walkResources(getDictionary(rootOfSubTree, ASName.k_Resources));
        }
    }

    private void walkResources(CosDictionary resources) throws PDFCosParseException, IOException, PDFIOException, PDFSecurityException
    {
        if (resources == null)
        {
            return;
        }

        // Each resource category value is digested in turn. A value that is not a dictionary
        // becomes null and contributes a single zero byte. The returned replacement is ignored
        // here, so only objects nested inside a category are swapped.
        for (Iterator ite = resources.keyIterator(); ite.hasNext();)
        {
            ASName key = (ASName) ite.next();
            CosDictionary currDict = getDictionary(resources, key);

            digestObject(currDict);
        }
    }

    /**
     * Feeds a type-tagged encoding of cosObj into the current digester. The tags are 0 null, 1
     * int, 2 double, 3 boolean, 4 name, 5 string, 6 dictionary, 7 array and 8 stream. Direct
     * objects go inline into the parent's digest, while an indirect object gets its own MD5 whose
     * result is fed into the parent. Returns the canonical object to substitute, or null to keep
     * cosObj.
     */
    private CosObject digestObject(CosObject cosObj) throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException
    {
        if (cosObj == null || cosObj instanceof CosNull)
        {
            updateByte((byte) 0);
            return null;
        }

        // always save the current digester, in case we need to switch
        // out to do sub digestion for an indirect obj
        // The current digester is saved to be used to continue on where we left off
        MessageDigest previousDigest = this.digest;
        // An object number of 0 means a direct object, which is not cached.
        int objNum = cosObj.getObjNum();
        Integer objNumInteger = objNum;

        // if the object has an assigned object number, then we will be dealing
        // with digest and caches
        if (objNum != 0)
        {
            // if we've seen this object before, then we already have its digest,
            // there's no need to walk the subtree again, simply update the
            // current digester with its pre-calced digest signature.
            if (digestByObjNum.containsKey(objNumInteger))
            {

                // A null result means the placeholder is still present. This object is an ancestor
                // reached again through a reference cycle, so only its object number is digested.
                byte[] digestSignature = ((Digest) digestByObjNum.get(objNumInteger)).getDigest();
                if (digestSignature != null)
                {
                    digest.update(digestSignature);
                    Digest dig = (Digest) digestByObjNum.get(objNumInteger);
                    CosObject o = (CosObject) objectByDigest.get(dig);
                    // When this object is itself the canonical one, null is returned so that it is
                    // not put back into its own slot.
                    if (cosObj.getObjNum() == o.getObjNum())
                    {
                        return null;
                    }
                    else
                    {
                        return o;
                    }
                }
                else
                {
                    updateByte((byte) 9);
                    digestInt(objNum);
                    return null;
                }
            }

            // else, we need to walk the sub tree to calculate digest sig. To
            // this end, create a new digester and replace the old one
            // with it. Then we will put a "null" object digest signature into
            // the digest cache to protect against circular references.
            digest = createMd5();

            // save indirect's digest 'cookie' to protect against circular
            // references

            digestByObjNum.put(objNumInteger, emptyDigest);
        }

        if (cosObj instanceof CosNumeric)
        {
            digestNumber(cosObj.numberValue());
        }
        else if (cosObj instanceof CosName)
        {
            digestName(cosObj.nameValue());
        }
        else if (cosObj instanceof CosBoolean)
        {
            digestBoolean(cosObj.booleanValue());
        }
        else if (cosObj instanceof CosString)
        {
            digestString(cosObj.stringValue());
        }
        else if (cosObj instanceof CosDictionary)
        {
            // The separate tags keep a stream and a plain dictionary with the same entries from
            // matching.
            if (cosObj instanceof CosStream)
            {
                updateByte((byte) 8);
            }
            else
            {
                updateByte((byte) 6);
            }

            // The count prefix keeps the encoding unambiguous between containers of different
            // sizes.
            digestInt(((CosDictionary) cosObj).size());

            ArrayList an = new ArrayList(((CosDictionary) cosObj).keySet());

            // Sorting makes the digest independent of key order. ASName must be Comparable for
            // this sort.
            Collections.sort(an);

            for (Iterator it2 = an.iterator(); it2.hasNext();)
            {
                ASName key = (ASName) it2.next();
                digestName(key);
                CosObject temp = digestObject(((CosDictionary) cosObj).get(key));

                // The replacement has the same digest, so swapping it in leaves this container's
                // digest unchanged.
                if (temp != null)
                {
                    ((CosDictionary) cosObj).put(key, temp);
                }
            }

            if (cosObj instanceof CosStream)
            {

                // Encoded data is preferred over decoded data. The type is digested, so the same
                // bytes held in different forms do not match.
                int compressionType = 0; // 0 indicates none
                long streamLength = 0;

                InputByteStream stream = ((CosStream) cosObj).getStreamEncoded();
                if (stream != null && stream.bytesAvailable() != 0)
                {
                    compressionType = 1; // 1 indicates encoded
                    streamLength = stream.bytesAvailable();
                }
                else
                {
                    stream = ((CosStream) cosObj).getStreamDecoded();
                    if (stream != null && stream.bytesAvailable() != 0)
                    {
                        compressionType = 2; // 2 indicates decoded
                        streamLength = stream.bytesAvailable();
                    }
                }

                // if no data in the stream, indicate no stream
                digestInt(compressionType);
                // Only the low 32 bits of the length enter the digest, while the loop below reads
                // the full long count.
                digestInt((int) streamLength);

                byte[] bytes = new byte[4096];
                while (streamLength > 0)
                {
                    int n = stream.read(bytes, 0, bytes.length);
                    digest.update(bytes, 0, n);
                    streamLength -= n;
                }
            }
        }
        else if (cosObj instanceof CosArray)
        {
            updateByte((byte) 7);
            int kidCount = ((CosArray) cosObj).size();
            digestInt(kidCount);

            for (int i = 0; i < kidCount; i++)
            {
                CosObject kid = digestObject(((CosArray) cosObj).get(i));
                if (kid != null)
                {
                    ((CosArray) cosObj).set(i, kid);
                }
            }
        }

        // if the object which just got digested had an object number, then
        // we want to install its digest finger prints into our caches.
        if (objNum != 0)
        {
            // digest() also resets the sub-digester. Its 16-byte result then goes into the parent
            // digester that was saved on entry.
            byte[] temp = digest.digest();
            digest = previousDigest;
            digest.update(temp);

            // if we've already got an object with this digest, then we can
            // replace this object with its already canonical brother.
            Digest dig = new Digest(temp);

            // An earlier object has identical content. This object number is mapped to that digest
            // so that later references stop at the cache check.
            if (objectByDigest.containsKey(dig))
            {
                digestByObjNum.put(objNumInteger, dig);

                return (CosObject) objectByDigest.get(dig);
            }

            // Install a digest fingerprint for the object and also map the
            // digest against its object number.
            objectByDigest.put(dig, cosObj);

            digestByObjNum.put(objNumInteger, dig);
        }

        // The object doesn't need replacing
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Simple digesters for fundamental objects
    //
    ///////////////////////////////////////////////////////////////////////////////

    private final void digestNumber(Number num)
    {
        // Only Integer gets tag 1 with 4 bytes. Every other Number goes through as a double with
        // tag 2 and 8 bytes, so Integer 1 and Double 1.0 give different digests.
        if (num instanceof Integer)
        {
            updateByte((byte) 1);
            digestInt(num.intValue());
        }
        else // otherwise digested as a double
        {
            updateByte((byte) 2);
            long longVal = Double.doubleToLongBits(num.doubleValue());

            // The high word goes first, then the low word. For example, 1.0 has bits
            // 0x3FF0000000000000 and contributes 0x3FF00000 followed by 0.
            digestInt((int) (longVal >> 32));
            digestInt((int) longVal);
        }
    }

    private final void digestBoolean(boolean val)
    {
        updateByte((byte) 3);
        if (val)
        {
            updateByte((byte) 1);
        }
        else
        {
            updateByte((byte) 0);
        }
    }

    private final void digestName(ASName name)
    {
        updateByte((byte) 4);
        // The length prefix keeps adjacent names apart, so "ab"+"c" and "a"+"bc" give different
        // digests.
        byte[] ba = name.getBytes();
        digestInt(ba.length);
        updateBytes(ba);
    }

    private final void digestString(ASString str)
    {
        updateByte((byte) 5);
        // The same length-prefixed layout as names is used, but with tag 5.
        byte[] ba = str.getBytes();
        digestInt(ba.length);
        updateBytes(ba);
    }

    private final void updateByte(byte val)
    {
        digest.update(val);
    }

    private final void updateBytes(byte[] val)
    {
        digest.update(val);
    }

    /**
     * For example, 258 is fed as the bytes 00 00 01 02.
     */
    private final void digestInt(int val)
    {
        // big-endian bytes of the int
        byte ba[] = new byte[4];

        ba[0] = (byte) (val >> 24);
        ba[1] = (byte) (val >> 16);
        ba[2] = (byte) (val >> 8);
        ba[3] = (byte) val;

        updateBytes(ba);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Convenience helpers
    //
    ///////////////////////////////////////////////////////////////////////////////

    private final static MessageDigest createMd5()
    {
        try
        {
            return MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or the value is not a dictionary. Streams pass, since
     * they are CosDictionary instances.
     */
    private static final CosDictionary getDictionary(CosDictionary cosDict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject cosObj = cosDict.get(key);
        if (cosObj instanceof CosDictionary)
        {
            return (CosDictionary) cosObj;
        }
        return null;
    }

    private static final CosArray getArray(CosDictionary cosDict, ASName key) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject cosObj = cosDict.get(key);
        if (cosObj instanceof CosArray)
        {
            return (CosArray) cosObj;
        }
        return null;
    }

    /**
     * Wraps a digest so it can serve as a HashMap key by content. A null array marks the
     * in-progress placeholder and equals only another null.
     */
    private static final class Digest
    {

        byte[] digest;

        Digest(byte[] digest)
        {
            this.digest = digest;
        }

        byte[] getDigest()
        {
            return digest;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Digest))
            {
                return false;
            }

            byte[] ba = ((Digest) obj).getDigest();
            if (digest == null && ba == null)
            {
                return true;
            }
            else if (digest != null && ba != null)
            {
                int bal = ba.length;
                if (bal != digest.length)
                {
                    return false;
                }
                else
                {
                    for (int i = 0; i < bal; i++)
                    {
                        if (ba[i] != digest[i])
                        {
                            return false;
                        }
                    }
                    return true;
                }
            }
            else
            {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Equal arrays always hash equally, as equals requires. Because XOR is used,
            // reordering the bytes does not change the hash.
            if (digest == null)
            {
                return 0;
            }
            int ret = 0;
            int cos = digest.length;
            for (int i = 0; i < cos; i++)
            {
                ret ^= digest[i] * 0x9e3779b9;
            }
            return ret;
        }

        @Override
        public String toString()
        {
            return "Digest [mDigest=" + Arrays.toString(digest) + "]";
        }
    }

}
