/*
 * Tracks which permission providers apply to one PDFDocument and combines their answers.
 * registerAll and enablePermissionProvider inspect the document: its encryption, usage-rights and
 * permissions signatures, and XFA form type. They store each matching provider in a map keyed
 * "Security", "UR", "DocMDP" or "XFA". isPermitted and getDenyingHandlers then ask every stored
 * provider. With an empty map, every operation is reported as permitted, so providers must be
 * registered before queries for the answers to reflect the document.
 */
package com.adobe.pdfjt.services.permissions.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A permission manager for managing the permission handlers.
 */
public class PermissionsManagerImpl
    {

    /**
     * Creates a permission manager for the given document.
     *
     * @param aDoc The PDFDocument associated with this permission manager.
     */
    public PermissionsManagerImpl(PDFDocument aDoc)
        {
            // The document is only consulted later, when providers are registered; the constructor
            // registers nothing.
            document = aDoc;
        }

    /**
     * Gets the permission for the assigned document and operation.
     *
     * @param anAction Operation to be performed on the document.
     * @return <code>true</code> if the operation is permitted,
     *         <code>false</code> otherwise.
     */

    public boolean isPermitted(ObjectOperations anAction)
    throws PDFUnableToCompleteOperationException
        {
            // Starts as allowed, so no providers (or only null entries) gives true.
            boolean isPermitted = true;

            Set<String> providerKeys = providers.keySet();
            for (String key : providerKeys)
                {
                    PermissionProvider provider =
                        providers.get(key);

                    // Null values are skipped rather than treated as a denial; one can be stored
                    // when the encryption handler returns no provider.
                    if (provider == null)
                        {
                        // Do Nothing
                        }
                    else if (!provider.isPermitted( anAction ))
                        {
                        isPermitted = false;
                        // One denial is enough, so the loop stops at the first provider that
                        // refuses.
                        break;
                        }
                }

            return isPermitted;
        }

    /**
     * Gets all the permission providers denying the operation.
     *
     * @param anAction Operation to be performed on the document.
     * @return List of PermissionHandler
     */
    public List<PermissionProvider>
        getDenyingHandlers(ObjectOperations anAction)
    throws PDFUnableToCompleteOperationException
        {
            List<PermissionProvider> denyingPermissionProviderList =
                new ArrayList<PermissionProvider>();

            // HashMap iteration order is unspecified, so the order of the returned list is not
            // defined.
            Set<String> providerKeys = providers.keySet();

            for (String key : providerKeys)
                {
                    PermissionProvider provider =
                        providers.get(key);

                    if (provider == null)
                        {
                        // Do Nothing
                        }
                    else if (!provider.isPermitted( anAction ))
                        {
                        // Unlike isPermitted, this keeps going and collects every denying
                        // provider; an empty list means the operation is allowed.
                        denyingPermissionProviderList.add(provider);
                        }
                }

            return denyingPermissionProviderList;
        }



    public PermissionProvider
        getPermissionProvider(String aProviderName)
    throws PDFInvalidParameterException
        {
            // Only the four known names are accepted; a null name throws NullPointerException from
            // equals.
            if (aProviderName.equals("Security") ||
                aProviderName.equals("UR") ||
                aProviderName.equals("DocMDP") ||
                aProviderName.equals("XFA"))
                {
                PermissionProvider provider =
                    providers.get(aProviderName);
                // Returns null for a valid name whose provider is not registered, for example
                // "Security" on an unencrypted document.
                return provider;
                }
            else
                {
                throw new PDFInvalidParameterException(
                    "" +
                        aProviderName +
                        " is not valid permission provider name");
                }
        }
    /**
     * Initializes list of registered permission providers
     * for a document.
     */

    public void
        registerAll()
    throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException,
           PDFInvalidXMLException, PDFConfigurationException,
           PDFInvalidParameterException
        {
            // Each step registers its provider only when the document qualifies. An exception
            // stops the sequence, leaving the earlier providers registered. A repeated call
            // replaces existing entries with new instances.
            registerSecurityProvider();
            registerUrProvider();
            registerDocMdpProvider();
            registerXfaProvider();
        }

    public   boolean
        enablePermissionProvider(String aProviderName)
    throws PDFInvalidParameterException
        {
            try
                {
                PermissionProvider provider = providers.get(aProviderName);
                // An already registered provider is left as it is, and false signals that nothing
                // changed.
                if (provider != null)
                    {
                    return false;
                    }
                else if (aProviderName.equals("Security") == true)
                    {
                    registerSecurityProvider();
                    }
                else if (aProviderName.equals("UR") == true)
                    {
                    registerUrProvider();
                    }
                else if (aProviderName.equals("DocMDP") == true)
                    {
                    registerDocMdpProvider();
                    }
                else if (aProviderName.equals("XFA") == true)
                    {
                    registerXfaProvider();
                    }
                else
                    {
                    throw new PDFInvalidParameterException(
                        "" +
                            aProviderName +
                            " is not valid permission provider name");
                    }
                }
            catch (PDFException caught)
                {
                // Failures from the registration methods are rethrown as
                // PDFInvalidParameterException with the provider name and the cause.
                throw new PDFInvalidParameterException(
                    "Unable to enable Permission Provider:[" +
                        aProviderName +
                        "]",
                    caught);
                }
            // True means registration was attempted; the provider is still absent if the document
            // does not qualify, which getPermissionProvider shows by returning null.
            return true;
        }

    public  boolean
        disablePermissionProvider(String aProviderName)
    throws PDFInvalidParameterException
        {
            PermissionProvider provider = providers.get(aProviderName);
            if (provider == null)
                {
                return false;
                }
            else
                {
                // Once removed, the provider no longer takes part in isPermitted or
                // getDenyingHandlers until it is enabled again.
                providers.remove(aProviderName);
                return true;
                }
        }

    /**
     * Register the security provider.
     */

    private void
        registerSecurityProvider()
    throws PDFInvalidDocumentException, PDFSecurityException,
      PDFInvalidParameterException
        {
            // Unencrypted documents get no "Security" entry; the provider comes from the default
            // decryption handler of the document's encryption.
            if (document.isEncrypted())
                {
                PermissionProvider provider =
                    document.getCosDocument().
                    getEncryption().
                    getDefaultDecryptionHandler().
                    getPermissionProvider();

                providers.put("Security", provider);
                }
        }

    /**
     * Register the DocMDP provider.
     */
    private void
        registerDocMdpProvider()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
        {
        // A DocMDP provider needs both a permissions signature and a DocMDP entry in the catalog's
        // permissions dictionary.
        if (PDFSignatureUtils.hasPermissionsSignature(document))
            {
            PDFPermissions permissions =
                document.requireCatalog().getPermissions();
            if (permissions.getDocMDP() != null)
                {
                providers.put("DocMDP", new PermissionProviderDocMDP(document));
                }
            }
            }


    /**
     * Register the XFA provider.
     */

    private void
        registerXfaProvider()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
        {
            PDFInteractiveForm form = document.getInteractiveForm();

            // Only forms that carry XFA are considered; an AcroForm-only document or one with no
            // form gets no "XFA" entry.
            if (form != null && form.hasXFA())
                {
                PDFDocument.PDFDocumentType docType = null;
                
                // XFAService is looked up reflectively, so it is only used
                //  if it is present at runtime.
                //  It is used here only to check whether the XFA form is dynamic.
                try
                {
                    if (xfaDocumentTypeMethod != null)
                    {
                        docType = (PDFDocument.PDFDocumentType)xfaDocumentTypeMethod.invoke(null, document);
                    }
                }
                catch (Exception e) { /* docType is null if something goes wrong */ }
                
                // If the XFA service is absent or the lookup fails, no XFA provider is registered
                // and XFA does not restrict any operation.
                if (docType == null)
                    return;
                
                // Dynamic XFA documents get PermissionProviderXFA_D; static ones get
                // PermissionProviderXFA_S, which blocks form and signature changes.
                if (docType.isDynamic())
                    {
                    providers.put("XFA", new PermissionProviderXFA_D());
                    }
                else
                    {
                    providers.put("XFA", new PermissionProviderXFA_S());
                    }
                }
        }

    /**
     * Register the UR provider.
     */
    private void
        registerUrProvider()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
        {
            // Usage rights checked against the k_UB1 name are tested first. Failing that, a
            // permissions signature with a UR or UR3 entry also registers the UR provider; both
            // paths use the same provider class.
            if (PDFSignatureUtils.hasUsageRights(document, PDFSignature.k_UB1.asString(true)))
                {
                providers.put("UR", new PermissionProviderUR(document));
                }
            else if (PDFSignatureUtils.hasPermissionsSignature(document))
                {
                PDFPermissions permissions =
                    document.requireCatalog().getPermissions();
                if ((permissions.getUR() != null) || (permissions.getUR3() != null))
                    {
                    providers.put("UR", new PermissionProviderUR(document));
                    }
                }
        }      
    /**
     *
     * Registered permission providers.
     */
    private final Map<String, PermissionProvider> providers =
        new HashMap<String, PermissionProvider>();

    /**
     * A PDFDocument
     */
    private final PDFDocument document;

    /**
     * Resolved once for the class and shared by all instances; stays null if the XFA service class
     * or its getDocumentType(PDFDocument) method cannot be found.
     */
    private static Method xfaDocumentTypeMethod;
    static {
        try {
                // It is invoked with a null target, so this only works if getDocumentType is
                // static; otherwise the invoke fails, the exception is caught and no XFA provider
                // is registered.
                xfaDocumentTypeMethod = Class.forName("com.adobe.pdfjt.services.xfa.XFAService").getDeclaredMethod("getDocumentType", new Class[] {PDFDocument.class});
        } catch (Exception e) { /* xfaDocumentTypeMethod is null if something goes wrong */ }
    }

    }
