package com.adobe.pdfjt.services.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCBaseState;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfigList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsage;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageApp;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageAppList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCVExpression;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *    <p>
 *    Provides a facility for manipulating the optional content
 *    information of a PDF document.
 *    This allows for optional content (layers) to be evaluated for
 *    visibility state, enabled or disabled, and for access of OC information
 *    within a document.</p>
 */
public class OCManager
{
    private PDFOCProperties properties;

    private PDFOCGroupArray ocGroups;
    
    private PDFOCConfig currentConfig;
    
    private HashMap<PDFOCGroup, Boolean> visibilities;
    
    private HashMap<PDFOCGroup, Boolean> usageOverrides; 
    
    /**
     * Expression arrays currently being evaluated, compared by identity rather than equals. An
     * array that is reached again while it is still being evaluated counts as undetermined, so a
     * cycle in the visibility expression cannot recurse forever. Structurally equal but distinct
     * arrays are still evaluated independently.
     */
    private final Set<CosArray> expressionsInProgress =
        Collections.newSetFromMap(new IdentityHashMap<CosArray, Boolean>());
    
    private OCManager(PDFOCProperties props)
    throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException
    {
        // Both OCGs and D are required, so a manager is never built without a master list and
        // default configuration.
        if (props.getOCGs() == null)
        {
            throw new PDFInvalidDocumentException(
                "OCGs is a required entry in optional content properties dictionary.");
        }
        if (props.getDefaultOCConfigDict() == null)
        {
            throw new PDFInvalidDocumentException(
                "D is a required entry in optional content properties dictionary.");
        }
        
        properties = props;
        
        visibilities = new HashMap<PDFOCGroup, Boolean>();
        usageOverrides = new HashMap<PDFOCGroup, Boolean>();
    }
    
    /**
     * Returns a new instance of the optional content manager.
     * 
     * @param ocProps The optional content properties dictionary.
     * @return an instance of <code>OCManager</code>
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public static OCManager newInstance(PDFOCProperties ocProps)
    throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException
    {
        // A document without optional content properties yields no manager rather than an
        // exception.
        if (ocProps == null)
        {
            return null;
        }
        OCManager manager = new OCManager(ocProps);
        // ocGroups must be set before setCurrentConfig, because applyConfig reads it to apply the
        // base state.
        manager.ocGroups = ocProps.getOCGs();    	
    	manager.setCurrentConfig(ocProps.getDefaultOCConfigDict());
        return manager;
    }
    
    /**
     * Returns a new instance of the optional content manager.
     * 
     * @param ocProps The optional content properties dictionary.
     * @param appHandler The UsageApplication event handler
     * @return an instance of <code>OCManager</code>
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public static OCManager newInstance(PDFOCProperties ocProps,
    	OCUsageAppHandler appHandler)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	if (ocProps == null)
        {
            return null;
        }
    	OCManager manager = new OCManager(ocProps);
        // Same ordering as the other factory: the master list is needed before the configuration
        // is applied.
        manager.ocGroups = ocProps.getOCGs();    	
    	manager.setCurrentConfig(ocProps.getDefaultOCConfigDict(), appHandler);
        return manager;
    }
    
    /**
     * @return The default optional content configuration dictionary.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public PDFOCConfig getDefaultConfig()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        return properties.getDefaultOCConfigDict();
    }
    
    /**
     * Set the default optional content configuration dictionary.
     * @param ocConfig The default configuration optional content configuration dictionary.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void setDefaultConfig(PDFOCConfig ocConfig)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        properties.setDefaultOCConfigDict(ocConfig);
    }
    
    /**
     * Checks whether or not this PDF has alternate optional content configuration dictionaries.
     * 
     * @return true if the PDF has alternate configs, false otherwise.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     *   don't have permission to open the document.
     */
    public boolean hasAlternateConfigs()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        return properties.dictionaryContains(ASName.k_Configs);
    }
    
    /**
     * @return The alternate optional content configuration dictionaries.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public PDFOCConfigList getAlternateConfigs()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        return properties.getOCConfigsArray();
    }
    
    /**
     * Set the alternate optional content configurations.
     * @param OCConfigs The alternate optional content configuration dictionaries.  
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void setAlternateConfigs(PDFOCConfigList OCConfigs)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        properties.setOCConfigsArray(OCConfigs);
    }
    
    /**
     * @return The current optional content configuration being used by the manager.
     */
    public PDFOCConfig getCurrentConfig()
    {
        return currentConfig;
    }
    
    /**
     * Set the current optional content configuration.
     * @param currConfig The current optional content configuration
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void setCurrentConfig(PDFOCConfig currConfig)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException 
    {
    	this.currentConfig = currConfig;
    	// Without a handler, no auto-state (AS) rules are applied.
    	applyConfig(null);
    }
    
    /**
     * Set the current optional content configuration.
     * @param currConfig The current optional content configuration
     * @param event The UsageApplication event handler
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void setCurrentConfig(PDFOCConfig currConfig, OCUsageAppHandler event)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	this.currentConfig = currConfig;
    	applyConfig(event);
    }
    
    /**
     * Check whether or not the PDF OCObject (OCG or OCMD) is considered visible (set on)
     * in the current optional content configuration.
     * @param ocObject OC Object
     * @return true of the <code>PDFOCObject</code> is visible, false otherwise.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public boolean isVisible(PDFOCObject ocObject)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Content with no optional content object is always visible.
        if (ocObject == null)
        {
            return true;
        }

        if (ocObject instanceof PDFOCGroup)
        {
            // A group missing from the master OCG list is rejected here, before its visibility is
            // looked up.
            if (!ocGroups.contains(ocObject))
        	{
                throw new PDFInvalidDocumentException(
                    "All OC instances MUST be included in the master OCG list " +
                    "in the catalog.");
            }
            PDFOCGroup ocGroup = (PDFOCGroup)ocObject;
            return isVisible(ocGroup);
        }
        else
        {
            PDFOCMembership ocMembership = (PDFOCMembership)ocObject;
            return isVisible(ocMembership);
        }
    }
    
    /**
     * Check whether or not the <code>PDFOCGroup</code> is considered visible (set on)
     * in the current optional content configuration.
     * @param ocg OCG
     * @return true of the <code>PDFOCGroup</code> is visible, false otherwise.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public boolean isVisible(PDFOCGroup ocg)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	    // Reads the state computed by the last applyConfig or setVisibility. Nothing is evaluated
	    // here. A group with no computed state counts as visible.
	    Boolean visibility = visibilities.get(ocg);
	    return visibility == null || visibility.booleanValue();
    }
    
    /**
     * Check whether or not a <code>PDFOCMembership</code> is considered visible (set on)
     * in the current optional content configuration.
     * @param ocmd OCMD
     * @return true of the <code>PDFOCMembership</code> is visible, false otherwise.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public boolean isVisible(PDFOCMembership ocmd)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        PDFOCVExpression vExpression = ocmd.getVisibilityExpression();
        if (vExpression != null)
        {
            BooleanHolder2 bHolder = new BooleanHolder2(false);
            if (evaluateExpression(vExpression, bHolder))
            {
                return bHolder.getValue();
            }
            else
            {
               	// A visibility expression that cannot be evaluated makes the OCMD visible. The
               	// OCGs and policy entries are not consulted in that case.
               	return true;
            }
        }
        PDFOCGroupList ocgs = ocmd.getOCGs();
        // An OCMD with no OCGs, or an empty OCGs list, is treated as visible.
        if (ocgs == null)
        {
            return true;
        }
        if (ocgs.size() == 0)
        {
            return true;
        }
        ASName policy = ocmd.getVisibilityPolicy();
    
        Iterator iter = ocgs.iterator();
        boolean isVisible = false;
        // Policy names are compared by reference, like every ASName comparison in this class. Any
        // other value, including null, falls through to the exception below.
        if (policy == ASName.k_AllOn)
        {
            isVisible = true;
            // AllOn stops at the first group that is off.
            while (iter.hasNext() && isVisible)
            {
                PDFOCGroup ocg = (PDFOCGroup)iter.next();
                if (!isVisible(ocg))
                {
                    isVisible = false;
                }
            }
        }
        else if (policy == ASName.k_AnyOn)
        {
            isVisible = false;
            // AnyOn stops at the first group that is on.
            while (iter.hasNext() && !isVisible)
            {
                PDFOCGroup ocg = (PDFOCGroup)iter.next();
                if (isVisible(ocg))
                {
                    isVisible = true;
                }
            }
        }
        else if (policy == ASName.k_AnyOff)
        {
            isVisible = false;
            // AnyOff stops at the first group that is off.
            while (iter.hasNext() && !isVisible)
            {
                PDFOCGroup ocg = (PDFOCGroup)iter.next();
                if (!isVisible(ocg))
                {
                    isVisible = true;
                }
            }

        }
        else if (policy == ASName.k_AllOff)
        {
            isVisible = true;
            // AllOff stops at the first group that is on.
            while (iter.hasNext() && isVisible)
            {
                PDFOCGroup ocg = (PDFOCGroup)iter.next();
                if (isVisible(ocg))
                {
                    isVisible = false;
                }
            }
        }
        else
        {
            throw new PDFInvalidDocumentException("Invalid OCMD Visibility Policy");
        }
        
        return isVisible;
    }
    
    /**
     * Returns true only when the expression yields a definite value, which is then written to vis.
     * Returns false when the value is undetermined, and vis is left untouched. A dictionary is
     * treated as a single OCG leaf. An array is read as an operator followed by operands.
     */
    private boolean evaluateExpression(PDFOCVExpression expression, BooleanHolder2 vis)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        if (expression.getCosObject() instanceof CosDictionary)
        {
            PDFOCGroup ocg = PDFOCGroup.getInstance(expression.getCosObject());
            if (ocg == null)
            {
                return false;
            }
            Boolean ocgVisibility = visibilities.get(ocg);
            if (ocgVisibility == null)
            {
                return false;
            }
            vis.setValue(ocgVisibility.booleanValue());
            return true;
        }
        else if (expression.getCosObject() instanceof CosArray)
        {
            CosArray castedArray = expression.getCosArray();
            int arraySz = castedArray.size();
            // A size of 0 or 1 leaves no operands after the operator, so the value is
            // undetermined.
            if (arraySz <= 1)
            {
                return false;
            }
            ASName operator = expression.getOperator();
            if (operator == null)
            {
                return false;
            }
            if (!expressionsInProgress.add(castedArray))
            {
                return false;
            }

            try
            {
                boolean res = false;
                if (operator == ASName.k_Not)
                {
                    // Not takes exactly one operand, so the array must be the operator plus one
                    // entry. Any other length is undetermined.
                    if (castedArray.size() != 2)
                    {
                        return false;
                    }

                    PDFOCVExpression vExpression = PDFOCVExpression.getInstance(expression.getCosArray().get(1));
                    BooleanHolder2 vis1 = new BooleanHolder2(false);
                    if (evaluateExpression(vExpression, vis1))
                    {
                        res = true;
                        vis.setValue(!vis1.getValue());
                    }
                    return res;
                }
                else if (operator == ASName.k_And)
                {
                    boolean isVisible = true;
                    BooleanHolder2 vis1 = new BooleanHolder2(false);
                    // Operands that cannot be evaluated are skipped, and the loop stops at the
                    // first false. The result counts as determined if at least one operand was
                    // evaluated. For example, And(g1 on, unreadable, g2 off) gives false, while
                    // And(unreadable, unreadable) stays undetermined.
                    for (int i = 1; i < arraySz && isVisible; i++)
                    {
                        if (evaluateExpression(PDFOCVExpression.getInstance(expression.getCosArray().get(i)),vis1))
                        {
                            res = true;
                            isVisible &= vis1.getValue();
                        }
                    }
                    
                    if (res)
                    {
                        vis.setValue(isVisible);
                    }
                    return res;
                }
                else if (operator == ASName.k_Or)
                {
                    boolean isVisible = false;
                    BooleanHolder2 vis1 = new BooleanHolder2(false);
                    // Mirrors And: undetermined operands are skipped and the loop stops at the
                    // first true. For example, Or(g1 off, unreadable, g2 on) gives true.
                    for (int i = 1; i < arraySz && !isVisible; i++)
                    {
                        if (evaluateExpression(PDFOCVExpression.getInstance(expression.getCosArray().get(i)),vis1))
                        {
                            res = true;
                            isVisible |= vis1.getValue();
                        }
                    }
                    
                    if (res)
                    {
                        vis.setValue(isVisible);
                    }
                    return res;
                }
                else
                {
                    return false;
                }
            }
            finally
            {
                // The entry is removed on every exit path, including the early returns and
                // exceptions. This way an array shared by two sibling operands is blocked only
                // inside its own evaluation, not for the second operand.
                expressionsInProgress.remove(castedArray);
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Manually turn a <code>PDFOCGroup</code> visibility on/off.
     * @param ocg OCG
     * @param isVisible visibility
     */
    public void setVisibility(PDFOCGroup ocg, boolean isVisible)
    {
        // A group not yet in the map is also appended to the master list, so that later isVisible
        // calls with it as a PDFOCObject accept it.
        if (!(visibilities.containsKey(ocg)))
        {
            ocGroups.add(ocg);
        }
        visibilities.put(ocg, Boolean.valueOf(isVisible));
    }
    
    /**
     * <p>Removes the <code>PDFOCGroup</code> from the catalog's master OCG list,
     * the default optional content properties, any alternate optional content properties,
     * and takes out its manually set visibility status.</p>
     * @param ocObject the object to remove
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void remove(PDFOCGroup ocObject)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // The group is removed from the master list, from the default configuration, from every
        // alternate configuration, and from the current state map. The usage override map is left
        // as it is.
        if (ocGroups != null)
        {
            ocGroups.remove(ocObject);
        }
        getDefaultConfig().remove(ocObject);
        if (hasAlternateConfigs())
        {
            PDFOCConfigList configs = getAlternateConfigs();
            Iterator iter = configs.iterator();
            while (iter.hasNext())
            {
                PDFOCConfig next = (PDFOCConfig)iter.next();
                next.remove(ocObject);
            }
        }
        visibilities.remove(ocObject);
    }

    /**
     * Rebuilds both maps from scratch, so any states set earlier through setVisibility are
     * discarded. Order matters here. The base state comes first, then the ON list, then the OFF
     * list, so that OFF wins over ON. Last come the auto-state usage rules, which may override
     * both lists.
     */
    private void applyConfig(OCUsageAppHandler appHandler)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	visibilities = new HashMap<PDFOCGroup, Boolean>();
    	usageOverrides = new HashMap<PDFOCGroup, Boolean>();

    	// Set the visibilities based on the base state.
    	// If there is no base state, use ON or Unchanged based
    	// on whether or not the currently set configuration
    	// is equal to the default configuration.
		// If equal to default configuration,
    	// it is ON.
    	PDFOCBaseState baseState = null;
    	if (currentConfig != null)
    	{
    		baseState = currentConfig.getBaseState();
    	}
    	if (baseState == null)
    	{
    		PDFOCConfig defaultConfig = properties.getDefaultOCConfigDict();
    		// No explicit base state: the default configuration behaves as ON, and any other
    		// configuration as Unchanged.
    		if (PDFUtil.isPDFCosObjectRefEqual(currentConfig, defaultConfig))
    		{
    			baseState = PDFOCBaseState.ON;
    		}
    		else
    		{
    			baseState = PDFOCBaseState.Unchanged;
    		}
    	}

    	// With an Unchanged base state, groups get no entry at all here. Only groups named in the
    	// ON or OFF lists or in the usage rules end up in the map.
    	if (baseState != PDFOCBaseState.Unchanged &&
    			ocGroups != null)
    	{
    		Iterator iter = ocGroups.iterator();
    		while (iter.hasNext())
    		{
    			PDFOCGroup ocg = (PDFOCGroup)iter.next();
    			if (ocg != null)
    			{
    				visibilities.put(ocg, baseState == PDFOCBaseState.ON);
    			}
    		}
    	}

    	// Note that in a contradiction between ON and
    	// OFF, OFF takes precedence over ON.

    	// set the visibilities based on ON list
    	if (baseState != PDFOCBaseState.ON &&
    			currentConfig != null)
    	{
    		PDFOCGroupArray onOCGs = currentConfig.getONList();
    		if (onOCGs != null)
    		{
    			Iterator onIter = onOCGs.iterator();
    			while(onIter.hasNext())
    			{
    				PDFOCGroup onOCG = (PDFOCGroup)onIter.next();
    				if (onOCG != null)
    				{
    					visibilities.put(onOCG, Boolean.TRUE);
    				}
    			}
    		}
    	}

    	// set the visibilities based on OFF list
    	if (baseState != PDFOCBaseState.OFF &&
    			currentConfig != null)
    	{
    		PDFOCGroupArray offOCGs = currentConfig.getOFFList();
    		if (offOCGs != null)
    		{
    			Iterator offIter = offOCGs.iterator();
    			while (offIter.hasNext())
    			{
    				PDFOCGroup offOCG = (PDFOCGroup)offIter.next();
    				if (offOCG != null)
    				{
    					visibilities.put(offOCG, Boolean.FALSE);
    				}    					
    			}
    		}
    	}
    	
    	// Apply auto states to modify visibilities
    	// set the visibilities based on AS list
    	if (currentConfig != null)
    	{
    		// get the current application event
    		ASName appEvent = null;
    		if (appHandler != null)
    		{
    			appEvent = appHandler.getAppEvent();
    		}
    		PDFOCUsageAppList appList = currentConfig.getASList();

    		// Auto states apply only when a handler supplies an event. Entries whose event is not
    		// the same ASName instance are ignored.
    		if (appList != null && appEvent != null)
    		{
    			Iterator usageIter = appList.iterator();
    			while (usageIter.hasNext())
    			{
    				PDFOCUsageApp ocs = (PDFOCUsageApp)usageIter.next();
    				if (ocs.getEvent() == appEvent)
    				{
    					ArrayList categories = ocs.getCategoryList();
    					PDFOCGroupArray ocgs = ocs.getOCGs();
    					if (categories != null && ocgs != null)
    					{
    						if (!ocgs.isEmpty())
    						{
    							Iterator iter = ocgs.iterator();
    							while (iter.hasNext())
    							{
    								PDFOCGroup ocg = (PDFOCGroup)iter.next();
    								if (ocg != null)
    								{
        								PDFOCUsage ocgUsage = ocg.getUsage();

        								if (ocgUsage != null)
        								{
        									Iterator catIter = categories.iterator();
        									while (catIter.hasNext())
        									{
        										ASName usageState = null;
        										ASName category = (ASName)catIter.next();
        										if (category == ASName.k_View)
        										{
        											usageState = ocgUsage.getView();
        										}
        										else if (category == ASName.k_Print)
        										{
        											usageState = ocgUsage.getPrintState();
        										}
        										else if (category == ASName.k_Export)
        										{
        											usageState = ocgUsage.getExport();
        										}
        										else if (category == ASName.k_Language)
        										{
        											// Without a handler, or without both a locale and a
        											// language spec, the Language category gives no
        											// state and the group is left as it is.
        											if (appHandler != null)
        											{
	        											Locale locale = appHandler.getLocale();
	        											ASString lang = ocgUsage.getLanguageSpec();
	        											if (locale != null && lang != null)
	        											{
															// simply doing a toString() comparison here
			    											String loc = locale.toString();
			    											String spec = lang.toString();
			    											// The locale's toString form is matched directly,
			    											// with '_' replaced by '-', or by language alone.
			    											// For example, Locale en_US matches a spec of
			    											// "en_US", "en-US" or "en". Against "en-GB" it sets
			    											// the group OFF.
			    											if (loc.equals(spec) || loc.replace('_', '-').equals(spec)
			    												|| locale.getLanguage().equals(spec))
			    											{
			    												usageState = ASName.k_ON;
			    											}
			    											else
			    											{
			    												usageState = ASName.k_OFF;
			    											}
	        											}
        											}
        										}
        										if (usageState != null)
        										{
        											Boolean usageOverride = usageOverrides.get(ocg);
        											// Once any category has turned a group OFF, later
        											// categories cannot turn it back ON. An ON result is
        											// not recorded as an override. For example, with
        											// categories View and Print, View ON and Print OFF
        											// gives OFF, and View OFF and Print ON also gives
        											// OFF. The record lasts across all usage entries in
        											// this pass.
        											if (usageOverride == null || !usageOverride.booleanValue())
        											{
        												if (usageState == ASName.k_ON)
        												{
        													// if not already overridden by more
        													// specific OCGUsage, then we can set the
        													// hashtable without keeping track of it. 
        													visibilities.put(ocg, Boolean.TRUE);
        												}
        												else
        												{
        													visibilities.put(ocg, Boolean.FALSE);
        													usageOverrides.put(ocg, Boolean.TRUE);
        												}
        											}
        										}
        									}
        								}
    								}    								
    							}
    						}
    					}   						
    				}
    			}
    		}
    	}    	
	}
    
    /**
     * @return A List of visible PDFOCObjects within the visibility manager.
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     *   don't have permission to open the document.
     */
    public List<PDFOCObject> getVisibleOCObjects()
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Collects visible groups from the master list, then OCMDs found in each page's
        // marked-content property map. No de-duplication is done, so an OCMD listed on several
        // pages is added once per page.
        List<PDFOCObject> visibleList = new ArrayList<PDFOCObject>();
        
        if (ocGroups != null)
        {
            for (PDFOCObject oc : ocGroups)
            {
                if (isVisible(oc))
                {
                    visibleList.add(oc);
                }
            }
        }
        Iterator iter = properties.getPDFDocument().requirePages().iterator();
        while (iter.hasNext())
        {
            PDFPage p = (PDFPage)iter.next();
            PDFResources pageResources = p.getResources();
            // Pages without resources contribute nothing.
            if (pageResources == null)
            {
            	continue;
            }
            PDFMCPropertyMap pageProperties = pageResources.getMCPropertyMap();
            if (pageProperties != null)
            {
                Collection keys = pageProperties.keySet();
                Iterator iter2 = keys.iterator();
                while(iter2.hasNext())
                {
                    Object key = iter2.next();
                    PDFCosObjectContainer cosObjCon = pageProperties.get(key);
                    if (cosObjCon instanceof PDFMCProperty)
                    {
                        PDFMCProperty prop = (PDFMCProperty)cosObjCon;
                        ASName type = prop.getDictionaryNameValue(ASName.k_Type);
                        // Only entries whose Type is OCMD are evaluated here. Groups were already
                        // covered by the master-list pass above.
                        if (type == ASName.k_OCMD)
                        {
                            PDFOCMembership ocmd =
                            	PDFOCMembership.getInstance(prop.getCosObject());
                            if (isVisible(ocmd))
                            {
                                visibleList.add(ocmd);
                            }                                
                        }
                    }
                }
            }
        }

        return visibleList;
    }
    
    /**
     * Wrapper class for boolean values
     */
    private static class BooleanHolder2
    {
        private boolean value;
            
        private BooleanHolder2(boolean val)
        {
            value = val;
        }
        
        private boolean getValue()
        {
            return value;
        }

        private void setValue(boolean val)
        {
            value = val;
        }
    }
    
    /**
     * Set the initial state of an OCG, on or off.
     * @param ocObject the OCG
     * @param isOn true if the OCG is to be initially visible
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public void setInitialState(PDFOCGroup ocObject, Boolean isOn)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Updates the live visibility through setVisibility, then rewrites the default
        // configuration of the group's own document so the state persists.
        PDFCatalog catalog = ocObject.getPDFDocument().requireCatalog();
        PDFOCProperties ocProps = catalog.getOCProperties();

        setVisibility(ocObject, isOn.booleanValue());

        if (ocProps != null)
        {
            PDFOCConfig defaultConfigDict = ocProps.getDefaultOCConfigDict();

            if (defaultConfigDict != null)
            {
                // Obtain OCG arrays for updating
                PDFOCBaseState baseState = defaultConfigDict.getBaseState();
                PDFOCGroupArray onList = defaultConfigDict.getONList();
                PDFOCGroupArray offList = defaultConfigDict.getOFFList();

                // Add empty lists if null ptrs are returned
                if (onList == null)
                {
                    onList = PDFOCGroupArray.newInstance(ocObject.getPDFDocument());
                    defaultConfigDict.setDictionaryValue(ASName.k_ON, onList.getCosObject());
                }
                if (offList == null)
                {
                    offList = PDFOCGroupArray.newInstance(ocObject.getPDFDocument());
                    defaultConfigDict.setDictionaryValue(ASName.k_OFF, offList.getCosObject());
                }

                // Revise ON/OFF lists if BaseState is inconsistent with the requested
                // initial visibility state for the OCG.
                if (baseState != null)
                {
                    PDFOCGroupArray oldList = ocProps.getOCGs();
                    
                    // A base state of ON with a group requested off is turned into explicit lists.
                    // The base state is dropped, every other master-list group goes to the ON
                    // list, and this group goes to the OFF list.
                    if (baseState.isEqual(PDFOCBaseState.ON) && isOn.booleanValue() == false)
                    {
                        // Drop the base state and place the
                        // OCG in the OFF list.
                        defaultConfigDict.removeValue(ASName.k_BaseState);
                        defaultConfigDict.setDictionaryValue(ASName.k_OFF, offList.getCosObject());
                        // Add the other OCGs in the document to the ON list
                        if (oldList != null)
                        {
                        	onList.addList(oldList);
                            onList.remove(ocObject);     
                        }
                        offList.add(ocObject);
                    }
                    // The reverse case: with a base state of OFF and the group requested on, the
                    // other groups go to the OFF list and this group goes to the ON list.
                    if (baseState.isEqual(PDFOCBaseState.OFF) && isOn.booleanValue() == true)
                    {
                        // Drop the base state and place the 
                        // OCG in the ON list.
                        defaultConfigDict.removeValue(ASName.k_BaseState);
                        defaultConfigDict.setDictionaryValue(ASName.k_ON, onList.getCosObject());
                        // Add the other OCGs in the document to the OFF list
                        if (oldList != null)
                        {
                        	offList.addList(oldList);
                            offList.remove(ocObject);     
                        }
                        onList.add(ocObject);
                   }
                }
                else
                {
                    // Here if no base state is set
                    if (isOn.booleanValue() == true && !onList.contains(ocObject))
                    {
                        // Add the OCG to the ON list, and also remove it from the OFF 
                        // list if it is present there.
                        onList.add(ocObject);
                        if (offList != null && offList.contains(ocObject))
                        {
                            offList.remove(ocObject);
                        }                    
                    }
                    else if (isOn.booleanValue() == false && !offList.contains(ocObject))
                    {
                        offList.add(ocObject);
                        if (onList != null && onList.contains(ocObject))
                        {
                            onList.remove(ocObject);
                        }                    
                    }
                }
            }
        }
    }
    
    /**
     * Get the optional content groups for the specified page of the 
     * current configuration.
     * @param pg page number
     * @return optional content group array for specified page. 
     * @throws PDFInvalidDocumentException Invalid document encountered.
     * @throws PDFIOException Error encountered reading/writing file.
     * @throws PDFSecurityException Thrown when security errors occur, ie, you
     * don't have permission to open the document.
     */
    public PDFOCGroupArray getOCGs(int pg)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
    	if (currentConfig == null)
    	{
    		return null;
    	}
    	PDFDocument doc = currentConfig.getPDFDocument();
    	PDFCatalog catalog = doc.requireCatalog();
    	if (catalog == null)
    	{
    		return null;
    	}
    	PDFPage page = catalog.requirePages().getPage(pg);
    	
    	if (page == null)
    	{
    		return null;
    	}
    	
    	PDFResources resources = page.getResources();
    	PDFMCPropertyMap mcProperties = resources.getMCPropertyMap();
    	if(mcProperties == null)
    	{
    		return null;
    	}
    	Collection values = mcProperties.values();

    	PDFOCGroupArray ocArray = PDFOCGroupArray.newInstance(doc);
    	if (values == null)
    	{
    		return ocArray;
    	}
    	
        Iterator iter = values.iterator();
        while(iter.hasNext())
        {
            PDFMCProperty mcProp = (PDFMCProperty)iter.next();
            // Only property-map entries whose Type is OCG are collected. OCMDs and other
            // marked-content properties are skipped.
            if (mcProp != null && ASName.k_OCG == mcProp.getDictionaryNameValue(ASName.k_Type))
            {
                ocArray.add(PDFOCGroup.getInstance(mcProp.getCosObject()));
            }
        }
        return ocArray;
    }
}
