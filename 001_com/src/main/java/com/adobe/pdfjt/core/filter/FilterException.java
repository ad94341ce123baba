/*
 * IOException subtype built from a message string alone, without a cause.
 */
package com.adobe.pdfjt.core.filter;

import java.io.IOException;

public class FilterException extends IOException
{
  static final long serialVersionUID = 0L;

  public FilterException(String msg)
  {
    super(msg);
  }
}
