/*
 * Reads encryption-dictionary entries held in a Map to pick a key length, a cipher and a metadata
 * setting, checks the V and R entries, and builds the matching JCE handler. Crypt filters are
 * looked up by name under the CF entry, and their values override or fill in for top-level ones.
 * getCryptMethod yields one of the two method strings that createEncryptionHandler accepts, so its
 * result can be passed straight on.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.security.MessageDigest;
import java.util.Map;

final class CryptFilterUtil
{
	/**
	 * Holds the cipher name before the first slash of the AES transformation, that is "AES".
	 */
	static final String algorithmPrefix = "AES/CBC/PKCS5Padding".substring(0,
			"AES/CBC/PKCS5Padding".indexOf('/'));
	/**
	 * Four bytes, each -1 (0xFF).
	 */
	static final byte[] allOnesBytes = { -1, -1, -1, -1 };

	/**
	 * Starts from dft, lets a top-level Length replace it, then lets the named crypt filter's
	 * Length replace that. A filter Length below 40 is multiplied by 8, so 16 gives 128 while 128
	 * stays 128; a top-level Length is used as is.
	 */
	static int getKeyLength(Map encryptParams, String defaultCryptFilter, int dft)
	{
		int dft2 = dft;
		if (encryptParams.containsKey("Length"))
		{
			dft2 = ((Number) encryptParams.get("Length")).intValue();
		}

		if (defaultCryptFilter != null && encryptParams.containsKey("CF"))
		{
			Map cryptFilter = getCryptFilter(encryptParams, defaultCryptFilter);
			if (cryptFilter != null && cryptFilter.containsKey("Length"))
			{
				dft2 = ((Number) cryptFilter.get("Length")).intValue();
				if (dft2 < 40)
					dft2 *= 8;
			}
		}
		return dft2;
	}

	static Map getCryptFilters(Map encryptParams)
	{
		return (Map) encryptParams.get("CF");
	}

	static Map getCryptFilter(Map encryptParams, String name)
	{
		Map cfMap = getCryptFilters(encryptParams);
		// Returns null when there is no CF entry or no filter of that name.
		return (cfMap != null) ? (Map) cfMap.get(name) : null;
	}

	static String getCryptMethod(Map encryptParams, String defaultCryptFilter)
			throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException
	{
		// RC4 is the result when the filter is absent or has no CFM, and also for CFM V2.
		String cryptMethod = "RC4";
		Map cryptFilter = getCryptFilter(encryptParams, defaultCryptFilter);
		if (cryptFilter != null)
		{
			String CFM = (String) cryptFilter.get("CFM");
			// Only AESV2, AESV3 and V2 are accepted; any other CFM name throws.
			if (CFM != null && !"AESV2".equals(CFM) && !"AESV3".equals(CFM) && !"V2".equals(CFM))
				throw new PDFSecurityConfigurationException("Illegal CFM value " + CFM);
			if ("AESV2".equals(CFM) || "AESV3".equals(CFM))
			{
				cryptMethod = "AES/CBC/PKCS5Padding";
			}
		}
		return cryptMethod;
	}

	static boolean isMetadataEncrypted(Map encryptParams, String defaultCryptFilter)
	{
		Boolean b = (Boolean) encryptParams.get("EncryptMetadata");
		if (b == null && defaultCryptFilter != null)
		{
			Map cryptFilter = CryptFilterUtil.getCryptFilter(encryptParams, defaultCryptFilter);
			if (cryptFilter != null)
				b = (Boolean) cryptFilter.get("EncryptMetadata");
		}

		// A top-level EncryptMetadata wins, and a value missing in both places counts as true.
		return b == null || b.booleanValue();
	}

	static EncryptionHandler createEncryptionHandler(byte[] prevKey, String cryptMethod, MessageDigest md5Digester,
			Map encryptParams, SecurityProvidersImpl securityProvider) throws PDFSecurityConfigurationException
	{
		JCECipherEncryptionHandler handler = null;

		// Any method other than these two leaves handler null and throws below. With no
		// securityProvider, every provider argument is null.
		if ("AES/CBC/PKCS5Padding".equals(cryptMethod))
		{
			handler = new JCEAESEncryptionHandler(prevKey, md5Digester, securityProvider == null ? null
					: securityProvider.requireAES(), (securityProvider == null) ? null : securityProvider
					.getSHA1PRNG(), (securityProvider == null) ? null : securityProvider.getRandomGenerator());
		}
		else if ("RC4".equals(cryptMethod))
		{
			handler = new JCERC4EncryptionHandler(prevKey, md5Digester, false,
					(securityProvider == null) ? null : securityProvider.getRC4());
		}

		if (handler == null)
			throw new PDFSecurityConfigurationException(cryptMethod + " encryption handler is not available.");

		return handler;
	}

	static void validateVersion(Map encryptParams, boolean revisionRequired) throws PDFSecurityConfigurationException
	{
		Object versionObj = encryptParams.get("V");
		int version = -1;
		if (versionObj instanceof Number)
		{
			version = ((Number) versionObj).intValue();
		}
		// A missing or non-numeric V becomes -1 and so is rejected, as is V 3.
		if (version != 1 && version != 2 && version != 4 && version != 5)
		{
			throw new PDFSecurityConfigurationException("Unsupported encryption version");
		}
		if (revisionRequired)
		{
			Object revisionObj = encryptParams.get("R");
			int revision = -1;
			if (revisionObj instanceof Number)
			{
				revision = ((Number) revisionObj).intValue();
			}
			// R must be 2 to 6 inclusive; both checks throw the same message.
			if (revision < 2 || revision > 6)
			{
				throw new PDFSecurityConfigurationException("Unsupported encryption version");
			}
		}
	}
}
