package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosScalar;

/**
 * The <code>com.adobe.pdfjt.pdf.document.PDFTreeEntry</code> class implements a wrapper for Name Tree or Number Tree entries;
 * it is a simple wrapper around the underlying Cos Scalars representing a key and Cos Object containing the value.
 */
public class PDFTreeEntry<KEY_TYPE extends CosScalar, VALUE_TYPE extends PDFCosObject>
{

	private final KEY_TYPE      key;

	private final VALUE_TYPE    value;



	/**
	 * Stores the key and value exactly as passed, with no null or type checks. Both fields are
	 * final, so an entry never changes after construction.
	 */
	public PDFTreeEntry(final KEY_TYPE key, final VALUE_TYPE value)
	{
		this.key = key;
		this.value = value;
	}

	
	public KEY_TYPE getKey()
	{
		return this.key;
	}

	
	public VALUE_TYPE getValue()
	{
		return this.value;
	}
}
