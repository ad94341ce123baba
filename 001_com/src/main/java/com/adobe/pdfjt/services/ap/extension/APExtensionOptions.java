package com.adobe.pdfjt.services.ap.extension;

/**
 * Custom implementations of AP providers can be registered using this class.
 */
public final class APExtensionOptions
{
    /**
     * Both providers start as null. The getters return null until a register call, so callers must
     * handle the unregistered case.
     */
    private ButtonApProvider buttonApProvider;
    private BarcodeApProvider barcodeApProvider;

    /**
     * Private constructor.
     */
    private APExtensionOptions()
    {
    }

    /**
     * Creates a new instance.
     *
     * @return A new instance of APExtensionOptions.
     */
    public static APExtensionOptions newInstance()
    {
        // The constructor is private, so instances come only from this factory.
        return new APExtensionOptions();
    }

    /**
     * Registers the implementation of the ButtonApProvider interface.
     * @param buttonApProvider ButtonApProvider implementation.
     */
    public void registerButtonApProvider(final ButtonApProvider buttonApProvider)
    {
        // A second registration replaces the earlier provider, and passing null clears it.
        this.buttonApProvider = buttonApProvider;
    }

    /**
     * Registers the implementation of the BarcodeApProvider interface.
     * @param barcodeApProvider BarcodeApProvider implementation.
     */
    public void registerBarcodeApProvider(final BarcodeApProvider barcodeApProvider)
    {
        this.barcodeApProvider = barcodeApProvider;
    }

    /**
     * Returns the registered ButtonApProvider.
     * @return ButtonApProvider
     */
    public ButtonApProvider getButtonApProvider()
    {
        return buttonApProvider;
    }

    /**
     * Returns the registered BarcodeApProvider.
     * @return BarcodeApProvider
     */
    public BarcodeApProvider getBarcodeApProvider()
    {
        return barcodeApProvider;
    }
}
