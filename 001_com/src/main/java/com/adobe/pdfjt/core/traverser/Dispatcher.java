package com.adobe.pdfjt.core.traverser;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;

/**
 * Callback of the Traverser: picks the values to dispatch and handles them.
 */
public interface Dispatcher
{
  /**
   * Whether the value, found under key (null for array elements), is dispatched.
   */
  boolean isCandidate(ASName key, CosObject value);

  /**
   * Handles a candidate value. The stack holds the Traverser.TraverserStackItems of the path from
   * the root, ending with the container and key of the value.
   *
   * @return false to end the traversal
   */
  boolean dispatchObject(CosObject value, ArrayList stack)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException;
}
