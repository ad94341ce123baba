/*
 * Answers permission queries from the document's usage rights, after first asking the "Security"
 * and "DocMDP" providers: if either of them refuses, the answer is false and the rule table here
 * is never read. Otherwise an operation is looked up in a fixed table. A missing entry allows it,
 * "Deny" refuses it, and a "Category.Right" rule goes to a BitwiseExpression that calls back into
 * evaluate. evaluate looks for the right first in the document-level usage rights stored under the
 * k_UB1 name, then in the UR3 or UR signature of the catalog's Permissions dictionary. In both
 * places it uses matchesUsageRight, which splits the name at the dot and searches the matching
 * array of issued rights. The table is static and built once.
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
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReference;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureReferenceList;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureUtils;
import com.adobe.pdfjt.pdf.digsig.PDFTransformParametersUR;
import com.adobe.pdfjt.pdf.digsig.PDFURAnnots;
import com.adobe.pdfjt.pdf.digsig.PDFURDocument;
import com.adobe.pdfjt.pdf.digsig.PDFUREmbeddedFiles;
import com.adobe.pdfjt.pdf.digsig.PDFURForm;
import com.adobe.pdfjt.pdf.digsig.PDFURSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFPermissions;
import com.adobe.pdfjt.services.permissions.PermissionsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class serves as a default permission provider for UsageRights
 * 
 */
public class PermissionProviderUR 
implements BitwiseOperandEvaluator, PermissionProvider 
{
    /**
     * The document whose usage rights are read on every operand evaluation; it is also used to
     * build the managers that supply the Security and DocMDP providers.
     */
    private PDFDocument         document;
    /**
     * Built by initRules when the class loads and shared by all instances.
     */
    private static final Map<ObjectOperations, String> operationRules = initRules();

    
    /**
     * This constructor requires the PDFDocument object
     * 
     * @param document PDFDocument object
     */
    public PermissionProviderUR( PDFDocument document ) 
    {
        // No null check; a null document fails only once isPermitted or evaluate uses it.
        this.document = document;
    }
    
    /**
     * Initialize the permission rules
     */
    static Map<ObjectOperations, String> initRules()
    {
        // A fresh map on each call; each operation key is put once, so no entry overwrites
        // another.
        Map<ObjectOperations, String> operationRules = new HashMap<ObjectOperations, String>();

        // DOCUMENT
        operationRules.put( ObjectOperations.DOC_MODIFY, "Deny");
        operationRules.put( ObjectOperations.DOC_SECURE, "Deny");
        operationRules.put( ObjectOperations.DOC_IMPORT, "Deny");

        // PAGE 
        operationRules.put( ObjectOperations.PAGE_CREATE, "Deny");
        // PAGE_COPY is denied here, whereas the DocMDP table has no entry for it and allows it.
        operationRules.put( ObjectOperations.PAGE_COPY, "Deny");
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
        operationRules.put( ObjectOperations.ANNOT_CREATE, "URAnnots.Create");
        operationRules.put( ObjectOperations.ANNOT_DELETE, "URAnnots.Delete");
        operationRules.put( ObjectOperations.ANNOT_MODIFY, "URAnnots.Modify");
        // Summarizing annotations needs the same Export right as ANNOT_EXPORT below, so one issued
        // Export right grants both.
        operationRules.put( ObjectOperations.ANNOT_SUMMARIZE, "URAnnots.Export");
        operationRules.put( ObjectOperations.ANNOT_IMPORT, "URAnnots.Import");
        operationRules.put( ObjectOperations.ANNOT_EXPORT, "URAnnots.Export");
        operationRules.put( ObjectOperations.ANNOT_ONLINE, "URAnnots.Online");
        // Summary view is always refused by this provider, whatever usage rights the document
        // carries.
        operationRules.put( ObjectOperations.ANNOT_SUMMARY_VIEW, "Deny");
        
        // FORM ( Acroform )
        operationRules.put( ObjectOperations.FORM_CREATE, "URForm.Add");
        operationRules.put( ObjectOperations.FORM_DELETE, "URForm.Delete");
        // Form modification is refused here outright, even though the DocMDP table gives it a rule
        // that can pass.
        operationRules.put( ObjectOperations.FORM_MODIFY, "Deny");
        operationRules.put( ObjectOperations.FORM_FILLIN, "URForm.FillIn");
        operationRules.put( ObjectOperations.FORM_IMPORT, "URForm.Import");
        operationRules.put( ObjectOperations.FORM_EXPORT, "URForm.Export");
        operationRules.put( ObjectOperations.FORM_SUBMIT_STANDALONE, "URForm.SubmitStandalone");
        operationRules.put( ObjectOperations.FORM_SPAWN_TEMPLATE, "URForm.SpawnTemplate");
        operationRules.put( ObjectOperations.FORM_ONLINE, "URForm.Online");
        operationRules.put( ObjectOperations.FORM_BARCODE_PLAINTEXT, "URForm.BarcodePlaintext");

        // SIGNATURE
        operationRules.put( ObjectOperations.SIGNATURE_CREATE, "URForm.Add");
        operationRules.put( ObjectOperations.SIGNATURE_DELETE, "URForm.Delete");
        // Modifying a signature needs URForm.Add, the same right as creating one, not a
        // URSignature right.
        operationRules.put( ObjectOperations.SIGNATURE_MODIFY, "URForm.Add");
        // Only signature fill-in uses the URSignature category, checked against
        // getSignatureUsageRights in matchesUsageRight.
        operationRules.put( ObjectOperations.SIGNATURE_FILLIN, "URSignature.Modify");

        // Embedded Files
        operationRules.put( ObjectOperations.EF_CREATE, "UREmbeddedFiles.Create");
        operationRules.put( ObjectOperations.EF_DELETE, "UREmbeddedFiles.Delete");
        operationRules.put( ObjectOperations.EF_MODIFY, "UREmbeddedFiles.Modify");
        operationRules.put( ObjectOperations.EF_IMPORT, "UREmbeddedFiles.Import");
        
        // Operations not listed, such as ANNOT_COPY, are allowed by isPermitted's null branch once
        // the other two providers agree.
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
        // Starts as true so that operations absent from the table are permitted.
        boolean isPermitted = true;
        // Both default to true, so a provider that cannot be found counts as allowing the
        // operation.
        boolean dr1 = true, dr2 = true;

        try
        {
            // Each lookup builds a new PermissionsManager through the one-argument newInstance,
            // whose constructor calls registerAll; two managers are therefore created on every
            // call.
            PermissionProvider pv1 =  PermissionsManager.newInstance( document ).getPermissionProvider("Security");
            PermissionProvider pv2 =  PermissionsManager.newInstance( document ).getPermissionProvider("DocMDP");

            // A null provider leaves its flag at true, so its check is skipped.
            if( pv1 != null )
                dr1 = pv1.isPermitted( operation );
            
            if( pv2 != null )
                dr2 = pv2.isPermitted( operation );
        }
        catch( PDFException e )
        {
            // Failures while building either manager or querying either provider are reported as
            // one query failure naming the operation.
            throw new PDFUnableToCompleteOperationException( "Unable to complete permissions query on " + 
                    operation.toString(), e );
        }
        
        // Either refusal ends the query. For example EF_CREATE is "Deny" in the DocMDP table,
        // which refuses without reading the document, so whenever that provider is found this
        // method returns false even if UREmbeddedFiles.Create is issued.
        if ( !dr1 | !dr2 )
        {
            return false;
        }

        // Extract from RulesTable
        String rule = operationRules.get( operation );

        // Only reached after both other providers allowed the operation.
        if ( rule == null )
        // Allow if operation is not found in the rules table, which is default behaviour
            isPermitted = true;
        else   
        if ( rule.equals( "Deny" ) )
            isPermitted = false;
        else
        {    
            // Passing this provider as evaluator makes each "Category.Right" operand call evaluate
            // below.
            BitwiseExpression expression = new BitwiseExpression( this );  
            try
            {
                isPermitted = expression.evaluateExpression( rule );
            }
            catch( MalformedExpressionException e )
            {
                // A rule string that cannot be parsed comes from the static table, so it is raised
                // as an unchecked exception rather than a query failure.
                throw new RuntimeException( "Gibson Internal error", e );
            }
            catch( InvalidOperandException e )
            {
                // evaluate wraps document read errors as InvalidOperandException; they are turned
                // here into the checked exception declared by isPermitted.
                throw new PDFUnableToCompleteOperationException( "Unable to complete permissions query on " + 
                        operation.toString(), e );
            }
        }

        // At this point the result comes only from the table rule, since the Security and DocMDP
        // checks have already passed.
        return isPermitted;
    }
      
    /**
     * The method which returns a permission on the value of the right name
     * Right name has the form Category.Right, like URAnnots.Create or URForm.FillIn
     * 
     * @param rightName 
     * @return whether the right is granted by the document's usage rights
     */
    @Override
    public boolean evaluate( String rightName )
    throws InvalidOperandException
    {
        boolean result = false;
        
        try
        {
            // Get List of document Usage Rights
            if( PDFSignatureUtils.hasUsageRights( document,  PDFSignature.k_UB1.asString(true) ) )
            {
                // Document-level usage rights stored under the k_UB1 name are tried first; a match
                // returns at once, otherwise the signature rights below are searched.
                PDFTransformParametersUR usageRight = 
                 PDFSignatureUtils.getDocumentUsageRights( document, PDFSignature.k_UB1.asString(true) );

                if( matchesUsageRight( usageRight, rightName ) )
                    return true;
            }
            
            // Get List of Signature Usage Rights
            if( PDFSignatureUtils.hasPermissionsSignature( document ) )
            {
                PDFPermissions permissionObject = 
                 document.requireCatalog().getPermissions();

                // A UR3 signature is preferred; the older UR entry is used only when UR3 is
                // absent.
                PDFSignature usageRightUR = permissionObject.getUR3();

                if( usageRightUR == null )
                    usageRightUR =  permissionObject.getUR();

                if( usageRightUR != null )
                {
                    PDFSignatureReferenceList signatureRefList = 
                        usageRightUR.getSignatureReferences();

                    if( signatureRefList != null  )
                    {
                        Iterator<PDFSignatureReference> it = signatureRefList.iterator();
                        for( ; it.hasNext(); )
                        {                        
                            PDFSignatureReference sign =  it.next();

                            // References with either the UR or the UR3 transform name, compared by
                            // identity, are accepted; all others are skipped.
                            if( ( sign.getTransformMethodName() == PDFSignature.k_UR ) 
                                || ( sign.getTransformMethodName()== PDFSignature.k_UR3 ))
                            {
                                PDFTransformParametersUR transformer =  
                                    ( PDFTransformParametersUR ) sign.getPDFTransformParameters();

                                // The first reference whose parameters grant the right ends the
                                // search; a reference without it lets the loop continue.
                                if ( matchesUsageRight( transformer, rightName ) )
                                    return ( true );
                            }
                        }
                    }
                }
            }
        }
        catch( PDFException e )
        {
            // The message includes the PDFException's string form so the cause text reaches the
            // caller.
            throw new InvalidOperandException( "Unable to query permissions from UR Permission provider" + e );
        }
        // Reached when neither the document-level rights nor any usage-rights signature reference
        // grants the named right.
        return ( false );
    }
  
    /**
     * Splits a "Category.Right" name and reports whether the transform parameters issue that right
     * in that category; rightName must contain a '.', or substring throws
     * StringIndexOutOfBoundsException.
     */
    private boolean matchesUsageRight( PDFTransformParametersUR transformer, String rightName )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Both splits use the first '.': "URAnnots.Create" gives category "URAnnots" and right
        // name "Create".
        String category = rightName.substring( 0, rightName.indexOf( '.' ) );
        ASName right = 
            ASName.create(rightName.substring( rightName.indexOf( '.' ) + 1 ) );
       
        // Document
        if( "URDocument".equals( category ) )
        {
            PDFURDocument issuedRights[] = transformer.getDocumentUsageRights();
            // The right name is mapped to its shared instance so that the loop below can compare
            // by identity.
            PDFURDocument docRight =  PDFURDocument.getInstance( right );
                
            // A null array means no rights in this category were issued, so the answer is false at
            // once.
            if( issuedRights == null )
                return false;
        
            // A match anywhere in the issued array returns true; if none matches, the later
            // category tests all fail and control reaches the final false.
            for( int i=0; i<issuedRights.length; i++ )
                if ( docRight == issuedRights[i] )
                    return ( true );
        }
            
        // Annotation
        if( "URAnnots".equals( category ) )
        {
            PDFURAnnots issuedRights[] = transformer.getAnnotationUsageRights();
            PDFURAnnots annotRight =  PDFURAnnots.getInstance( right );
            
            // Same pattern for annotations: no issued array means false, otherwise the array is
            // searched for the identical instance.
            if( issuedRights == null )
                return false;
            
            for( int i=0; i<issuedRights.length; i++ )
                if ( annotRight == issuedRights[i] )
                    return ( true );
        }
    
        // Form
        if( "URForm".equals( category ) )
        {
            PDFURForm issuedRights[] = transformer.getFormUsageRights();
            PDFURForm formRight =  PDFURForm.getInstance( right );
            
            // Form rights follow the same pattern; for "URForm.FillIn" the instance for "FillIn"
            // must appear in getFormUsageRights.
            if( issuedRights == null )
                return false;
            
            for( int i=0; i<issuedRights.length; i++ )
                if ( formRight == issuedRights[i] )
                    return ( true );
        }
            
        // Signature
        if( "URSignature".equals( category ) )
        {
            PDFURSignature issuedRights[] = transformer.getSignatureUsageRights();
            PDFURSignature signatureRight =  PDFURSignature.getInstance( right );
            
            // Signature rights follow the same pattern, searched in getSignatureUsageRights.
            if( issuedRights == null )
                return false;
            
            for( int i=0; i<issuedRights.length; i++ )
                if ( signatureRight == issuedRights[i] )
                    return ( true );
        }
            
        // Embedded Files
        if( "UREmbeddedFiles".equals( category ) )
        {
            PDFUREmbeddedFiles issuedRights[] = transformer.getEFUsageRights();
            PDFUREmbeddedFiles efRight =  PDFUREmbeddedFiles.getInstance( right );
            
            // Embedded-file rights follow the same pattern, searched in getEFUsageRights.
            if( issuedRights == null )
                return false;
            
            for( int i=0; i<issuedRights.length; i++ )
                if ( efRight == issuedRights[i] )
                    return ( true );
        }
        
        // Reached for an unknown category or when the issued array lacks the right.
        return ( false );
    }
}
