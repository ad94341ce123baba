package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * This class decodes Content info objects to other objects.
 */
public abstract class ContentInfoDecoder extends Decoder {

    /**
     * This only passes the arguments through. The null-stream and empty-input checks happen in the
     * Decoder constructor.
     */
    protected ContentInfoDecoder(final InputStream inputStream,
                                final InputStream detachedContentStream,
                                final FipsContext cryptoContext) throws IOException {

        super(inputStream, detachedContentStream, cryptoContext);
    }

    /**
     * Retrieves the content type represented by the loaded data.
     * 
     * @return the content type for content info objects.
     */
    @Override
    public ContentType getType() {
        // Not final, unlike getType in the other decoders shown, so a subclass may report a
        // different type.
        return ContentType.CONTENT_INFO;
    }

}
