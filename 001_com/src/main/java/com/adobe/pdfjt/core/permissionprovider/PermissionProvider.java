package com.adobe.pdfjt.core.permissionprovider;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

/**
 * PermissionProvider interface.
 */
public interface PermissionProvider
{

  /**
   * Names of permission sources; this interface itself never reads them.
   */
  public static final String SECURITY = "Security";

  public static final String DOC_MDP = "DocMDP";

  public static final String UR = "UR";

  public static final String UP = "UP";

  public static final String XFA = "XFA";

  /**
   * Indicates if the requested operation is permitted.
   *
   * @param operation The operation being requested.
   * @return true if the operation is permitted, false otherwise.
   * @throws PDFUnableToCompleteOperationException thrown if an error occurs while checking permission.
   */
  public boolean isPermitted(ObjectOperations operation) throws PDFUnableToCompleteOperationException;

}
