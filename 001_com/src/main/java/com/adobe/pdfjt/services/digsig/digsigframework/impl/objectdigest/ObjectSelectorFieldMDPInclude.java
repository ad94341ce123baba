/*
 * Decides which form fields a field-MDP signature digest takes in: only those whose qualified name
 * is in the list given at construction. Both decisions go through matchesField; the value decision
 * also refuses null fields and value-only requests.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

public final class ObjectSelectorFieldMDPInclude extends ObjectSelectorFieldMDP {

	/**
	 * Names are matched with exact, case-sensitive equality against each field's qualified name,
	 * so duplicate entries change nothing.
	 */
	String[] fieldNames;

	public ObjectSelectorFieldMDPInclude(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	@Override
	public boolean shouldDigestFieldAnnot(PDFField field)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		return matchesField(field);
	}

	@Override
	public boolean shouldDigestFieldAnnotValue(PDFField field, boolean valueOnly)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {

		if (field == null) {
			return false;
		}

		if (!matchesField(field)) {
			return false;
		}

		// An included field still yields false when only its value is asked for. For example, with
		// names {"a.b"}, field "a.b" gives true when valueOnly is false and false when it is true.
		if (valueOnly) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return true if the field's qualified name is one of the included names
	 */
	private boolean matchesField(PDFField field)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException {
		String fieldName = field.getQualifiedName();
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldName.equals(fieldNames[i])) {
				return true;
			}
		}

		return false;
	}
}
