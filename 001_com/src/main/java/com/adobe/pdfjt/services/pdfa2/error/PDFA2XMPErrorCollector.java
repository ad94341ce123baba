/*
 * Collects XMP error codes in two places: a map from node name to that node's own error set, and
 * one general set for codes tied to no node. Per-node sets are created on first use, a node's
 * whole entry can be dropped, and a code can be added only if the node holds no code of a given
 * class yet. getErrorCodes flattens both places into one fresh set, while mergeErrorCodes folds
 * another collector into this one.
 */
package com.adobe.pdfjt.services.pdfa2.error;

import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXMPErrorCode;

import java.util.HashMap;
import java.util.Map;

public class PDFA2XMPErrorCollector
{
  private Map<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>> errorMap;
  private PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> generalErrorSet;

  public PDFA2XMPErrorCollector()
  {
    errorMap = new HashMap<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>>();
    generalErrorSet = new PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>();
  }

  public void addErrorCode(String nodeName, PDFA2AbstractXMPErrorCode errorCode)
  {
    PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> errorSet = errorMap.get(nodeName);
    if (errorSet == null)
    {
      // Created lazily; the put below stores it, and storing an existing set again changes
      // nothing.
      errorSet = new PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>();
    }
    errorSet.addErrorCode(errorCode);

    errorMap.put(nodeName, errorSet);
  }

  public void removeErrorCode(String childNodeName)
  {
    // Drops every code recorded under that node, not a single code.
    errorMap.remove(childNodeName);
  }

  public void addErrorCodeConditional(String nodeName, PDFA2AbstractXMPErrorCode errorCodeToSet, PDFA2AbstractXMPErrorCode errorCodeToCheck)
  {
    // Only the runtime class of errorCodeToCheck matters, so any recorded code of exactly that
    // class blocks the add.
    if (!hasErrorOfType(nodeName, errorCodeToCheck))
    {
      addErrorCode(nodeName, errorCodeToSet);
    }
  }

  public void addErrorCode(PDFA2AbstractXMPErrorCode errorCode)
  {
    generalErrorSet.addErrorCode(errorCode);
  }

  private boolean hasErrorOfType(String nodeName, PDFA2AbstractXMPErrorCode errorCodeToCheck)
  {
    PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> errorSet = errorMap.get(nodeName);
    if (errorSet == null)
    {
      return false;
    }
    else
    {
      return(errorSet.errorCodeSet(errorCodeToCheck.getClass()));
    }
  }

  public boolean hasErrors()
  {
    // Any map entry counts as an error, without looking inside its set.
    return (!errorMap.isEmpty() || generalErrorSet.hasErrors());
  }

  public PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> getErrorCodes()
  {
    // Node names are lost here, and codes that are equal across nodes collapse into one entry.
    PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> pdfa2ErrorSet = new PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>();

    for (Map.Entry<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>> entry : errorMap.entrySet())
    {
      PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> errorSet = entry.getValue();
      pdfa2ErrorSet.mergeErrorSet(errorSet);
    }
    pdfa2ErrorSet.mergeErrorSet(generalErrorSet);
    return pdfa2ErrorSet;
  }

  public Map<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>> getErrorMap()
  {
    return errorMap;
  }

  public PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> getErrorSet()
  {
    return generalErrorSet;
  }

  /**
   * Merges the other collector's codes node by node into this collector's own sets, creating a
   * set for a node name this collector does not hold yet.
   */
  public void mergeErrorCodes(PDFA2XMPErrorCollector xmpErrors)
  {
    for (Map.Entry<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>> entry : xmpErrors.errorMap.entrySet())
    {
      PDFA2ErrorSet<PDFA2AbstractXMPErrorCode> errorSet = errorMap.get(entry.getKey());
      if (errorSet == null)
      {
        errorSet = new PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>();
        errorMap.put(entry.getKey(), errorSet);
      }
      errorSet.mergeErrorSet(entry.getValue());
    }
    // General codes from the other collector go into this general set, never under a node.
    generalErrorSet.mergeErrorSet(xmpErrors.generalErrorSet);
  }

  public String toString()
  {
    StringBuilder errorText = new StringBuilder();

    for (Map.Entry<String, PDFA2ErrorSet<PDFA2AbstractXMPErrorCode>> entry : errorMap.entrySet())
    {
      String nodeName = entry.getKey();
      // Each entry prints the node name, then its set's multi-line text; HashMap gives no defined
      // order.
      errorText.append(nodeName).append("  :  ").append(entry.getValue()).append("\n");;
    }
    errorText.append(generalErrorSet.toString()).append("\n");
    return errorText.toString();
  }
}
