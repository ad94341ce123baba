/*
 * Holds named algorithm parameters in a map, keyed without regard to case, together with the
 * module they belong to.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

import java.util.HashMap;
import java.util.Map;

public class AlgInputParamsImpl implements AlgInputParams
{
	CryptoModuleImpl cryptoModule;
	Map<String, Object> values;

	public AlgInputParamsImpl(CryptoModuleImpl cryptoModule)
	{
		this.cryptoModule = cryptoModule;
		values = new HashMap<>();
	}

	@Override
	public void set(String name, Object value)
	{
		// Lower-casing on both set and get makes "Blinding" and "blinding" the same entry.
		values.put(name.toLowerCase(), value);
	}

	@Override
	public Object get(String name)
	{
		return values.get(name.toLowerCase());
	}

	@Override
	public Object clone()
	{
		try {
			AlgInputParamsImpl copy = (AlgInputParamsImpl) super.clone();
			// A new map keeps later sets on the copy out of the original, but the stored values
			// themselves are shared.
			copy.values = new HashMap<>(values);
			copy.cryptoModule = cryptoModule;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public CryptoModule getCryptoModule()
	{
		return cryptoModule;
	}
}
