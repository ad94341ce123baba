package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.util.Date;

/**
 * Contains information about a recipient for a pre-shared symmetric key.
 */
public interface KekRecipientInfo extends RecipientInfo
{

    /**
     * Returns the identifier of this KEK key.
     * 
     * @return Key identifier.
     */
    public byte[] getKekId();

    /**
     * Returns the object identifier of the other attribute of the KEK identifier.
     * 
     * @return Object identifier of the other attribute.
     */
    public String getKekIdOtherAttrOId();

    
    /**
     * Returns the other attribute of the KEK identifier.
     * 
     * @return The other attribute.
     */
    public byte[] getKekIdOtherAttr();
    
    
    /**
     * Returns the date of the KEK identifier.
     * 
     * @return Date of the KEK identifier.
     */
    public Date getKekIdDate();

}
