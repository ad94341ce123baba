package com.adobe.pdfjt.services.permissions.impl;

import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * This class serves as a default permission provider for Form_D Profile
 */
public final class PermissionProviderXFA_D 
implements PermissionProvider 
{

    // operationRules holds the rules
    // Will be initialized in a static method
    private static final Map<ObjectOperations, String> operationRules= initRules();

    /**
     * Initialize the permission rules
     */
    static Map<ObjectOperations, String> initRules()
    {
        // Only denials are listed. Operations left out, such as ANNOT_CREATE and every page or
        // document operation, are allowed.
        Map<ObjectOperations, String> operationRules = new HashMap<ObjectOperations, String>();

        // LINK 
        operationRules.put( ObjectOperations.LINK_CREATE, "Deny");
        operationRules.put( ObjectOperations.LINK_DELETE, "Deny");
        operationRules.put( ObjectOperations.LINK_MODIFY, "Deny");
        operationRules.put( ObjectOperations.LINK_EXPORT, "Deny");
        operationRules.put( ObjectOperations.LINK_IMPORT, "Deny");

        // THUMBNAIL 
        operationRules.put( ObjectOperations.THUMBNAIL_CREATE, "Deny");
        operationRules.put( ObjectOperations.THUMBNAIL_DELETE, "Deny");

        // ANNOTATION 
        operationRules.put( ObjectOperations.ANNOT_DELETE, "Deny");
        operationRules.put( ObjectOperations.ANNOT_MODIFY, "Deny");
        operationRules.put( ObjectOperations.ANNOT_COPY, "Deny");
        operationRules.put( ObjectOperations.ANNOT_SUMMARIZE, "Deny");
        operationRules.put( ObjectOperations.ANNOT_IMPORT, "Deny");
        operationRules.put( ObjectOperations.ANNOT_EXPORT, "Deny");
        operationRules.put( ObjectOperations.ANNOT_ONLINE, "Deny");
        operationRules.put( ObjectOperations.ANNOT_SUMMARY_VIEW, "Deny");

        // FORM ( Acroform )
        operationRules.put( ObjectOperations.FORM_CREATE, "Deny");
        operationRules.put( ObjectOperations.FORM_DELETE, "Deny");
        operationRules.put( ObjectOperations.FORM_MODIFY, "Deny");
        operationRules.put( ObjectOperations.FORM_SPAWN_TEMPLATE, "Deny");

        // SIGNATURE
        operationRules.put( ObjectOperations.SIGNATURE_CREATE, "Deny");
        operationRules.put( ObjectOperations.SIGNATURE_DELETE, "Deny");
        operationRules.put( ObjectOperations.SIGNATURE_MODIFY, "Deny");

        return operationRules;
    }
    
    /**
     * Returns true or false based on whether the operation is permitted
     * 
     * @param operation ObjectOperation
     * @return boolean 
     */
    @Override
    public boolean isPermitted( ObjectOperations operation ) 
    {
        // This provider holds no document, so answers come from the table alone and are the same
        // for every document.
        boolean isPermitted = true;
        
        // Extract from RulesTable
        String rule = operationRules.get( operation );

        // Operations missing from the table are allowed.
        if ( rule == null )
            // Allow if operation is not found in the rules table, which is default behaviour
            isPermitted = true;
        else   
            if ( rule.equals( "Deny" ) )
                isPermitted = false;
            else
                // Any other rule is denied as well
                isPermitted = false;
           
        // Any operation found in the table is refused, whatever rule string it maps to.
        return isPermitted;
    }
}
