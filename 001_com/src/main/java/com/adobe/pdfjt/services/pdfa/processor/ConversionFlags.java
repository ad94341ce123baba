/*
 * Holds four independent booleans for the DeviceGray, DeviceRGB, DeviceCMYK and Indexed color
 * spaces. The copy constructor lets each ResourceState own a separate instance, so changing one
 * copy's flags does not affect the other.
 */
package com.adobe.pdfjt.services.pdfa.processor;

class ConversionFlags
{
    private boolean deviceGray = false;
    private boolean deviceRGB = false;
    private boolean deviceCMYK = false;
    private boolean indexed = false;

    /**
     * The parameters come in the order RGB, CMYK, Gray, Indexed, which differs from the field
     * order, so callers must pass them positionally in this order.
     */
    public ConversionFlags(boolean deviceRGB, boolean deviceCMYK, boolean deviceGray, boolean indexed)
    {
        this.deviceRGB = deviceRGB;
        this.deviceCMYK = deviceCMYK;
        this.deviceGray = deviceGray;
        this.indexed = indexed;
    }

    /**
     * Copies values through the getters. The supplied object must be non-null.
     */
    public ConversionFlags(ConversionFlags supplied)
    {
        deviceRGB = supplied.getDeviceRGB();
        deviceCMYK = supplied.getDeviceCMYK();
        deviceGray = supplied.getDeviceGray();
        indexed = supplied.getIndexed();
    }

    /**
     * Indexed is not counted, so flags with only indexed set report false.
     */
    public boolean usesDeviceColor()
    {
        return deviceGray || deviceRGB || deviceCMYK;
    }

    public boolean getDeviceGray()
    {
        return deviceGray;
    }

    public void setDeviceGray(boolean deviceGray)
    {
        this.deviceGray = deviceGray;
    }

    public boolean getDeviceRGB()
    {
        return deviceRGB;
    }

    public void setDeviceRGB(boolean deviceRGB)
    {
        this.deviceRGB = deviceRGB;
    }

    public boolean getDeviceCMYK()
    {
        return deviceCMYK;
    }

    public void setDeviceCMYK(boolean deviceCMYK)
    {
        this.deviceCMYK = deviceCMYK;
    }

    public boolean getIndexed()
    {
        return indexed;
    }

    public void setIndexed(boolean indexed)
    {
        this.indexed = indexed;
    }
}
