/*
 * Maps JCA elliptic-curve inputs onto curve parameters built by the module's key builder for the
 * shared key pair generator. A named-curve spec goes through CurveNameMapper, and an explicit
 * ECParameterSpec goes through ECKeyFactory. A bare key size is rounded up to a P-series curve
 * name.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.List;

	public class EcKeyPairGenerator extends AbstractKeyPairGenerator
	{
		@Override
		String algorithmName() {
			return "EC";
		}

		public EcKeyPairGenerator(final FipsContext config, final List<Device> devices, final CryptoModule module) {
			super("EC", config, devices, module);
		}

		public EcKeyPairGenerator(final FipsContext config, final List<Device> devices) {
			// Passes a null module so the base constructor searches the device list for one that
			// supports EC.
			super("EC", config, devices, null);
		}

		/** {@inheritDoc} */
		@Override
		AlgorithmParams generateParams(final AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
			if (params == null)
			{
				// A null spec gets P192, the same curve the size path gives for size 0.
				return module.getKeyBuilder().newECParams("P192");
			}
			else if (params instanceof ECGenParameterSpec)
			{
				String jSafeName = CurveNameMapper.mapName(((ECGenParameterSpec)params).getName());
				// The mapper returns null for a name it cannot map, and that name is rejected here
				// instead of being passed to the key builder.
				if (jSafeName == null)
				{
					throw new InvalidAlgorithmParameterException("Invalid curve name");
				}
				return module.getKeyBuilder().newECParams(jSafeName);
			}
			else if (params instanceof ECParameterSpec)
			{
				return ECKeyFactory.createECParamsFromSpec((ECParameterSpec)params, module.getKeyBuilder());
			}
			else
			{
				// Any other spec type is rejected with the shared message.
				throw new InvalidAlgorithmParameterException(notValidParamsMessage);
			}
		}

		@Override
		AlgorithmParams generateParams(final int keySize, final SecureRandom random)
		{
			String paramName = null;

			// The size is rounded up to the first listed curve that covers it: 200 gives P224, 500
			// gives P521. Sizes up to 192 (including 0 and negatives) give P192, and sizes above
			// 521 give P521.
			if (keySize <= 192) {
				paramName = "P192";
			} else if (keySize <= 224) {
				paramName = "P224";
			} else if (keySize <= 256) {
				paramName = "P256";
			} else if (keySize <= 384) {
				paramName = "P384";
			} else if (keySize <= 521) {
				paramName = "P521";
			} else {
				paramName = "P521";
			}

			return module.getKeyBuilder().newECParams(paramName);
		}
	}
