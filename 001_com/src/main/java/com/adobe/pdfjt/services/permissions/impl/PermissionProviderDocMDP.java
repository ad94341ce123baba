/*
 * Answers permission queries for a document by looking up each operation in a fixed table of rule
 * strings. A missing entry permits the operation, "Deny" refuses it, and any other rule is handed
 * to a BitwiseExpression. That expression resolves each operand name back through evaluate.
 * evaluate maps the two known right names to DocMDP permission levels and calls
 * checkDocMDPPermission, which walks from the catalog's Permissions dictionary to the DocMDP
 * signature's references and compares the DocMDP transform's level with the one requested. The
 * rule table is built once when the class loads and is shared by every instance; only the document
 * is held per instance.
 */
package com.adobe.pdfjt.services.permissions.impl;

import com.adobe.internal.util.BitwiseExpression;
import com.adobe.internal.util.BitwiseOperandEvaluator;
import com.adobe.internal.util.InvalidOperandException;
import com.adobe.internal.util.MalformedExpressionException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersDocMDP;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class serves as a default permission provider for DocMDP
 * 
 */
public class PermissionProviderDocMDP 
implements BitwiseOperandEvaluator, PermissionProvider 
{
    
    /**
     * The document whose catalog is read each time an operand is evaluated; it is set once by the
     * constructor and never replaced.
     */
    private PDFDocument         document;
    /**
     * Filled by initData during class initialization, so the table is complete before any instance
     * can call isPermitted; it is shared by all instances.
     */
    private static final Map<ObjectOperations, String> operationRules= initData();

    
    /**
     * This constructor requires the PDFDocument object
     * 
     * @param document PDFDocument object
     */
    public PermissionProviderDocMDP( PDFDocument document ) 
    {
        // No null check here; a null document only fails later, when evaluate reaches
        // requireCatalog.
        this.document = document;
    }
    
    /**
     * Initialize the map of rules
     */
    public static Map<ObjectOperations, String> initData( )
    {
      // A new HashMap is built on each call, so a caller that changes the map returned by this
      // public method does not touch the static table.
      Map<ObjectOperations, String> operationRules = new HashMap<ObjectOperations, String>();

      // DOCUMENT
        operationRules.put( ObjectOperations.DOC_MODIFY, "Deny");
        // Operations mapped to "Deny" are refused by isPermitted without reading the document at
        // all, whatever DocMDP level it carries.
        operationRules.put( ObjectOperations.DOC_SECURE, "Deny");
        operationRules.put( ObjectOperations.DOC_FULLSAVE, "Deny");
        operationRules.put( ObjectOperations.DOC_IMPORT, "Deny");

        // PAGE 
        operationRules.put( ObjectOperations.PAGE_CREATE, "Deny");
        operationRules.put( ObjectOperations.PAGE_DELETE, "Deny");
        operationRules.put( ObjectOperations.PAGE_MODIFY, "Deny");
        operationRules.put( ObjectOperations.PAGE_ROTATE, "Deny");
        operationRules.put( ObjectOperations.PAGE_CROP, "Deny");
        operationRules.put( ObjectOperations.PAGE_INSERT, "Deny");
        operationRules.put( ObjectOperations.PAGE_REPLACE, "Deny");
        operationRules.put( ObjectOperations.PAGE_REORDER, "Deny");
        
        // LINK 
        operationRules.put( ObjectOperations.LINK_CREATE, "Deny");
        operationRules.put( ObjectOperations.LINK_DELETE, "Deny");
        operationRules.put( ObjectOperations.LINK_MODIFY, "Deny");
        operationRules.put( ObjectOperations.LINK_IMPORT, "Deny");

        // BOOKMARK 
        operationRules.put( ObjectOperations.BOOKMARK_CREATE, "Deny");
        operationRules.put( ObjectOperations.BOOKMARK_DELETE, "Deny");
        operationRules.put( ObjectOperations.BOOKMARK_MODIFY, "Deny");

        // THUMBNAIL 
        operationRules.put( ObjectOperations.THUMBNAIL_CREATE, "Deny");
        operationRules.put( ObjectOperations.THUMBNAIL_DELETE, "Deny");

        // ANNOTATION 
        operationRules.put( ObjectOperations.ANNOT_CREATE, "FillInSignAnnots");
        // The annotation rules, starting with ANNOT_CREATE just above, name only FillInSignAnnots,
        // so they pass only when the document's DocMDP level equals AnnotationFormChanges exactly.
        operationRules.put( ObjectOperations.ANNOT_DELETE, "FillInSignAnnots");
        operationRules.put( ObjectOperations.ANNOT_MODIFY, "FillInSignAnnots");
        operationRules.put( ObjectOperations.ANNOT_IMPORT, "FillInSignAnnots");
        operationRules.put( ObjectOperations.ANNOT_ONLINE, "FillInSignAnnots");
        
        // FORM ( Acroform )
        operationRules.put( ObjectOperations.FORM_CREATE, "Deny");
        operationRules.put( ObjectOperations.FORM_DELETE, "Deny");
        // Rules joined with '|' give the evaluator two operand names, each resolved through
        // evaluate; the result depends on how BitwiseExpression combines the AnnotationFormChanges
        // and FormChanges checks.
        operationRules.put( ObjectOperations.FORM_MODIFY, "FillInSignAnnots|FillInSign");
        operationRules.put( ObjectOperations.FORM_FILLIN, "FillInSignAnnots|FillInSign");
        operationRules.put( ObjectOperations.FORM_IMPORT, "FillInSignAnnots|FillInSign");
        operationRules.put( ObjectOperations.FORM_SPAWN_TEMPLATE, "FillInSignAnnots|FillInSign");

        // SIGNATURE
        operationRules.put( ObjectOperations.SIGNATURE_CREATE, "Deny");
        operationRules.put( ObjectOperations.SIGNATURE_DELETE, "Deny");
        operationRules.put( ObjectOperations.SIGNATURE_MODIFY, "Deny");
        // Filling in a signature field follows the same two-level rule as form fill-in, while
        // creating, deleting or modifying signatures is always refused.
        operationRules.put( ObjectOperations.SIGNATURE_FILLIN, "FillInSignAnnots|FillInSign");

        // Embedded Files
        operationRules.put( ObjectOperations.EF_CREATE, "Deny");
        operationRules.put( ObjectOperations.EF_DELETE, "Deny");
        operationRules.put( ObjectOperations.EF_MODIFY, "Deny");
        operationRules.put( ObjectOperations.EF_IMPORT, "Deny");
        
        // Operations never put here, such as PAGE_COPY or FORM_EXPORT, fall to isPermitted's null
        // branch and are allowed.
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
    throws PDFUnableToCompleteOperationException 
    {
        // Starts as true so that an operation absent from the table is permitted.
        boolean isPermitted = true;
        
        // Extract from RulesTable
        String rule = operationRules.get( operation );
        
        if ( rule == null )
            // Allow if operation is not found in the rules table, which is default behaviour
            isPermitted = true;
        else   
        if ( rule.equals( "Deny" ) )
            isPermitted = false;
        else
        {    
            // The provider passes itself as the operand evaluator, so every name inside the rule
            // string calls back into evaluate on this instance.
            BitwiseExpression expression = new BitwiseExpression( this );  
            try
            {
                isPermitted = expression.evaluateExpression( rule );
            }
            catch( MalformedExpressionException e )
            {
                // A rule that cannot be parsed comes from the static table, not from the document,
                // so it is raised as an unchecked exception instead of a query failure.
                throw new RuntimeException( "Gibson internal error", e );
            }
            catch( InvalidOperandException e )
            {
                // evaluate turns document read errors into InvalidOperandException; here they
                // become the checked exception callers of isPermitted handle, naming the
                // operation.
                throw new PDFUnableToCompleteOperationException( "Unable to complete permissions query on " + 
                        operation.toString(), e );
            }
        }
        return isPermitted;
    }
      
    /**
     * The method which returns a permission on the value of the right name
     * Right name could have a value like FillInSignAnnots, FillInSign
     * 
     * @param rightName 
     * @return whether the right is granted by the document's DocMDP permissions
     */
    @Override
    public boolean evaluate( String rightName )
    throws InvalidOperandException
    {
        // Any right name other than the two below leaves this false, so an unknown operand
        // evaluates as not granted rather than throwing.
        boolean result = false;
        
        try
        {
            // The two ifs test distinct literals, so at most one of them sets the result.
            if( rightName.equals("FillInSignAnnots"))
                result = checkDocMDPPermission( document, 
                                                PDFDocMDPPermissions.AnnotationFormChanges );
            if( rightName.equals("FillInSign"))
                result = checkDocMDPPermission( document, 
                                                PDFDocMDPPermissions.FormChanges );
            return result;
        }
        catch( PDFException e )
        {
            // The message carries the PDFException's string form, so callers see the original
            // failure text.
            throw new InvalidOperandException( "Unable to query permissions from DocMDP Permission provider" + e );
        }     
    }
    
    /**
     * Method that checks if a PDFDocMDPPermission is set for a document.
     * Method checks the permissions dictionary of the document catalog.
     * If the DocMDP signature carries the given PDFDocMDPPermission it returns true,
     * otherwise it returns false.
     * @param pddoc the document to check
     * @param permission the DocMDP permission to look for
     * @return true if the permission is set,otherwise false.
     */
    private boolean checkDocMDPPermission( PDFDocument pddoc, 
                                          PDFDocMDPPermissions permission )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // requireCatalog may throw the declared PDF exceptions; getPermissions may return null
        // when the catalog has no Permissions dictionary.
        PDFPermissions permissionObject = pddoc.requireCatalog().getPermissions();
        boolean securitySet = false;
        
        if ( permissionObject!= null )
        { 
            // Any of DocMDP, UR or UR3 sets the flag, but only the DocMDP entry is used below, so
            // a document with only UR or UR3 reaches the null check below and ends up returning
            // false.
            if ( permissionObject.getDocMDP() != null
                || permissionObject.getUR() != null
                || permissionObject.getUR3() != null )
                securitySet = true;
        }
            
        if( securitySet )
        {
            PDFSignature signature =  permissionObject.getDocMDP();

            if( signature != null )
            {
                // The references of the DocMDP signature hold the transform parameters that carry
                // the permission level.
                PDFSignatureReferenceList signatureRefList = 
                    signature.getSignatureReferences();

                if( signatureRefList != null  )
                {
                    Iterator<PDFSignatureReference> it = signatureRefList.iterator();
                    for( ; it.hasNext(); )
                    {                        
                        PDFSignatureReference sign =  it.next();

                        // The transform method name is compared by identity with the shared
                        // k_DocMDP name; references using any other transform are skipped.
                        if( sign.getTransformMethodName() == PDFSignature.k_DocMDP )
                        {
                            PDFTransformParametersDocMDP transformer =  
                                ( PDFTransformParametersDocMDP ) sign.getPDFTransformParameters();

                            // Returns on the first DocMDP reference and later references are never
                            // examined; the levels must be equal, so a document at FormChanges
                            // answers false when AnnotationFormChanges is asked for.
                            return ( transformer.getPermissions() == permission );
                        }
                    }
                }
            }
        }
        // Reached when there is no Permissions dictionary, no DocMDP signature, no reference list,
        // or no DocMDP transform among the references.
        return ( false );
    }
}
