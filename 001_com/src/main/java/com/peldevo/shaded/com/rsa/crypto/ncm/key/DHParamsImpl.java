package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

/**
 * Represents Diffie-Hellman cryptographic parameters.
 */
public class DHParamsImpl extends CCMEParameters implements DHParams
{
	// Native method interface
	private native byte[] getPNative();
	private native byte[] getQNative();
	private native byte[] getGNative();
	private native byte[] getJNative();
	
	private native void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] primeData, byte[] pertinentSubprimeData, byte[] baseData, byte[] subgroupFactorData);
	
	// Member fields
	private int counter = -1; 
	/**
	 * These values are loaded from the native object on first access and then kept, so they
	 * outlive destroy.
	 */
	private BigNum prime;
	private BigNum subprime;
	private BigNum generator;
	private BigNum cofactor;
	private byte[] seed; 
	/**
	 * -1 means not set; getMaxExponentLen then derives it from J.
	 */
	private int maxExponentLength = -1;

	/**
	 * Creates an empty parameter object.
	 * @param cryptoModule 
	 */
	protected DHParamsImpl(CryptoModuleImpl cryptoModule) {
		super(cryptoModule);

	}

    /**
     * Use this constructor when generating keys
     * @param cryptoModule 
     * @param maxExponentLength 
     */
    protected DHParamsImpl(CryptoModuleImpl cryptoModule, int maxExponentLength) {
        super(cryptoModule);
        // Any value other than -1 is returned as is by getMaxExponentLen, without reading J.
        this.maxExponentLength = maxExponentLength;
    }
    
	/**
	 * Creates a parameter object from individual parameter fields.
	 * @param cryptoModule
	 * @param primeData
	 * @param subprimeData
	 * @param baseData
	 * @param maxExponentLength
	 */
	public DHParamsImpl(CryptoModuleImpl cryptoModule, byte[] primeData, byte[] subprimeData, byte[] baseData, int maxExponentLength) {
		// Delegates with a null cofactor.
		this(cryptoModule, primeData, subprimeData, baseData, null, maxExponentLength);
	}

	/**
	 * Creates a parameter object from individual parameter fields.
	 * @param cryptoModule
	 * @param primeData
	 * @param subprimeData
	 * @param baseData
	 * @param cofactorData
	 * @param maxExponentLength 
	 */
	public DHParamsImpl(CryptoModuleImpl cryptoModule, byte[] primeData, byte[] subprimeData, byte[] baseData, byte[] cofactorData, int maxExponentLength) {
		super(cryptoModule);
		this.maxExponentLength = maxExponentLength;
		createObject(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), primeData, subprimeData, baseData, cofactorData);
	}
	
	/**
	 * Creates a parameter object from individual parameter fields.
	 * @param cryptoModule
	 * @param primeData
	 * @param subprimeData
	 * @param baseData
	 */
	public DHParamsImpl(CryptoModuleImpl cryptoModule, byte[] primeData, byte[] subprimeData, byte[] baseData) {
		super(cryptoModule);
		// maxExponentLength stays -1 here, so it is derived from J when first requested.
		createObject(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), primeData, subprimeData, baseData, null);
	}

	/**
	 * Creates a parameter object from individual parameter fields, the seed and the counter.
	 * @param cryptoModule
	 * @param primeData
	 * @param subprimeData
	 * @param baseData
	 * @param cofactorData
	 * @param seedData
	 * @param counterValue
	 */
	public DHParamsImpl(CryptoModuleImpl cryptoModule, byte[] primeData, byte[] subprimeData, byte[] baseData, byte[] cofactorData, byte[] seedData, int counterValue) {
		super(cryptoModule);
		// Seed and counter are kept only in Java and are not passed to the native object. Other
		// constructors leave them at null and -1.
		this.seed = seedData;
		this.counter = counterValue;
		createObject(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), primeData, subprimeData, baseData, cofactorData);
	}

	/**
	 * Recreate this object from its cached encoding if it has been destroyed.
	 */
	@Override
	public CCMEParameters recreateParams() {
		if (isHandleNull()) {
			// Rebuilds only when no native object is held. This needs cachedEncoding from an
			// earlier getBinaryEncoding or cache.
			createObjectEncoded(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), cachedEncoding, 1);
		}
		return this;
	}
	
	@Override
	public synchronized BigNum getP() {
		// A null native result is not cached, so a later call asks the native object again. getQ,
		// getG and getJ follow the same pattern.
		if (prime == null) {
			// With no native object and nothing cached, null is returned instead of calling native
			// code.
			if (isHandleNull()) return null;
			byte[] bytes = getPNative();
			if (bytes == null) {
				prime = null;
			} else {
				prime = new OctetBigNum(bytes);
			}
		}
		return prime;
	}

	@Override
	public synchronized BigNum getQ() {
		if (subprime == null) {
			if(isHandleNull()) return null;
			byte[] bytes = getQNative();
			if (bytes == null) {
				subprime = null;
			} else {
				subprime = new OctetBigNum(bytes);
			}
		}
		return subprime;
	}

	@Override
	public synchronized BigNum getG() {
		if (generator == null) {
			if (isHandleNull()) return null;
			byte[] bytes = getGNative();
			if (bytes == null) {
				generator = null;
			} else {
				generator = new OctetBigNum(bytes);
			}
		}
		return generator;
	}

	/**
	 * Returns the maximum exponent length.
	 * @return the value set at construction, if any; otherwise the bit length of J, or 0 if J is not available.
	 */
	@Override
	public int getMaxExponentLen() 
	{
		// For example, a 224-bit J gives 224. If J is unavailable, 0 is returned and -1 is kept,
		// so later calls try again.
		if (maxExponentLength == -1) {
			BigNum j = getJ();
			if (j == null)
				return 0;
			maxExponentLength = j.getBitLength();
		}
		return maxExponentLength;
	}

	@Override
	public synchronized BigNum getJ() {
		if (cofactor == null) {
			if (isHandleNull()) return null;
			byte[] bytes = getJNative();
			if (bytes == null) {
				cofactor = null;
			} else {
				cofactor = new OctetBigNum(bytes);
			}
		}
		return cofactor;
	}

	@Override
	public byte[] getSeed() {
		return seed;
	}

	@Override
	public int getCounter() {
		return counter;
	}

    /**
     * Must run before destroy. Every getter needs the native object, and afterwards only these
     * cached fields remain.
     */
    @Override
    public void cache() {
	    // ensure all state is loaded
	    getP();
	    getG();
	    getQ();
	    getJ();
	    getBinaryEncoding();
    }

    @Override
    public void release()
    {
        // Releasing is not supported for parameter objects.
        throw new UnsupportedOperationException();
    }
}
