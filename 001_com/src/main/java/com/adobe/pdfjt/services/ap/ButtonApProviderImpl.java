package com.adobe.pdfjt.services.ap;

import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.impl.ButtonApProviderFactory;
import com.adobe.pdfjt.services.ap.spi.APResources;

/**
 * Chooses a concrete button provider per field through ButtonApProviderFactory and delegates
 * generation to it.
 */
public class ButtonApProviderImpl implements ButtonApProvider
{
    /**
     * AcroForm resources information
     */
    private APResources resources;

    /**
     * This constructor has to be used when the fields for which this ButtonApProvider instance will be
     * used has font resources.
     *
     * @param resources APResources containing font related information
     */
    public ButtonApProviderImpl(APResources resources)
    {
        if (resources == null)
        {
            // A null argument becomes an all-null APResources, so the factory is never handed null
            // resources.
            resources = new APResources(null, null, null);
        }
        this.resources = resources;
    }

    /**
     * Generate appearance for a button field
     *
     * @param field reference to the button field instance on which appearance is to be generated
     * @throws com.adobe.pdfjt.services.ap.extension.APExtensionException
     *          In case of any error while generating ap
     */
    @Override
    public void generateAppearance(PDFFieldButton field) throws APExtensionException
    {
        ButtonApProvider apProvider = null;
        try
        {
            apProvider = ButtonApProviderFactory.getButtonApProvider(field, resources);
        }
        catch (Exception e)
        {
            // Only the provider lookup is wrapped here. Exceptions thrown by the delegate below
            // reach the caller as they are.
            throw new APExtensionException("Error getting button ap provider implementation", e);
        }

        apProvider.generateAppearance(field);
    }
}
