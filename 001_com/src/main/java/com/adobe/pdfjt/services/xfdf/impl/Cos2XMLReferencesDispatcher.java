/*
 * First-pass dispatcher that assigns a number to each distinct COS object reached as referenceable
 * during a traversal. Cos2XMLReaderDispatcher later turns these numbers into REF and define
 * attributes. Only startDispatch does any work; the other callbacks accept every entry and do
 * nothing.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;

import java.util.HashMap;
import java.util.Map;

public class Cos2XMLReferencesDispatcher implements GeneralDispatcher {
    /**
     * Maps each COS object to its Integer id. The initial capacity of 10000 only presizes the
     * table and does not limit how many objects can be stored.
     */
    private HashMap referenceIds = new HashMap(10000);

    private int nextId = 0;


    // ______________________________________________________________
    // methods implementing the GeneralDispatcher
    // interface:

    public boolean continueTraversing(PDFInvalidDocumentException ex) {
        return false;
    }

    public boolean finishDispatch(CosContainerValuesIterator.Entry entry, ArrayListStack arrayListStack) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        return true;
    }

    public boolean isCandidate(CosContainerValuesIterator.Entry entry, ArrayListStack keyPath, boolean referenceable) {
        return true;
    }

    public boolean startDispatch(CosContainerValuesIterator.Entry entry, ArrayListStack keyPath, boolean referenceable) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Ids start at 0 and follow the order of each object's first referenceable visit; for
        // example, three distinct objects get 0, 1 and 2. Later visits to the same object keep its
        // first id, and non-referenceable visits are not counted.
        if (referenceable && !this.referenceIds.containsKey(entry.getValue())) {
            this.referenceIds.put(entry.getValue(), this.nextId);
            this.nextId++;
        }
        return true;
    }

    // _________
    // public:

    public Map getReferences() {
        // Returns the map this dispatcher fills, so it should be read only after the traversal has
        // finished.
        return this.referenceIds;
    }
}
