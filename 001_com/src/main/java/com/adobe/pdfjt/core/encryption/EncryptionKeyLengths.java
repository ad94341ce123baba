/*
 * Returns the key length from CryptFilterUtil, or -1 when that length exceeds 128.
 */
package com.adobe.pdfjt.core.encryption;

import java.util.Map;

final class EncryptionKeyLengths
{
	static int getKeyLength(Map encryptParams, String defaultCryptFilter, int dft)
	{
		int dft2 = CryptFilterUtil.getKeyLength(encryptParams, defaultCryptFilter, dft);

		return dft2 <= 128 ? dft2 : -1;
	}
}
