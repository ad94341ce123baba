/*
 * Holds a deduplicated group of error codes from one code family in a HashSet, where duplicates
 * are judged by the codes' equals and hashCode. Sets can be merged into one another, searched or
 * pruned by exact runtime class, cleared, and rendered as one line per code.
 */
package com.adobe.pdfjt.services.pdfa2.error;

import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractErrorCode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PDFA2ErrorSet<T extends PDFA2AbstractErrorCode>
{
  /**
   * Live set handed out by getErrorCodes, so changes a caller makes to it show up here.
   */
  private Set<T> errorCodes;

  public PDFA2ErrorSet()
  {
    errorCodes = new HashSet<T>();
  }

  public PDFA2ErrorSet(int size)
  {
    errorCodes = new HashSet<T>(size);
  }

  public PDFA2ErrorSet(T errorCode)
  {
    errorCodes = new HashSet<T>(1);
    errorCodes.add(errorCode);
  }

  public PDFA2ErrorSet(PDFA2ErrorSet<T> errorSet)
  {
    errorCodes = new HashSet<T>();
    // Adds the other set's code objects rather than copies of them, so both sets share the same
    // instances.
    mergeErrorSet(errorSet);
  }

  public void mergeErrorSet(PDFA2ErrorSet<T> errorSet)
  {
    if (errorSet != null)
    {
      if (errorSet.getErrorCodes() != null)
      {
        errorCodes.addAll(errorSet.getErrorCodes());
      }
    }
  }


  public void addErrorCode(T errorCode)
  {
    errorCodes.add(errorCode);
  }
  
  public Set<T> getErrorCodes()
  {
    return errorCodes;
  }

  public void unSetErrorCode(Class errorClass)
  {
    Iterator iter = errorCodes.iterator();
    while (iter.hasNext())
    {
      PDFA2AbstractErrorCode ec = (PDFA2AbstractErrorCode) iter.next();
      // Exact class match: codes whose class is a subclass of errorClass stay in the set.
      if (ec.getClass() == errorClass)
      {
        iter.remove();
      }
    }
  }

  public boolean hasErrors()
  {
    return (!errorCodes.isEmpty());
  }

  public boolean errorCodeSet(Class errorClass)
  {
    Iterator iter = errorCodes.iterator();
    while (iter.hasNext())
    {
      PDFA2AbstractErrorCode ec = (PDFA2AbstractErrorCode) iter.next();
      if (ec.getClass() == errorClass)
      {
        return true;
      }
    }
    return false;
  }

  public void removeAllErrorCodes()
  {
    errorCodes.clear();
  }

  public String toString()
  {
    StringBuilder errText = new StringBuilder();

    Iterator iter = errorCodes.iterator();
    while (iter.hasNext())
    {
      PDFA2AbstractErrorCode ec = (PDFA2AbstractErrorCode) iter.next();
      String tag = ec.getClass().getName();
      tag = tag.substring(tag.lastIndexOf('.') + 1); 
      // Example: PDFA2AnnotationErrorFlagHiddenSet is cut after "Error", giving the tag
      // PDFA2AnnotationError; a name without "Error" gives bound 4 and keeps only its first four
      // characters.
      int bound = tag.indexOf("Error") + 5;
      tag = tag.substring(0, bound);
      errText.append(tag).append(": ").append(ec).append("\n");
    }
    return errText.toString();
  }
}
