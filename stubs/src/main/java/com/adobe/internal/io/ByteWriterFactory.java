// Stand-in for com.adobe.internal.io.ByteWriterFactory (Adobe's internal I/O library, not served by
// any registry): hands out the ByteWriters that hold a document's working data.
package com.adobe.internal.io;

import java.io.IOException;

public interface ByteWriterFactory
{
    /** How long the data is kept: for one operation, or for the life of the document. */
    enum Longevity { TEMPORARY, LONG }

    /** Whether the data is plain, stays encrypted as in the document, or was decrypted from it. */
    enum EncryptionStatus { CLEAR, ENCRYPTED, DECRYPTED }

    /** Whether the size given is the final size or only a first estimate. */
    enum Fixed { FIXED, GROWABLE }

    /**
     * @param size the final size for FIXED, an estimate for GROWABLE; negative when unknown
     */
    ByteWriter getByteWriter(Longevity longevity, EncryptionStatus encryption, Fixed fixed, long size) throws IOException;
}
