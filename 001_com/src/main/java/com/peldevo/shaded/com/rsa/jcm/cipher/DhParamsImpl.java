/*
 * Holds Diffie-Hellman domain parameters: the prime p, subgroup order q and generator g kept by
 * PqgParameters, plus an optional j value, seed and counter from parameter generation, and a
 * maximum private exponent length. The byte-array constructors take their values in p, g, q order
 * and reorder them for the superclass.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHParams;

public class DhParamsImpl extends PqgParameters implements DHParams
{
	public DhParamsImpl( CryptoContext2 cryptoContext, BigNum p, BigNum q, BigNum g )
	{
		super(cryptoContext, p, q, g);
		// The exponent bound defaults to the bit length of q, or of p when q is null.
		maxExponentLen = getQ() != null ? getQ().getBitLength() : getP().getBitLength();
	}

	// Takes the generator before the subgroup order.
	public DhParamsImpl( CryptoContext2 cryptoContext, BigNum p, BigNum g, BigNum q, BigNum j, byte seed[], int counter )
	{
		this(cryptoContext, p, q, g);
		this.j = j;
		this.seed = ArrayCopier.copyBytes(seed);
		this.counter = counter;
	}

	public DhParamsImpl( CryptoContext2 cryptoContext, byte p[], byte g[], byte q[], int maxExponentLen )
	{
		this(cryptoContext, p, g, q);
		this.maxExponentLen = maxExponentLen;
	}

	public DhParamsImpl( CryptoContext2 cryptoContext, byte p[], byte g[], byte q[] )
	{
		// This constructor sets no exponent bound, so maxExponentLen stays 0 unless the
		// five-argument byte-array constructor assigns it.
		super(cryptoContext, p, q, g);
	}

	public DhParamsImpl( CryptoContext2 cryptoContext, byte p[], byte g[], byte q[], byte j[], byte seed[], int counter )
	{
		this(cryptoContext, p, g, q);
		this.j = j != null ? new BigNum2(j) : null;
		this.seed = ArrayCopier.copyBytes(seed);
		this.counter = counter;
	}

	@Override
	public int getMaxExponentLen()
	{
		return maxExponentLen;
	}

	@Override
	public BigNum getJ()
	{
		return j;
	}

	@Override
	public byte[] getSeed()
	{
		return ArrayCopier.copyBytes(seed);
	}

	@Override
	public int getCounter()
	{
		return counter;
	}

	private int maxExponentLen;
	private BigNum j;
	private byte seed[];
	private int counter;
}
