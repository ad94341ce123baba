package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AuthEnvelopedDataDecoderImpl;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuthEnvelopedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuthEnvelopedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuthenticatedDataDecoderImpl;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuthenticatedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.AuthenticatedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ContentInfoDecoderImpl;
import com.peldevo.shaded.com.rsa.cryptoj.core.ContentInfoEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.DigestedDataDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.DigestedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.DigestedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedDataDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.EnvelopedDataDecoderImpl;
import com.peldevo.shaded.com.rsa.cryptoj.core.EnvelopedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.EnvelopedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.NullOutputStream;
import com.peldevo.shaded.com.rsa.cryptoj.core.SignedDataDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.SignedDataEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.SignedDataParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.TimeStampInfoDecoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.TimeStampInfoEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.TimeStampTokenParameters;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Top-level class for creating CMS decoder and encoder objects. The newXXXDecoder methods create a new Decoder object.
 * The newXXXEncoder methods create a new Encoder object.
 * 
 */
public final class CMS {

    /**
     * Shared by createDecoder and createEncoder when a content type has no registered factory.
     */
    private static final String UNSUPPORTED_CONTENT_TYPE_MESSAGE = "Unsupported content type";
    /**
     * Built once during class initialization and only read afterwards. Lookups go through
     * ContentType.equals, so any instance carrying a registered OID string finds its factory. DATA
     * has no entry and is rejected as unsupported.
     */
    private static final Map<ContentType, CodecFactory> codecFactories = createCodecFactories();
    
    /**
     * Only static factory methods are offered, so no instances are created.
     */
    private CMS() {}

    // Creates the decoder and the encoder for one content type.
    private interface CodecFactory {
        /**
         * The detached stream may be null, and each implementation decides whether it accepts one.
         * A null context means the system default compliance level.
         */
        Decoder createDecoder(InputStream inputStream,
                                InputStream detachedContentStream,
                                final FIPS140Context context) throws IOException;
        /**
         * Parameters may be null. Implementations that need a specific parameter type reject null
         * through their instanceof check and throw CMSException.
         */
        Encoder createEncoder(OutputStream encodeOutputStream,
                                OutputStream detachedContentStream,
                                CMSParameters parameters,
                                final FIPS140Context context) throws IOException;
    }

    /**
     * Create a new CMS Data Decoder. This method uses the system default FIPS 140 compliance level.
     * 
     * @param contentType the CMS data type to decode. Must be non-null.
     * @param inputStream provides the encoded data to be processed. Must be non-null.
     * @return a new Decoder object.
     * @throws IllegalArgumentException The contentType is not supported or the inputStream is null.
     * @throws IOException thrown when there is a problem loading the encoded data.
     */
    public static Decoder newDecoder(final ContentType contentType, final InputStream inputStream)
        throws IOException {
        // A null detached stream means the content must be inside the encoding. A null context
        // selects the system default level.
        return createDecoder(contentType, inputStream, null, null);
    }

    /**
     * Create a new CMS Data Decoder.
     * 
     * @param contentType the CMS data type to decode. Must be non-null.
     * @param inputStream provides the encoded data to be processed. Must be non-null.
     * @param jcContext the FIPS compliance level.
     * @return a new Decoder object.
     * @throws IllegalArgumentException The contentType is not supported or the inputStream is null.
     * @throws IOException thrown when there is a problem loading the encoded data.
     */
    public static Decoder newDecoder(final ContentType contentType, final InputStream inputStream, 
        final FIPS140Context jcContext) throws IOException {
        return createDecoder(contentType, inputStream, null, jcContext);
    }

    /**
     * Create a new CMS Data Decoder where the content is detached from the CMS object. 
     * This method uses the system default FIPS 140 compliance level.
     * 
     * @param contentType the CMS data type to decode. Must be non-null.
     * @param inputStream provides the encoded data to be processed. Must be non-null.
     * @param detachedContentStream provides the external data that was encoded. Must be non-null.
     * @return a new Decoder object.
     * @throws IllegalArgumentException The contentType is not supported, or inputStream is null, or detached content
     * stream is null.
     * @throws IOException thrown when there is a problem loading the encoded data.
     */
    public static Decoder newDetachedDecoder(final ContentType contentType, 
                                            final InputStream inputStream,
                                            final InputStream detachedContentStream) throws IOException {

        // This check is needed because createDecoder accepts null for the attached case. Without
        // it, a null stream would silently decode as attached content.
        if (detachedContentStream == null) {
            throw new IllegalArgumentException("The detached data input stream cannot be null.");
        }
        
        return createDecoder(contentType, inputStream, detachedContentStream, null);
        }

    /**
     * Create a new CMS Data Decoder where the content is detached from the CMS object. 
     * This method enables explicit FIPS 140 compliance mode.
     * 
     * @param contentType the CMS data type to decode. Must be non-null.
     * @param inputStream provides the encoded data to be processed. Must be non-null.
     * @param detachedContentStream provides the external data that was encoded. Must be non-null.
     * @param jcContext the FIPS compliance level.
     * @return a new Decoder object.
     * @throws IllegalArgumentException The contentType is not supported, or inputStream is null, or detached content
     * stream is null.
     * @throws IOException thrown when there is a problem loading the encoded data.
     */
    public static Decoder newDetachedDecoder(final ContentType contentType, 
                                            final InputStream inputStream,
                                            final InputStream detachedContentStream, 
                                            final FIPS140Context jcContext) throws IOException {
        // Same null rule as the three-argument form.
        if (detachedContentStream == null) {
            throw new IllegalArgumentException("The detached data input stream cannot be null.");
        }
        
        return createDecoder(contentType, inputStream, detachedContentStream, jcContext);
    }
    
    /**
     * Create a new CMS Data Encoder. This method uses the system default FIPS 140 compliance level.
     * 
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newEncoder(final ContentType contentType, final OutputStream outputStream)
        throws IOException {
        // Without parameters, only content types whose factory ignores them succeed, such as
        // CONTENT_INFO. The other types throw CMSException from their instanceof check.
        return createEncoder(contentType, outputStream, null, null, null);
    }

    /**
     * Create a new CMS Data Encoder. This method enables explicit FIPS 140 compliance mode.
     * 
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param jcContext the FIPS compliance level.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newEncoder(final ContentType contentType, final OutputStream outputStream, 
                                    final FIPS140Context jcContext) throws IOException {
        return createEncoder(contentType, outputStream, null, null, jcContext);
    }
    
    /**
     * Create a new CMS Data Encoder. This method uses the system default FIPS 140 compliance level.
     * 
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Can be null depending on the 
     * ContentType.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newEncoder(final ContentType contentType, 
                                    final OutputStream outputStream, 
                                    final CMSParameters parameters) throws IOException {
        // The parameters must match the content type, for example SignedDataParameters for
        // SIGNED_DATA.
        return createEncoder(contentType, outputStream, null, parameters, null);
    }

    /**
     * Create a new CMS Data Encoder. This method enables explicit FIPS 140 compliance mode.
     * 
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Can be null depending on the 
     * ContentType.
     * @param jcContext the FIPS compliance level.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newEncoder(final ContentType contentType, 
                                    final OutputStream outputStream, 
                                    final CMSParameters parameters, 
                                    final FIPS140Context jcContext)
        throws IOException {
        return createEncoder(contentType, outputStream, null, parameters, jcContext);
    }

    /**
     * Create a new CMS Data Encoder. The content is detached from the CMS object and written to the provided detached
     * content stream. This method uses the system default FIPS 140 compliance level.
     * 
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param detachedContentStream receives the external data that was encoded. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Must the CMSParameters object
     * required by the Encoder.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported or detachedContentStream is null.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newDetachedEncoder(final ContentType contentType, 
                                            final OutputStream outputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters) throws IOException {
        // Null means attached content to createEncoder, so the detached variants must refuse it
        // here.
        if (detachedContentStream == null) {
            throw new IllegalArgumentException("Detached content stream cannot be null");
        }
        // For CONTENT_INFO and TIMESTAMP_INFO the factory rejects any detached stream, so this
        // call always fails for those two types.
        return createEncoder(contentType, outputStream, detachedContentStream, parameters, null);
    }

    /**
     * Create a new CMS Data Encoder. The content is detached from the CMS object and written to the provided detached
     * content stream. This method enables explicit FIPS 140 compliance mode.
     *
     * @param contentType the CMS data type to encode. Must be non-null.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param detachedContentStream receives the external data that was encoded. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Must the CMSParameters object 
     * required by the Encoder.
     * @param jcContext the FIPS compliance level.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported or detachedContentStream is null.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newDetachedEncoder(final ContentType contentType, 
                                            final OutputStream outputStream,
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters,
                                            final FIPS140Context jcContext) throws IOException {
        if (detachedContentStream == null) {
            throw new IllegalArgumentException("Detached content stream cannot be null");
        }
        return createEncoder(contentType, outputStream, detachedContentStream, parameters, jcContext);
    }

    /**
     * Create a new CMS Data Encoder that will detach the data from the CMS object. The detached data is discarded.
     * This method uses the system default FIPS 140 compliance level.
     * <p>
     * The resulting CMS object cannot be decoded unless the data is given back to the decoder as a detached stream
     * using the newDetachedDecoder method.  
     *
     * @param contentType the CMS data type to encode. Must not be EnvelopedData, EncryptedData or AuthEnvelopedData.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Must the CMSParameters object 
     * required by the Encoder.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws CMSException if contentType is EnvelopedData, EncryptedData or AuthEnvelopedData.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newDetachedEncoder(ContentType contentType,
                                            OutputStream outputStream,
                                            final CMSParameters parameters) throws IOException {
        // For these types the detached output is the encrypted content. Discarding it would leave
        // an object with nothing to decrypt.
        if (contentType.equals(ContentType.AUTH_ENVELOPED_DATA) || 
            contentType.equals(ContentType.ENCRYPTED_DATA) ||
            contentType.equals(ContentType.ENVELOPED_DATA)) {
            
            // CMSException extends IOException, so it fits the declared throws clause.
            throw new CMSException("Invalid use. The content type " 
                                     + contentType + " cannot be used without a stream for detached encrypted data.");
        }
        
        // NullOutputStream drops the detached bytes but is non-null, so the factory still builds
        // the encoder in detached mode.
        return createEncoder(contentType, outputStream, new NullOutputStream(), parameters, null);
    }

    /**
     * Create a new CMS Data Encoder that will detach the data from the CMS object. The detached data is discarded.
     * This method enables explicit FIPS 140 compliance mode.
     * <p>
     * The resulting CMS object cannot be decoded unless the data is given back to the decoder as a detached stream
     * using the newDetachedDecoder method.  
     * 
     * @param contentType the CMS data type to encode. Must not be EnvelopedData, EncryptedData or AuthEnvelopedData.
     * @param outputStream receives the encoded data produced by this Encoder. Must be non-null.
     * @param parameters parameters that customize the operation of the new encoder. Must the CMSParameters object 
     * required by the Encoder.
     * @param jcContext the FIPS compliance level.
     * @return a new Encoder object.
     * @throws IllegalArgumentException The contentType is not supported.
     * @throws CMSException if contentType is EnvelopedData, EncryptedData or AuthEnvelopedData.
     * @throws IOException the encoder could not be created.
     */
    public static Encoder newDetachedEncoder(ContentType contentType, 
                                            OutputStream outputStream,
                                            final CMSParameters parameters,
                                            final FIPS140Context jcContext) throws IOException {
        // Same restriction as the three-argument form.
        if (contentType.equals(ContentType.AUTH_ENVELOPED_DATA) || 
            contentType.equals(ContentType.ENCRYPTED_DATA) ||
            contentType.equals(ContentType.ENVELOPED_DATA)) {
            
            throw new CMSException("Invalid use. The content type " 
                                            + contentType + " cannot be used without a stream for detached encrypted "
                                            + "data.");
        }
 
        return createEncoder(contentType, outputStream, new NullOutputStream(), parameters, jcContext);
    }

    /**
     * A null contentType misses the map, because HashMap accepts null keys, and is reported as
     * unsupported. A null inputStream is caught later by the Decoder constructor.
     */
    private static Decoder createDecoder(final ContentType contentType, final InputStream inputStream,
                                            final InputStream detachedContentStream, final FIPS140Context jcContext)
        throws IOException {

        CodecFactory factory = codecFactories.get(contentType);
        if (factory == null) {
            throw new IllegalArgumentException(UNSUPPORTED_CONTENT_TYPE_MESSAGE);
        }
        return factory.createDecoder(inputStream, detachedContentStream, jcContext);
    }

    /**
     * Checks run in this order: unsupported type first, then the AUTH_ENVELOPED_DATA parameter
     * requirement, then the factory's own checks.
     */
    private static Encoder createEncoder(final ContentType contentType, final OutputStream outputStream,
                                            final OutputStream detachedContentStream, final CMSParameters parameters,
                                            final FIPS140Context jcContext) throws IOException {

        CodecFactory factory = codecFactories.get(contentType);
        if (factory == null) {
            throw new IllegalArgumentException(UNSUPPORTED_CONTENT_TYPE_MESSAGE);
        }
        
        // Auth Enveloped Data requires CMSParameters.
        if (contentType.equals(ContentType.AUTH_ENVELOPED_DATA) && parameters == null) {
            // This gives a clearer message than the factory's instanceof check, which would also
            // reject null parameters.
            throw new CMSException("Invalid use. The CMSParameters are required for " + contentType + ".");
        }
        
        return factory.createEncoder(outputStream, detachedContentStream, parameters, jcContext);
    }

    /**
     * Each factory converts the context with CmsSupport.toCryptoContext, so a null context is
     * resolved there rather than here.
     */
    private static Map<ContentType, CodecFactory> createCodecFactories() {
        Map<ContentType, CodecFactory> factories = new HashMap<ContentType, CodecFactory>();
        
        // ContentInfo encoding ignores the parameters argument entirely. Together with
        // TIMESTAMP_INFO, it is one of the two types that refuse detached streams.
        factories.put(ContentType.CONTENT_INFO, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream,
                                            final InputStream detachedContentStream, 
                                            final FIPS140Context jcContext) throws IOException {

                return new ContentInfoDecoderImpl(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream,
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, final FIPS140Context jcContext)
                throws IOException {
                // This is reached through newDetachedEncoder. With any non-null detached stream,
                // this encoder cannot be built.
                if (detachedContentStream != null) {
                    throw new IOException("ContentInfo encoder does not accept detached content stream.");
                }

                // detachedContentStream is always null at this point.
                return new ContentInfoEncoder(encodeOutputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        factories.put(ContentType.SIGNED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream, 
                    final FIPS140Context jcContext) throws IOException {

                return new SignedDataDecoder(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, 
                                            final FIPS140Context jcContext) throws IOException {
                // This also rejects null parameters, since instanceof is false for null.
                if (!(parameters instanceof SignedDataParameters)) {
                    throw new CMSException(
                        "Expected SignedDataParameters for creating new SignedDataEncoder.");
                }

                final SignedDataParameters signedDataParameters = (SignedDataParameters) parameters;
                return new SignedDataEncoder(encodeOutputStream, detachedContentStream, signedDataParameters, 
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        // Like SIGNED_DATA, both directions accept an attached or a detached stream.
        factories.put(ContentType.DIGESTED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream, 
                    final FIPS140Context jcContext) throws IOException {

                return new DigestedDataDecoder(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, 
                                            final FIPS140Context jcContext) throws CMSException {

                if (!(parameters instanceof DigestedDataParameters)) {
                    throw new CMSException(
                        "Expected DigestedDataParameters for creating new DigestedDataEncoder.");
                }

                final DigestedDataParameters digestedDataParameters = (DigestedDataParameters) parameters;
                return new DigestedDataEncoder(encodeOutputStream, detachedContentStream, digestedDataParameters, 
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        // Both decoder and encoder accept a detached stream. The encoder requires
        // AuthenticatedDataParameters.
        factories.put(ContentType.AUTHENTICATED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream,
                    final FIPS140Context jcContext) throws IOException {
                return new AuthenticatedDataDecoderImpl(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters,
                                            final FIPS140Context jcContext) throws CMSException {
                if (!(parameters instanceof AuthenticatedDataParameters)) {
                    throw new CMSException(
                        "Expected AuthenticatedDataParameters for creating new AuthenticatedDataEncoder.");
                }

                final AuthenticatedDataParameters authenticatedDataParameters =
                    (AuthenticatedDataParameters) parameters;
                return new AuthenticatedDataEncoder(encodeOutputStream, detachedContentStream,
                    authenticatedDataParameters, CmsSupport.toCryptoContext(jcContext));
            }
        });

        // Enveloped data can be decoded with a detached stream. However, the discarding
        // newDetachedEncoder variants refuse this type.
        factories.put(ContentType.ENVELOPED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream, 
                    final FIPS140Context jcContext) throws IOException {

                return new EnvelopedDataDecoderImpl(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(OutputStream encodeOutputStream, final OutputStream detachedContentStream, 
                                            final CMSParameters parameters, final FIPS140Context jcContext)
                throws CMSException {
                if (!(parameters instanceof EnvelopedDataParameters)) {
                    throw new CMSException(
                        "Expected EnvelopedDataParameters for creating new EnvelopedDataEncoder.");
                }

                final EnvelopedDataParameters envelopedDataParameters = (EnvelopedDataParameters) parameters;
                return new EnvelopedDataEncoder(encodeOutputStream, detachedContentStream, envelopedDataParameters, 
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        // The discarding newDetachedEncoder variants refuse this type, as they do ENVELOPED_DATA.
        factories.put(ContentType.ENCRYPTED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream, 
                    final FIPS140Context jcContext) throws IOException {

                return new EncryptedDataDecoder(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, final FIPS140Context jcContext)
                throws CMSException {
                if (!(parameters instanceof EncryptedDataParameters)) {
                    throw new CMSException(
                        "Expected EncryptedDataParameters for creating new EncryptedDataEncoder.");
                }
                final EncryptedDataParameters encryptedDataParameters = (EncryptedDataParameters) parameters;
                return new EncryptedDataEncoder(encodeOutputStream, detachedContentStream, encryptedDataParameters, 
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        // Timestamp tokens never use detached content, and both directions reject it. The decoder
        // throws IOException and the encoder throws CMSException.
        factories.put(ContentType.TIMESTAMP_INFO, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, 
                                            final InputStream detachedContentStream,
                                            final FIPS140Context jcContext) throws IOException {
                if (detachedContentStream != null) {
                    throw new IOException("TimeStampToken decoder does not accept detached content stream.");
                }

                // detachedContentStream is always null here.
                return new TimeStampInfoDecoder(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, 
                                            final FIPS140Context jcContext) throws CMSException {
                if (detachedContentStream != null) {
                    throw new CMSException("TimeStampToken encoder does not accept detached content stream.");
                }

                // This is checked after the detached-stream check. A detached call therefore
                // reports that error even when the parameters are also wrong.
                if (!(parameters instanceof TimeStampTokenParameters)) {
                    throw new CMSException(
                        "Expected TimeStampTokenParameters for creating new TimeStampInfoEncoder.");
                }

                final TimeStampTokenParameters timeStampTokenParameters = (TimeStampTokenParameters) parameters;
                return new TimeStampInfoEncoder(encodeOutputStream, detachedContentStream, timeStampTokenParameters, 
                    CmsSupport.toCryptoContext(jcContext));
            }
        });

        // Parameters are checked twice for this type. createEncoder rejects null first, then the
        // instanceof check below rejects other parameter types.
        factories.put(ContentType.AUTH_ENVELOPED_DATA, new CodecFactory() {
            @Override
            public Decoder createDecoder(final InputStream inputStream, final InputStream detachedContentStream, 
                    final FIPS140Context jcContext) throws IOException {

                return new AuthEnvelopedDataDecoderImpl(inputStream, detachedContentStream,
                    CmsSupport.toCryptoContext(jcContext));
            }

            @Override
            public Encoder createEncoder(final OutputStream encodeOutputStream, 
                                            final OutputStream detachedContentStream,
                                            final CMSParameters parameters, 
                                            final FIPS140Context jcContext) throws CMSException {
                if (!(parameters instanceof AuthEnvelopedDataParameters)) {
                    throw new CMSException(
                        "Expected AuthEnvelopedDataParameters for creating new AuthEnvelopedDataEncoder.");
                }
                final AuthEnvelopedDataParameters authEnvelopedDataParameters =
                    (AuthEnvelopedDataParameters) parameters;
                return new AuthEnvelopedDataEncoder(encodeOutputStream, detachedContentStream,
                    authEnvelopedDataParameters, CmsSupport.toCryptoContext(jcContext));
            }
        });

        // The map is returned as is. It stays unchanged only because nothing in this class writes
        // to it after this point.
        return factories;
    }

}
