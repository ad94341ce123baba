/*
 * Looks up a private key in a JKS-backed crypto store and, when it is missing, lets a callback
 * supply it by unwrapping an encrypted key into the store, either with a stored unwrap key or with
 * a key derived from a passphrase. After any such import the lookup is repeated, and the result is
 * wrapped under the requested alias.
 */
package net.normelia.dsm.token.spi;

import java.security.KeyStore;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.token.DSMPrivateKeyEntry;
import net.normelia.dsm.token.DerivedPrivateKeyCallback;
import net.normelia.dsm.token.JKSPrivateKeyEntry;
import net.normelia.dsm.token.JKSSignatureTokenConnection;
import net.normelia.dsm.token.PrivateKeyCallback;
import net.normelia.dsm.token.WrappedPrivateKeyCallback;

@Slf4j
public class KeyStoreTokenConnection extends JKSSignatureTokenConnection {

	/**
	 * Shared by the lookups and the imports, so a key imported by a callback is visible to the
	 * repeated lookup.
	 */
	private JKSCryptoStore cryptoStore;

	public KeyStoreTokenConnection(JKSCryptoStore cryptoStore) {
		this.cryptoStore = cryptoStore;
	}

	/**
	 * Does nothing; the store given to the constructor is not released here.
	 */
	@Override
	public void close() {
	}

	@Override
	public DSMPrivateKeyEntry getPrivateKey(String slotname, String alias, PrivateKeyCallback callback) throws DSMException {
		KeyStore.PrivateKeyEntry keyEntry = cryptoStore.getPrivateKeyEntry(slotname, alias);
		log.debug("getPrivateKeyEntry: " + keyEntry);
		if (keyEntry == null) {
			// Without a callback, a missing key yields null rather than an entry.
			if (callback == null) {
				log.debug("no key found");
				return null;
			} else if (callback instanceof WrappedPrivateKeyCallback) {
				log.debug("WrappedPrivateKeyCallback invoked: ");
				WrappedPrivateKeyCallback wrappedPrivateKeyCallback = (WrappedPrivateKeyCallback) callback;

				// Passes the requested alias so that the repeated lookup below can find the
				// imported key under it.
				cryptoStore.unwrapPrivateKey(slotname,
					wrappedPrivateKeyCallback.getUnwrapKeyAlias(),
					wrappedPrivateKeyCallback.getWrappingAlgorithm(),
					wrappedPrivateKeyCallback.getIv(),
					alias,
					wrappedPrivateKeyCallback.getWrappedKey(),
					wrappedPrivateKeyCallback.getPrivateKeyAlgorithm(),
					wrappedPrivateKeyCallback.getCertificateChain());
			} else if (callback instanceof DerivedPrivateKeyCallback) {
				log.debug("DerivedPrivateKeyCallback invoked: ");
				DerivedPrivateKeyCallback derivedPrivateKeyCallback = (DerivedPrivateKeyCallback) callback;

				// The unwrapping key comes from the passphrase and salt through the named PBKDF
				// algorithm, not from an alias in the store.
				cryptoStore.deriveAndUnwrapPrivateKey(slotname,
					alias,
					derivedPrivateKeyCallback.getPbkdfAlgorithm(),
					derivedPrivateKeyCallback.getSalt(),
					derivedPrivateKeyCallback.getPassphrase(),
					derivedPrivateKeyCallback.getIv(),
					derivedPrivateKeyCallback.getWrappedKey(),
					derivedPrivateKeyCallback.getPrivateKeyAlgorithm(),
					derivedPrivateKeyCallback.getCertificateChain());
			}
			// look the key up again after the callback had the chance to import it
			keyEntry = cryptoStore.getPrivateKeyEntry(slotname, alias);
			log.debug("getPrivateKeyEntry: " + keyEntry);
		}
		// A callback of any other type imports nothing, so the second lookup alone decides what is
		// wrapped here.
		return new JKSPrivateKeyEntry(alias, keyEntry);
	}
}
