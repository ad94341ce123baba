package com.adobe.pdfjt.services.permissions;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.permissions.impl.PermissionsManagerImpl;

import java.util.List;

/**
 * <p>
 * A {@link PermissionsManager} Service.  The {@link PermissionsManager} checks whether 
 * any operation on a {@link PDFDocument} object is permitted.
 * </p>
 * <p>
 * Each instance of the {@link PermissionsManager} is bound to a single
 * instance of a {@link PDFDocument}.
 * </p>
 * <p>
 * To perform any operation on a {@link PDFDocument} object the {@link PermissionsManager#newInstance}
 * must be used to create a {@link PermissionsManager}.
 * This instance should then be used to query the {@link PDFDocument} for permission for 
 * specific {@link ObjectOperations Object Operations}
 * </p>
 */

public class PermissionsManager 
{
    /* Member variable declaration */
    private PermissionsManagerImpl impl;
    
    /**
     * <p>
     * Creates an instance of the {@link PermissionsManager}
     * which manages all the permissionProviders registered.
     * </p>
     * 
     * @param document
     * 
     */ 
    private PermissionsManager (PDFDocument document) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFConfigurationException, PDFInvalidXMLException, 
           PDFInvalidParameterException
    {
       // The impl is bound to this one document, and every answer this manager gives is about that
       // document only.
       impl = new PermissionsManagerImpl( document );
       // Registering all providers lets every registered provider take part in queries; the subset
       // constructor skips this and enables only the names it is given.
       impl.registerAll();
    }

     /**
     * <p>
     * Creates an instance of the {@link PermissionsManager}
     * which manages only the permissionProviders specified by the user.
     * </p>
     * 
     * @param document
     * @param providerNames
     * 
     */ 
    private PermissionsManager (PDFDocument document, String[] providerNames) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    	   PDFConfigurationException, PDFInvalidXMLException, 
           PDFInvalidParameterException
           
    {
       // No registerAll here, so only the providers named below take part in queries.
       impl = new PermissionsManagerImpl( document );

       // Names are enabled in array order. A null array throws NullPointerException, and an empty
       // array enables nothing here. A false return is ignored, but an exception stops
       // construction, so no manager is returned.
       for( int i=0; i<providerNames.length; i++ )
           impl.enablePermissionProvider( providerNames[i] );
    }
    
    /**
     * <p>
     * Get an instance of a {@link PermissionsManager}. The Permissions Manager 
     * is enabled with all the registered permission providers 
     * </p>
     * 
     * @param document
     * @return the {@link PermissionsManager} object
     * @exception PDFIOException
     *                            If there is an I/O error while configuring the permission manager.
     *  @exception PDFSecurityException
     *                            If configuration content is invalid
     *  @exception PDFInvalidXMLException
     *                            If the XML generating PermissionProvider is invalid.
     *  @exception PDFConfigurationException
     *                            If configuration fails
     *  @exception PDFInvalidParameterException
     *                            If any of the provider names are invalid
     */
    public static PermissionsManager newInstance( PDFDocument document )
    throws PDFInvalidDocumentException, PDFIOException,
		   PDFSecurityException, PDFConfigurationException,  
           PDFInvalidXMLException, PDFInvalidParameterException
    {
        // Every call builds a new manager and impl, so enabling or disabling providers on one
        // instance never affects another.
        return new PermissionsManager( document );
    }
    
    /**
     * <p>
     * Get an instance of {@link PermissionsManager} enabled with a subset of the 
     * registered permission providers.
     * 
     * </p>
     * 
     * @param document
     * @param providerNames A List of providers names to be searched for based on which the 
     *                      PermissionsManager instance is created.
     * @return the {@link PermissionsManager} object
     * @exception PDFIOException
     *                            If there is an I/O error while configuring the permission manager.
     *  @exception PDFSecurityException
     *                            If configuration content is invalid
     *  @exception PDFInvalidXMLException
     *                            If the XML generating PermissionProvider is invalid.
     *  @exception PDFConfigurationException
     *                            If configuration fails
     *  @exception PDFInvalidParameterException
     *                            If any of the provider names are invalid
     */
    public static PermissionsManager newInstance( PDFDocument document, String[] providerNames )
    throws PDFInvalidDocumentException, PDFIOException,
           PDFSecurityException, PDFConfigurationException, 
           PDFInvalidXMLException, PDFInvalidParameterException
    {
        // Same as the single-argument form, but the providers are limited to the given names; see
        // the constructor for the null and empty cases.
        return new PermissionsManager( document, providerNames );
    }
    /**
     * <p>
     * Check whether the given ObjectOperation is permitted on the Document.
     * 
     * </p>
     * 
     * @param operation ObjectOperation being asked for permission.
     * @return a boolean indicated whether the operation is permitted.
     * 
     * @exception PDFUnableToCompleteOperationException
     */
    public boolean isPermitted( ObjectOperations operation ) 
    throws PDFUnableToCompleteOperationException 
    { 
           // The answer depends on which providers are enabled on this instance when the call is
           // made.
           return impl.isPermitted( operation );
    }
    
  /**
     * <p>
     * Retrieve the deny handlers.
     * 
     * </p>
     * 
     * @param operation 
     * @return List denyHandlers.
     * 
     * @exception PDFUnableToCompleteOperationException
     */
    public List<PermissionProvider> getDenyingHandlers( ObjectOperations operation ) 
    throws PDFUnableToCompleteOperationException 
    { 
           // Like isPermitted, the result reflects the providers enabled on this instance at call
           // time.
           return impl.getDenyingHandlers( operation );
    }

    
    /**
    * <p>
    * Retrieve a particular PermissionProvider. This permission 
    * provider can be used , based on whether it allows certain 
    * ObjectOperations</p>
    * 
    * @param providerName The name of the permission provider to be accessed
    * @return {@link PermissionProvider} object
    * @exception PDFInvalidParameterException
    */
   public PermissionProvider getPermissionProvider( String providerName )
   throws PDFInvalidParameterException
   {
       // The lookup is by the same names used to enable or disable providers.
       return impl.getPermissionProvider( providerName );
   }


   /**
    * <p>
    * Enables a specified permission provider to service queries.</p>
    * 
    * @param providerName The name of the permission provider to be registered
    * @return boolean indicating success or failure of the operation
    * @exception PDFInvalidParameterException
    */
   public boolean enablePermissionProvider( String providerName )
   throws PDFInvalidParameterException
   {
       // This changes later isPermitted and getDenyingHandlers results on this instance only.
       return impl.enablePermissionProvider( providerName  );
   }


   /**
    * <p>
    * Disables a particular permission provider from servicing queries</p>
    * 
    * @param providerName The name of the permission provider to be disabled
    * @return boolean indicating success or failure of the operation
    * @exception PDFInvalidParameterException
    */
   public boolean disablePermissionProvider( String providerName )
   throws PDFInvalidParameterException
   {
       // A disabled provider no longer takes part in queries made through this instance.
       return impl.disablePermissionProvider( providerName );
   }
}
