/*
 * Describes the random algorithm behind a JSAFE secure random: the name it was requested by, the
 * module's name for it, and the parameters to apply. getInstance accepts FIPS186Random with no
 * further parts, or an HMAC, hash or CTR DRBG name. The setters store copies of the integer
 * parameters and the personalization string, and the get...InputParams methods turn them into
 * module AlgInputParams under the keys securityStrength, personalizationString and
 * predictionResistance. A non-DRBG rejects every non-empty parameter set. clone copies the arrays
 * so that a copy can be changed on its own.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;

import java.util.Locale;

/**
 * The random algorithm behind a JSAFE_SecureRandom: its JSAFE name ("FIPS186Random",
 * "HMACDRBG/256/SHA256", "CTRDRBG/128", ...), the module's name for it and its parameters.
 * Algorithm parameters of a DRBG are {security strength}, with an optional personalization string
 * as the first byte array; operational parameters are {prediction resistance (1 = on)}.
 * FIPS186Random takes none.
 */
public final class RandomAlgorithm implements Cloneable
{
    private final CryptoModule module;
    private final String algorithm;
    private final String standardName;
    private final boolean drbg;
    /**
     * null means that no algorithm parameters are set; when non-null it holds exactly one positive
     * security strength.
     */
    private int[] algorithmParameters;
    /**
     * Set and cleared together with algorithmParameters.
     */
    private byte[] personalization;
    /**
     * null means that no operational parameters were given; otherwise it holds zero or one
     * elements.
     */
    private int[] operationalParameters;

    private RandomAlgorithm(CryptoModule module, String algorithm, String standardName, boolean drbg)
    {
        this.module = module;
        this.algorithm = algorithm;
        this.standardName = standardName;
        this.drbg = drbg;
    }

    /**
     * @param module the module the random is made on
     * @param algorithmMode the JSAFE name, its parts separated by '/'
     * @throws JSAFE_InvalidParameterException if no name is given or it is not a random algorithm
     */
    public static RandomAlgorithm getInstance(CryptoModule module, String algorithmMode)
        throws JSAFE_InvalidParameterException
    {
        if (algorithmMode == null || algorithmMode.length() == 0) {
            throw new JSAFE_InvalidParameterException("No random algorithm given.");
        }
        String[] parts = SlashListSplitter.split(algorithmMode);
        // Locale.ROOT keeps the upper-casing independent of the default locale, where Turkish
        // rules would map "i" differently.
        String name = parts[0].toUpperCase(Locale.ROOT);
        // A FIPS186Random name with any extra part, such as "FIPS186Random/x", falls through and
        // is rejected below.
        if (name.equals("FIPS186RANDOM") && parts.length == 1) {
            return new RandomAlgorithm(module, algorithmMode, "FIPS186Random", false);
        }
        if (name.equals("HMACDRBG") || name.equals("HASHDRBG") || name.equals("CTRDRBG")) {
            // Only the first part is upper-cased and the rest are kept as given, so
            // "hmacdrbg/256/SHA256" gets the standard name "HMACDRBG/256/SHA256" while
            // getAlgorithm still returns the original text.
            StringBuilder standard = new StringBuilder(name);
            for (int i = 1; i < parts.length; i++) {
                standard.append('/').append(parts[i]);
            }
            return new RandomAlgorithm(module, algorithmMode, standard.toString(), true);
        }
        throw new JSAFE_InvalidParameterException("Not a random algorithm: " + algorithmMode);
    }

    /**
     * @return the JSAFE name given to getInstance
     */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * @return the module's name of the algorithm
     */
    public String getStandardName()
    {
        return standardName;
    }

    /**
     * @return whether the parameters are applied as soon as the random is made; so for a DRBG
     *         with parameters already given
     */
    public boolean applyParamsOnCreate()
    {
        // This is true only for a DRBG whose setAlgorithmParameters was last called with a valid
        // one-element array.
        return drbg && algorithmParameters != null;
    }

    public int[] getAlgorithmParameters()
    {
        // When nothing is set the method returns an empty array, not null, which differs from
        // getOperationalParameters.
        return algorithmParameters == null ? new int[0] : algorithmParameters.clone();
    }

    /**
     * @throws JSAFE_InvalidParameterException if the algorithm takes no such parameters
     */
    public void setAlgorithmParameters(int[] params, byte[][] integerResults)
        throws JSAFE_InvalidParameterException
    {
        // A null or empty array clears the strength and the personalization string together.
        if (params == null || params.length == 0) {
            algorithmParameters = null;
            personalization = null;
            return;
        }
        // Exactly one positive value is accepted. {256} passes, while {0} and {128, 1} throw, and
        // a FIPS186Random rejects every non-empty array.
        if (!drbg || params.length != 1 || params[0] <= 0) {
            throw new JSAFE_InvalidParameterException("Invalid algorithm parameters for " + algorithm);
        }
        algorithmParameters = params.clone();
        // Only the first byte array is used as the personalization string, and it is copied; a
        // null first entry means no personalization.
        personalization = (integerResults != null && integerResults.length > 0 && integerResults[0] != null)
            ? integerResults[0].clone() : null;
    }

    /**
     * @return the algorithm parameters for the module's random, or null when there are none
     */
    public AlgInputParams getAlgInputParams()
    {
        if (!drbg || algorithmParameters == null) {
            return null;
        }
        AlgInputParams params = module.newAlgInputParams();
        // The single stored value is the requested security strength.
        params.set("securityStrength", algorithmParameters[0]);
        if (personalization != null) {
            params.set("personalizationString", personalization.clone());
        }
        return params;
    }

    public int[] getOperationalParameters()
    {
        // Unlike getAlgorithmParameters, this returns null when nothing has been set.
        return operationalParameters == null ? null : operationalParameters.clone();
    }

    /**
     * @throws InvalidAlgorithmParameterException if the algorithm takes no operational parameters
     */
    public void setOperationalParameters(int[] params)
    {
        // The exception carries no throws clause here and is unchecked for callers.
        if (!drbg) {
            throw new InvalidAlgorithmParameterException("No operational parameters for " + algorithm);
        }
        // An empty array passes this check and is stored, but it adds nothing to
        // getOperationalInputParams.
        if (params != null && params.length > 1) {
            throw new InvalidAlgorithmParameterException("Invalid operational parameters for " + algorithm);
        }
        operationalParameters = params == null ? null : params.clone();
    }

    /**
     * @return the operational parameters for the module's random
     */
    public AlgInputParams getOperationalInputParams()
    {
        // A fresh parameter object is always returned, and it is empty unless exactly one
        // operational value is set.
        AlgInputParams params = module.newAlgInputParams();
        if (operationalParameters != null && operationalParameters.length == 1) {
            // The value is passed through unchanged; per the class description, 1 turns prediction
            // resistance on.
            params.set("predictionResistance", operationalParameters[0]);
        }
        return params;
    }

    @Override
    public Object clone()
    {
        try {
            // super.clone shares the module and the strings, and the arrays are then copied so
            // that setters on either object leave the other unchanged.
            RandomAlgorithm copy = (RandomAlgorithm) super.clone();
            copy.algorithmParameters = algorithmParameters == null ? null : algorithmParameters.clone();
            copy.personalization = personalization == null ? null : personalization.clone();
            copy.operationalParameters = operationalParameters == null ? null : operationalParameters.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
