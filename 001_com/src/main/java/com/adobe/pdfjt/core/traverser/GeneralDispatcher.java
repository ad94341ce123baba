/*
 * Callbacks driven by GeneralTraverser. isCandidate chooses which entries are dispatched. For a
 * candidate, a false startDispatch skips that entry's children, and finishDispatch runs once the
 * entry and its children are done; a false result there stops the walk. continueTraversing decides
 * whether an invalid-document error ends the walk. The boolean flag passed in is true for an
 * indirect value already visited.
 */
package com.adobe.pdfjt.core.traverser;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public abstract interface GeneralDispatcher
{
  public abstract boolean isCandidate(CosContainerValuesIterator.Entry paramEntry, ArrayListStack paramArrayListStack, boolean paramBoolean);
  
  public abstract boolean startDispatch(CosContainerValuesIterator.Entry paramEntry, ArrayListStack paramArrayListStack, boolean paramBoolean)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  
  public abstract boolean finishDispatch(CosContainerValuesIterator.Entry paramEntry, ArrayListStack paramArrayListStack)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException;
  
  public abstract boolean continueTraversing(PDFInvalidDocumentException paramPDFInvalidDocumentException);
}
