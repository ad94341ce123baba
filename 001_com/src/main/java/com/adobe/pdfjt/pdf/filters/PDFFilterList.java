package com.adobe.pdfjt.pdf.filters;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFFilterList extends PDFCosArrayList<PDFFilter>
{

	private PDFFilterList( CosObject cosObj )
		throws	PDFInvalidDocumentException
	{
		super( cosObj );
	}

	public static PDFFilterList getInstance( CosObject cosObj )
		throws	PDFInvalidDocumentException
	{
		// Returns null for a null object, and reuses a cached wrapper for the same object when
		// there is one.
		if ( null == PDFCosObject.checkNullCosObject( cosObj ) ) return null;
		PDFFilterList obj = PDFCosObject.getCachedInstance( cosObj, PDFFilterList.class);
		if ( null == obj ) {
			obj = new PDFFilterList( cosObj );
		}
		return obj;
	}

	public static PDFFilterList newInstance(PDFDocument pdfDoc)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		CosArray cosArray = pdfDoc.getCosDocument().createCosArray();
		return new PDFFilterList(cosArray);
	}

	/* (non-Javadoc)
	 * @see com.adobe.pdfjt.pdf.document.PDFCosArrayList#itemInstantiator(com.adobe.pdfjt.core.cos.CosObject)
	 */
	@Override
	protected PDFFilter itemInstantiator(CosObject cosObj) throws PDFCosParseException,
			PDFIOException, PDFInvalidDocumentException, PDFSecurityException
	{
		return PDFFilter.getInstance(cosObj);
	}


	public PDFFilter get(String filterTypeStr) throws PDFInvalidDocumentException
	{
		int index = indexOf(filterTypeStr);
		if (index >= 0) {
			return super.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Checks if the list contains any crypt filter with a name that matches the name of
	 * the specified filter
	 *
	 * @param filter the filter to check for name
	 *
	 * @return true if a match was found, else false
	 *
	 * @throws PDFIOException if a problem is encountered reading the Filter list
	 * @throws PDFSecurityException if a security issue prevents loading of the Filter list
	 * @throws PDFInvalidDocumentException if an internal inconsistency in the Filter list is detected
	 */
	public boolean hasNamedCryptFilter(PDFFilterCrypt filter)
			throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
	{
		// Only the first filter named Crypt is examined; a non-crypt filter under that name gives
		// false.
		PDFFilter tempFilter = get("Crypt");
		if ((tempFilter != null) && (tempFilter instanceof PDFFilterCrypt)) {
			PDFFilterCrypt crypt = (PDFFilterCrypt)tempFilter;
			return crypt.getCryptName().equals(filter.getCryptName());
		}
		return false;
	}


	public void add ( int index, PDFFilter element )
	{
		// A null or duplicate filter is dropped silently; duplicates are found with
		// filterAlreadyInList.
		if ( ( element == null ) || ( filterAlreadyInList( element ) ) ) {
			return;
		}

		super.add( index, element );
	}

	/**
	 * Names are compared by reference. Parameters match only when both are absent or both wrap the
	 * same object.
	 */
	public int indexOf(PDFFilter filter)
	{
		if (filter == null) {
			return -1;
		}

		PDFFilterParams filterParms = filter.getParams( );

		for (int i = 0; i < this.size(); i++) {
			PDFFilterParams filterESparms = null;
			PDFFilter filterES = get(i);

			// Check if the basic filter names match
			if ( filter.getFilterName() != filterES.getFilterName() ){
				continue;
			}

			// At this point, the names will be the same
			// So, if both are null, they will match
			// If only one is null, then they don't match
			// So it's only possible that they match if both aren't null
			if ( ( filterParms == null ) && ( filterES.getParams() == null ) ){
				return i;
			}

			if ( ( filterParms != null ) && ( filterES.getParams() != null ) ){
				filterESparms =   filterES.getParams( );
				if ( filterParms.getCosObject() == filterESparms.getCosObject() ){
					return i;
				}
			}
		}
		return -1;
	}


	public boolean filterAlreadyInList ( PDFFilter filter )
	{
		// The filter must not be null; both add methods check before calling.
		PDFFilterParams filterParms = filter.getParams( );

		// Unlike indexOf( ), parameters are compared with equals( ).
		for (int i = 0; i < this.size(); i++) {
			PDFFilterParams filterESparms = null;
			PDFFilter filterES = get(i);

			// Check if the basic filter names match
			if ( filter.getFilterName() != filterES.getFilterName() ){
				continue;
			}

			// At this point, the names will be the same
			// So, if both are null, they will match
			// If only one is null, then they don't match
			// So it's only possible that they match if both aren't null
			if ( ( filterParms == null ) && ( filterES.getParams() == null ) ){
				return true;
			}

			if ( ( filterParms != null ) && ( filterES.getParams() != null ) ){
				filterESparms =   filterES.getParams( );
				// Because equals is used here, add may refuse a filter that contains still reports
				// as absent.
				if ( filterParms.equals( filterESparms ) ){
					return true;
				}
			}
		}
		return false;
	}

	public int indexOf(String filterTypeStr)
	{
		if (filterTypeStr == null) {
			return -1;
		}

		ASName filterCode = ASName.create(filterTypeStr);
		return indexOf(filterCode);
	}


	public int indexOf(ASName filterCode)
	{
		if (filterCode == null) {
			return -1;
		}

		for (int i = 0; i < this.size(); i++) {
			PDFFilter filter = super.get( i );
			// Returns the first match by name; names are compared by reference.
			if ( filter.getFilterName() == filterCode ){
				return i;
			}
		}
		return -1;
	}


	public int lastIndexOf ( PDFFilter filter )
	{
		if ( filter == null ) {
			return -1;
		}

		PDFFilterParams filterParms = filter.getParams( );

		for (int i = this.size( ) - 1; i >= 0; i--) {
			PDFFilterParams filterESparms = null;
			PDFFilter filterES = super.get( i );

			// Check if the basic filter names match
			if ( filter.getFilterName() != filterES.getFilterName() ){
				continue;
			}

			// At this point, the names will be the same
			// So, if both are null, they will match
			// If only one is null, then they don't match
			// So it's only possible that they match if both aren't null
			if ( ( filterParms == null ) && ( filterES.getParams() == null ) ){
				return i;
			}

			if ( ( filterParms != null ) && ( filterES.getParams() != null ) ){
				filterESparms =   filterES.getParams( );
				if ( filterParms.getCosObject() == filterESparms.getCosObject() ){
					return i;
				}
			}
		}

		return -1;
	}

	public int lastIndexOf ( ASName filterCode )
	{
		if ( filterCode == null ) {
			return -1;
		}

		for (int i = this.size() - 1; i >= 0; i--) {
			PDFFilter filter = super.get( i );
			// Unlike indexOf, names are compared with equals here.
			if ( filter.getFilterName().equals(filterCode) ){
				return i;
			}
		}

		return -1;
	}

	public int lastIndexOf (String filterTypeStr)
	{
		if (filterTypeStr == null) {
			return -1;
		}
		ASName filterCode = ASName.create(filterTypeStr);

		return lastIndexOf(filterCode);
	}

	/**
	 * Returns false for a null or duplicate filter, without changing the list.
	 */
	public boolean add ( PDFFilter element )
	{
		if ( ( element == null ) || ( filterAlreadyInList( element ) ) ) {
			return false;
		}

		super.add( element );
		return true;
	}

	public boolean contains ( PDFFilter filter )
	{
		if (indexOf(filter) < 0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean contains (String filterTypeStr)
	{
		if (( indexOf(filterTypeStr) ) < 0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean contains (ASName filterCode)
	{
		return ( indexOf(filterCode) >= 0);
	}


	public boolean remove ( PDFFilter element )
		throws PDFInvalidDocumentException
	{
		// Removes only the first match; any later equal filters remain.
		int index = indexOf( element );
		if (index < 0) {
			return false;
		}

		remove( index );
		return true;
	}

	public boolean remove (String filterTypeStr)
			throws PDFInvalidDocumentException
	{
		int index = indexOf( filterTypeStr );
		if (index < 0) {
			return false;
		} else {
			remove( index );
			return true;
		}
	}

	public boolean remove (ASName filterCode)
			throws PDFInvalidDocumentException
	{
		int index = indexOf( filterCode );
		if (index < 0) {
			return false;
		} else {
			remove( index );
			return true;
		}
	}

	public PDFFilter[] toArray()
	{
		// A copy, so later changes to the list do not affect the returned array.
		PDFFilter[] tempFilters = new PDFFilter[this.size()];
		for (int i = 0; i < this.size(); i++) {
			tempFilters[i] = (get(i));
		}
		return tempFilters;
	}

}
