/*
 * Adapts a PDFFieldLock dictionary to SignatureFieldLockInterface and converts between it and
 * SigFieldLock. Plain accessors pass through to the wrapped lock, with missing or empty name lists
 * read and written as null. setFieldLock reconciles the stored lock with a SigFieldLock, writing
 * action, names and permissions only when they differ. Field entries are trimmed SOM expressions
 * resolved to qualified field names. getFieldLock builds the reverse view.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.services.digsig.SigFieldLock;
import com.adobe.pdfjt.services.digsig.SignatureUtils;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureFieldLockPDF implements SignatureFieldLockInterface
{
	/**
	 * This field is set once and is non-null after construction.
	 */
	private PDFFieldLock fieldLock;

	public SignatureFieldLockPDF(PDFFieldLock pdfFieldLock) throws PDFInvalidParameterException
	{
		if(pdfFieldLock == null)
		{
			throw new PDFInvalidParameterException("Field Lock provided is null");
		}

		fieldLock = pdfFieldLock;
	}

	@Override
	public PDFFieldAction getFieldAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		return fieldLock.getPDFFieldAction();
	}


	@Override
	public List<String> getFields() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		String [] pdfFieldNames = fieldLock.getPDFFieldNames();

		// A missing array and an empty array both read as null, so callers only need to test for
		// null.
		if(pdfFieldNames == null || pdfFieldNames.length == 0)
			return null;

		return Arrays.asList(pdfFieldNames);
	}
	
	@Override
	public void setFieldAction(PDFFieldAction fieldAction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		fieldLock.setPDFFieldAction(fieldAction);
	}
	
	@Override
	public void setFields(List<String> lockedFields) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		// Null and empty both clear the stored names.
		if(lockedFields == null || lockedFields.isEmpty())
		{
			fieldLock.setPDFFieldNames(null);
		}
		else
		{
			fieldLock.setPDFFieldNames(lockedFields.toArray(new String[lockedFields.size()]));
		}
	}
	
	@Override
	public void setFieldLock(SigFieldLock sigFieldLock) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		if(sigFieldLock != null)
		{
			if(this.getFieldAction() != sigFieldLock.getFieldAction())
			{
				this.setFieldAction(sigFieldLock.getFieldAction());
			}
			
			// For the All action, the caller's SigFieldLock list is cleared, which mutates the
			// argument, so the stored names get removed below.
			if(sigFieldLock.getFieldAction() == PDFFieldAction.All)
			{
				sigFieldLock.setFieldList(null);
			}
			
			if(sigFieldLock.getFieldList() != null && sigFieldLock.getFieldList().size() > 0)
			{
				List<String> sigLockedFields = sigFieldLock.getFieldList();
				List<String> trimmedLockedFields = new ArrayList<String>(sigLockedFields.size());
				
				for(int i = 0 ; i < sigLockedFields.size() ; i++)
				{
					trimmedLockedFields.add(SOMExpressionUtils.trimSomExpression(sigLockedFields.get(i)));
				}
				
				// Entries that resolve are stored as qualified names; for example, an entry
				// matching field form1.sig is stored as "form1.sig".
				PDFFieldNode[] sigResolvedFields = PDFFieldUtils.searchFields(
						trimmedLockedFields.toArray(new String[trimmedLockedFields.size()]),
						fieldLock.getPDFDocument()
						);
				
				List<String> sourceLockedFields = getFields();
				List<String> targetLockedFields = null;
				
				if(sigResolvedFields != null)
				{
					targetLockedFields = new ArrayList<String>();
					for(PDFFieldNode node : sigResolvedFields)
					{
						targetLockedFields.add(node.getQualifiedName());
					}

					if(sourceLockedFields == null || sourceLockedFields.isEmpty())
					{
						setFields(targetLockedFields);
					}
					else
					{
						// Both lists are sorted so that the comparison ignores order, and names
						// are rewritten only when their contents differ.
						Collections.sort(sourceLockedFields);
						Collections.sort(targetLockedFields);
						
						if(!sourceLockedFields.equals(targetLockedFields))
						{
							this.setFields(targetLockedFields);
						}
					}
				}
				else
				{
					// When no entry resolves to a field, any stored names are cleared.
					if(sourceLockedFields != null)
					{
						this.setFields(null);
					}
				}
			}
			else
			{
				if(this.getFields() != null)
				{
					this.setFields(null);
				}
			}
			
			// Permissions are compared by reference and written through setFieldPermissions.
			if(this.getFieldPermissions() != sigFieldLock.getFieldPermission())
			{
				this.setFieldPermissions(sigFieldLock.getFieldPermission());
			}
		}
		else
		{
			// A null lock clears the action and names but leaves the permissions untouched.
			if(this.getFieldAction() != null)
			{
				this.setFieldAction(null);
			}
			
			if(this.getFields() != null)
			{
				this.setFields(null);
			}
		}
	}
	

	@Override
	public SigFieldLock getFieldLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		try
		{
			PDFFieldAction pdfFieldAction = this.getFieldAction();
			PDFDocMDPPermissions lockPermissions = this.getFieldPermissions();
			SigFieldLock sigLock = null;
			
			// For All, the list is null whatever names are stored.
			if(pdfFieldAction == PDFFieldAction.All)
			{
				sigLock = new SigFieldLock(pdfFieldAction, null, lockPermissions);
			}
			else
			{
				List<String> lockedFields = getFields();
				// A non-All action with no fields yields no lock at all.
				if(lockedFields == null || lockedFields.isEmpty())
					return null;

				sigLock = new SigFieldLock(pdfFieldAction, lockedFields, lockPermissions);
			
			}
			return sigLock;
		}
		catch(PDFInvalidParameterException e)
		{
			throw new PDFInvalidDocumentException(e);
		}
	}

	@Override
	public PDFDocMDPPermissions getFieldPermissions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		return fieldLock.getLockPermissions();
	}
	
	@Override
	public void setFieldPermissions(PDFDocMDPPermissions lockPermissions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException 
	{
		if(lockPermissions == null)
		{
			if(fieldLock.getLockPermissions() != null)
			{
				fieldLock.setLockPermissions(null);
			}
		}
		else
		{
			// A new value is narrowed by SignatureUtils.getPossiblePermissionsAllowed for the
			// document, so the stored permissions may differ from the argument.
			if(lockPermissions != fieldLock.getLockPermissions())
			{
				fieldLock.setLockPermissions(SignatureUtils.getPossiblePermissionsAllowed(
						fieldLock.getPDFDocument(),
						lockPermissions
						));
			}
		}
	}
}
