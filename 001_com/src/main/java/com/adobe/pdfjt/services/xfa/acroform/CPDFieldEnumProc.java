/*
 * Callback contract taking a CPDField and an opaque context object, returning a boolean.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public interface CPDFieldEnumProc
{
    boolean invoke(CPDField field, Object ctx) throws PDFSecurityException;
}
