package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.NoCertValidation;
import com.peldevo.shaded.com.rsa.cryptoj.core.StrictCertValidation;
import com.peldevo.shaded.com.rsa.cryptoj.core.SuiteBCertValidation;
import com.peldevo.shaded.com.rsa.cryptoj.core.X509CertCreator;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertCreationValidation;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultCertValidation;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

/**
 * The {@code CertCreationFactory} class is used to create
 * {@code X509Certificates}. The generated certificate contains fields
 * present in <code>CertCreationParameterSpec</code> and
 * <code>IssuerInformation</code> classes.
 */
public final class CertCreationFactory {

    /**
     * Fixed at construction, so a factory keeps one validation profile for its whole life.
     */
    private final X509CertCreator certCreator;

    /**
     * All public getInstance overloads go through create, which picks the validation object from
     * the type string.
     */
    private CertCreationFactory(CertCreationValidation type, FipsContext ctx, SecureRandom sr) {
        certCreator = new X509CertCreator(ctx, sr, type);
    }

    /**
     * Returns an instance of {@code CertCreationFactory} for the specified type, default FIPS context and
     * secure random source.
     *
     * <p>A new {@code CertCreationFactory} object encapsulating the
     * specified {@code type} is returned. The specified type
     * must be supported by the {@code CertCreationFactory} class.
     *
     *
     * @param type Type of validation that will be applied to the
     *        certificates created using {@code CertCreationFactory}.
     *        The supported values are:
     *        
     *         <ul>
     *        
     *         <li>{@code X.509}: Applies the DefaultValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-Strict}: Applies the StrictValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-NoValidation}: Applies the no validation
     *              profile
     *              <p/>
     *        
     *         <li>{@code X.509-SuiteB}: Applies the SuiteBValidation
     *              validation profile
     *              <p/>
     *        
     *         </ul>
     *        
     * @return the new {@code CertCreationFactory}.
     * @exception IllegalArgumentException if type is not valid.
     */
    public static CertCreationFactory getInstance(String type) {
        // Passes null as the random source. Only this overload and the context-only one do that,
        // because the others reject a null SecureRandom.
        return create(type, GlobalFipsContext.getCurrentContext(), null);
    }

    /**
     * Returns an instance of {@code CertCreationFactory} for the specified type, FIPS context and default
     * secure random source.
     *
     * <p>A new {@code CertCreationFactory} object encapsulating the
     * specified {@code type} is returned. The specified type
     * must be supported by the {@code CertCreationFactory} class.
     *
     *
     * @param type Type of validation that will be applied to the
     *        certificates created using {@code CertCreationFactory}.
     *        The supported values are:
     *        
     *         <ul>
     *        
     *         <li>{@code X.509}: Applies the DefaultValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-Strict}: Applies the StrictValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-NoValidation}: Applies the no validation
     *              profile
     *              <p/>
     *        
     *         <li>{@code X.509-SuiteB}: Applies the SuiteBValidation
     *              validation profile
     *              <p/>
     *        
     *         </ul>
     *        
     * @param context FIPS context.
     * @return the new {@code CertCreationFactory}.
     * @exception IllegalArgumentException if type is not valid or context is null.
     */
    public static CertCreationFactory getInstance(String type, FIPS140Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context is null");
        }
        // The context is checked for null here because create itself checks only the type.
        return create(type, JceSupport.toCryptoContext(context), null);
    }

    /**
     * Returns an instance of {@code CertCreationFactory} for the specified type, default FIPS context
     * and secure random source.
     *
     * <p>A new {@code CertCreationFactory} object encapsulating the
     * specified {@code type} is returned. The specified type
     * must be supported by the {@code CertCreationFactory} class.
     *
     *
     * @param type Type of validation that will be applied to the
     *        certificates created using {@code CertCreationFactory}.
     *        The supported values are:
     *        
     *         <ul>
     *        
     *         <li>{@code X.509}: Applies the DefaultValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-Strict}: Applies the StrictValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-NoValidation}: Applies the no validation
     *              profile
     *              <p/>
     *        
     *         <li>{@code X.509-SuiteB}: Applies the SuiteBValidation
     *              validation profile
     *              <p/>
     *        
     *         </ul>
     *        
     * @param random SecureRandom object.
     * @return the new {@code CertCreationFactory}.
     * @exception IllegalArgumentException if type is not valid or random is null.
     */
    public static CertCreationFactory getInstance(String type, SecureRandom random) {
        if (random == null) {
            throw new IllegalArgumentException("The SecureRandom obj is null");
        }
        // A null random is refused here, although getInstance(String) passes null on purpose.
        return create(type, GlobalFipsContext.getCurrentContext(), random);
    }

    /**
     * Returns an instance of {@code CertCreationFactory} for the specified type, FIPS context and secure random source.
     *
     * <p>A new {@code CertCreationFactory} object encapsulating the
     * specified {@code type} is returned. The specified type
     * must be supported by the {@code CertCreationFactory} class.
     *
     *
     * @param type Type of validation that will be applied to the
     *        certificates created using {@code CertCreationFactory}.
     *        The supported values are:
     *        
     *         <ul>
     *        
     *         <li>{@code X.509}: Applies the DefaultValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-Strict}: Applies the StrictValidation
     *              validation profile
     *              <p/>
     *        
     *         <li>{@code X.509-NoValidation}: Applies the no validation
     *              profile
     *              <p/>
     *        
     *         <li>{@code X.509-SuiteB}: Applies the SuiteBValidation
     *              validation profile
     *              <p/>
     *        
     *         </ul>
     *        
     * @param context FIPS context.
     * @param random SecureRandom object.
     * @exception IllegalArgumentException if type is not valid, or context or random is null.
     * @return the new {@code CertCreationFactory}.
     */
    public static CertCreationFactory getInstance(String type, FIPS140Context context, SecureRandom random) {
        if (context == null) {
            throw new IllegalArgumentException("The context is null");
        }
        if (random == null) {
            throw new IllegalArgumentException("The SecureRandom obj is null");
        }
        return create(type, JceSupport.toCryptoContext(context), random);
    }

    /**
     * Returns the type of the {@code CertCreationFactory}
     * object.
     *
     * @return the type of the {@code CertCreationFactory}
     */
    public String getType() {
        return certCreator.getType();
    }

    private static CertCreationFactory create(String type, FipsContext ctx, SecureRandom sr) {
        // A null type is rejected before ctx.l() runs.
        if (type == null) {
            throw new IllegalArgumentException("Validation type is null");
        }

        // This runs before the type is matched, so for an unknown type it has already happened
        // when the exception is thrown.
        ctx.requireUser(); 

        // Each branch compares the whole string ignoring case, so "x.509-strict" selects StrictCertValidation,
        // "X.509" never matches the longer names, and branch order does not matter.
        if (type.equalsIgnoreCase("X.509-SuiteB")) {
            // SuiteB Validation
            return new CertCreationFactory( new SuiteBCertValidation(), ctx, sr);

        } else if (type.equalsIgnoreCase("X.509-Strict")) {
            // Strict Validation
            return new CertCreationFactory( new StrictCertValidation(),ctx,sr);

        } else if (type.equalsIgnoreCase("X.509-NoValidation")) {
            // No  Validation
            return new CertCreationFactory(new NoCertValidation(),ctx,sr);
        }

        else if (type.equalsIgnoreCase("X.509")) {
            // Default Validation
            return new CertCreationFactory(new DefaultCertValidation(),ctx,sr);
        }

        // Any other string, including an empty one, ends here.
        throw new IllegalArgumentException("Unknown/unsupported validation type");
    }

    /**
     * Generates an {@code X509Certificate} certificate.
     *
     * @param in issuer information, not {@code null}
     * @param subParams {@code CertCreationParameterSpec} object
     * @return {@code X509Certificate}
     * @throws CertCreationException if problem is encountered in generating the certificate.
     */
    public X509Certificate generateCertificate(IssuerInformation in,
            CertCreationParameterSpec subParams) throws CertCreationException {
        // A fresh, empty adjustment means no compliance relaxations are allowed.
        return certCreator.generateCertificate(in, subParams, new CertComplianceAdjustment());
    }


    /**
     * Generates an {@code X509Certificate} certificate.
     *
     * @param in issuer information, not {@code null}
     * @param subParams {@code CertCreationParameterSpec} object
     * @param adj the adjustments allowed to be done to the
     * cert fields.
     * @return {@code X509Certificate}
     * @throws CertCreationException if problem is encountered in generating the certificate.
     */
    public X509Certificate generateCertificate(IssuerInformation in,
            CertCreationParameterSpec subParams, CertComplianceAdjustment adj)
            throws CertCreationException {

        // adj is passed on as given, without a null check at this level.
        return certCreator.generateCertificate(in,
                                    subParams, adj);
    }

}
