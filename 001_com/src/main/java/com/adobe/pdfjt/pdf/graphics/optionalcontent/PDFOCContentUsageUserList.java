package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The <code>PDFOCContentUsageUserList</code> object contains optional content
 * user info. An optional content user is either an individual or group of
 * individuals and/or an organization that views the document.
 */

public class PDFOCContentUsageUserList extends PDFCosObject
{
    private PDFOCContentUsageUserList(CosObject object)
            throws PDFInvalidDocumentException
    {
        super(object);
    }

    public static PDFOCContentUsageUserList getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(object) == null)
            return null;
        // Cached wrappers are reused, so the same CosObject always gives the same list object.
        PDFOCContentUsageUserList list = 
        	getCachedInstance(object, PDFOCContentUsageUserList.class);
        
        if (list == null)
        {
            list = new PDFOCContentUsageUserList(object);
        }

        return list;
    }

    static public PDFOCContentUsageUserList newInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        CosArray users = newCosArray(document);
        return new PDFOCContentUsageUserList(users);
    }

    /**
     * Creates a new user list that contains the given user name as its only
     * entry.
     * 
     * @param userName
     *            A <code>ASString</code> that contains the user information
     * @param document
     *            a <code>PDFDocument</code> passed in to create properly owned
     *            cos objects.
     */
    static public PDFOCContentUsageUserList newInstance(PDFDocument document,
            ASString userName) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosArray users = newCosArray(document);
        PDFOCContentUsageUserList list = new PDFOCContentUsageUserList(users);
        // The list wraps this same array, so the string added after construction still shows
        // through the returned list.
        users.addString(userName);
        return list;
    }

    /**
     * Returns an iterator for the user list.
     */
    public Iterator iterator()
    {
        // The iterator accepts either form of the User value: a single string or an array of
        // strings.
        return new UserIterator(this.getCosObject());
    }

    /**
     * Returns if the input String is a part of the users contained in this list.
     *
     * @param user
     * @throws PDFSecurityException
     */
    public boolean contains(ASString user) throws PDFSecurityException
    {
        boolean hadIt = false;

        CosObject value = this.getCosObject();
        // A single string value is compared directly. An array is scanned and the scan stops at
        // the first match.
        if (value instanceof CosString)
        {
            hadIt = ((CosString)value).stringValue().equals(user);
        }
        else if (value instanceof CosArray)
        {
            Iterator it = this.iterator();
            while (it.hasNext())
            {
                // The iterator yields each entry's string value, so the comparison is between
                // string values rather than Cos objects.
                ASString user_in_list = (ASString)(it.next());
                if (user_in_list.equals(user))
                {
                    hadIt = true;
                    break;
                }
            }
        }
        return hadIt;
    }
    /**
     * The <code>UserIterator</code> provides an iterator for the array or
     * string object contained in the <code>Usage /User</code>
     * parameter.
     */
    static class UserIterator implements Iterator
    {
        private CosObject stringObject = null;
        private int mode;
        private Iterator arrayIterator = null;

        UserIterator(CosObject obj)
        {
            // Mode 1 walks an array and mode 2 yields a single string once. Any other object
            // leaves mode 0, where hasNext is always false and next returns null.
            if (obj instanceof CosArray)
            {
                arrayIterator = ((CosArray) obj).iterator();
                mode = 1;
            }
            else if (obj instanceof CosString)
            {
                // A single user given as a string
                stringObject = obj;
                mode = 2;
            }
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean hasNext()
        {
            boolean result = false;
            if (mode == 1)
            {
                result = arrayIterator.hasNext();
            }
            else if (mode == 2)
            {
                // Single-string mode is exhausted once next has cleared stringObject, so the
                // string is returned exactly once.
                result = stringObject != null;
            }
            return result;
        }

        @Override
        public Object next()
        {
            Object result = null;

            try
            {

                if (mode==1)
                {
                    // Array entries must be CosString objects. Any other element fails this cast.
                    result = ((CosString)arrayIterator.next()).stringValue();
                }
                else if (mode == 2)
                {
                    CosString name = (CosString)stringObject;
                    stringObject = null;
                    result = name.stringValue();
                }
            }
            catch(PDFException e)
            {
                // Iterator.next cannot throw the checked PDFException, so it is rethrown as
                // NoSuchElementException with the original exception kept as its cause.
                NoSuchElementException nsee = new NoSuchElementException(
                        "Error during UserIterator.next().");
                nsee.initCause(e);

                throw nsee;
            }

            return result;
        }

    }

}
