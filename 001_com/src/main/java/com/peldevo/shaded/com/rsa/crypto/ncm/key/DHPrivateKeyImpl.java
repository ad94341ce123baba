/*
 * Wraps a Diffie-Hellman private value. With no parameters it is held only as a Java big number;
 * otherwise a native key is built against DH parameters converted from the supplied PQG or DH
 * parameters. getX reads the value back from the native object on its first call and then caches
 * it.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 * Represents a Diffie-Hellman private key.
 */
public class DHPrivateKeyImpl extends CCMEAsymmetricKey implements DHPrivateKey 
{
	private final PQGParams params;
	
	// Native method interface
	private native byte[] getXNative();
	private native void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] xData, PQGParams params);

	/**
	 * Create a DH private key object
	 *	@param cryptoModule - the cryptoModule associated with this private key.
	 *	@param x - the private value for this key
	 *  @param params - PQG parameters that must be applied to this key (optional)
	 */
	public DHPrivateKeyImpl(CryptoModuleImpl cryptoModule, byte[] x, PQGParams params)
	{
		super(cryptoModule);
		this.params = params;
		
		// Without parameters no native object is created, so the handle stays null, and getX
		// returns the value stored here because privateValue is already set.
		if (this.params == null) {
			privateValue = new OctetBigNum(x);
		} else {			
			DHParams dhparams = null;
			try {
				if (params instanceof DHParams) {
					// Both branches yield converted parameter objects, which the finally block
					// destroys after createObject, even if it or the listener call throws.
					dhparams = ParamsConverter.toDHParams(cryptoModule, (DHParams)params);
				} else {
					dhparams = ParamsConverter.toDHParamsFromPQG(cryptoModule, params);
				}
				createObject(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), x, dhparams);		
	            // The creation event is reported only when a listener is registered, and only on
	            // the parameter branch.
	            if (CryptoEventListenerHolder.hasListener()) {
	                CryptoEventListenerHolder.getListener().objectCreated(
	                        new CryptoObjectEvent("Native", "Private Key", getAlg()));
	            }
			} finally {
				if (dhparams != null) ((CCMEParameters)dhparams).destroy();
			}			
		}
	}

	protected DHPrivateKeyImpl(CryptoModuleImpl cryptoModule, PQGParams params) {
		super(cryptoModule);
		this.params = params;
	}

	@Override
	public String getAlg() {
		return "DH";
	}

	@Override
	public PQGParams getParams() {
		return params;
	}

	private BigNum privateValue;
	@Override
	public synchronized BigNum getX() {
		if (privateValue == null) {
			// With no native handle and no stored value, the result is an empty big number rather
			// than null.
			if (isHandleNull()) return new OctetBigNum();
			byte[] data = getXNative();
			privateValue = new OctetBigNum(data);
		}
		return privateValue;
	}

    /**
     * Stores this key.
     */
    @Override
    public void release()
    {
        store( true );        
    }
}
