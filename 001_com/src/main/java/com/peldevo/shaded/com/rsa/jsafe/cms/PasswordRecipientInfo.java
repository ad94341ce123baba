package com.peldevo.shaded.com.rsa.jsafe.cms;

/**
 * Contains information about a single recipient for a password algorithm.
 */
public interface PasswordRecipientInfo extends RecipientInfo
{

}
