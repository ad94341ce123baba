/*
 * A DSMException subtype that CryptoStore operations throw, built from a message and a cause.
 */
package net.normelia.dsm.token.spi;

import net.normelia.dsm.DSMException;

public class CryptoStoreException extends DSMException
{
  public CryptoStoreException(String message, Throwable throwable)
  {
    super(message, throwable);
  }

}
