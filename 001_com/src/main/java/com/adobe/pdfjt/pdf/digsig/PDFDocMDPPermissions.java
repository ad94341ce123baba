package com.adobe.pdfjt.pdf.digsig;

/**
 * The enum PDFDocMDPPermissions stores the integer and string values of the
 * DocMDP permission types.
 * 
 */
public enum PDFDocMDPPermissions
{

	/**
	 * To lock the document completely.
	 * All changes to the document and the document's signature
	 * have been disallowed.
	 */
	NoChanges(1, "NoChanges"),

	/**
	 * To allow filling of form fields.
	 */
	FormChanges(2, "FormChanges"),

	/**
	 * To allow filling of form fields and changes to annotations.
	 */
	AnnotationFormChanges(3, "AnnotationFormChanges");

	/*The value or Number associated with the Permission*/
	private int value;

	/*String representation of the Option chosen */
	private String permsStr = null;

	/**
	 * Constructor for the Enum class PDFDocMDPPermissions. 
	 * @param i The integer value for the type of Permission allowed
	 * @param s The String representation for the type of Permission allowed
	 */
	private PDFDocMDPPermissions(int i, String s)
	{
		// value is what getValue returns; permsStr is what toString returns.
		this.value = i;
		this.permsStr = s;
	}


	/**
	 * To get the Instance with the given Permission number input.
	 * @param value
	 * @return PDFDocMDPPermissions instance; NoChanges for unknown values.
	 */
	public static PDFDocMDPPermissions getInstance(int value)
	{
		// Any value other than 1, 2 or 3 (for example 0, 4 or a negative number) falls through to
		// NoChanges, the most restrictive level.
		PDFDocMDPPermissions instance = NoChanges;

		switch (value)
		{
		
		case 1:
			 instance = NoChanges;
			break;

		case 2:
			 instance = FormChanges;
			break;

		case 3:
			 instance =AnnotationFormChanges;;
			break;

		default:
			break;
		}

		return instance;
	}

	/**
	 * To get the Integer value that represents the 
	 * Permission for the Document to be modified
	 * @return Integer value
	 */
	public int getValue()
	{
		return this.value;
	}

	/**
	 * String representation of the MDP Perms.
	 */
	@Override
	public String toString()
	{
		return this.permsStr;
	}
}
