/*
 * Exception for failed database provider operations, passing a message, a cause or both to
 * CertJException; MemoryDB throws it for null keys and unreadable public keys.
 */
package com.peldevo.shaded.com.rsa.certj.spi.db;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown by <code>DatabaseInterface</code> implementations when a store operation fails.
 */
public class DatabaseException extends CertJException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(Exception cause) {
        super(cause);
    }

    public DatabaseException(String message, Exception cause) {
        super(message, cause);
    }
}
