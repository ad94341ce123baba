/*
 * Mutable holder for the header fields of an outgoing CMP message. The key ID and transaction ID
 * setters and getters copy their arrays. The free text and general info setters store unmodifiable
 * copies, so the caller's arrays and lists can change afterwards without affecting the header.
 * Most setters throw IllegalArgumentException on null, and setGeneralInfo also rejects any entry
 * that does not decode as InfoTypeAndValue.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageHeaderInfo
  implements Cloneable
{
  private static final String INPUT_NULL_MESSAGE = "Input cannot be null.";
  private GeneralName sender;
  private GeneralName recipient;
  private byte[] senderKeyID;
  private byte[] recipientKeyID;
  private byte[] transactionID;
  /**
   * Null until set; once set, it is never empty and holds no null entry.
   */
  private List<String> freeText;
  /**
   * Null until set; each entry is a private copy that decoded as InfoTypeAndValue.
   */
  private List<byte[]> generalInfo;
  private List<Certificate> extraCerts;
  
  public GeneralName getSender()
  {
    return sender;
  }
  
  /**
   * Unlike the other setters, this one accepts and stores null.
   */
  public void setSender(GeneralName sender)
  {
    this.sender = sender;
  }
  
  public GeneralName getRecipient()
  {
    return recipient;
  }
  
  public void setRecipient(GeneralName recipient)
  {
    if (recipient == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.recipient = recipient;
  }
  
  public byte[] getSenderKeyID()
  {
    // Returns a copy, or null if the field was never set.
    return senderKeyID == null ? null : (byte[])senderKeyID.clone();
  }
  
  public void setSenderKeyID(byte[] senderKeyID)
  {
    if (senderKeyID == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // Stores a copy, so the caller may reuse or overwrite its array.
    this.senderKeyID = ((byte[])senderKeyID.clone());
  }
  
  public byte[] getRecipientKeyID()
  {
    return recipientKeyID == null ? null : (byte[])recipientKeyID.clone();
  }
  
  public void setRecipientKeyID(byte[] recipientKeyID)
  {
    if (recipientKeyID == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.recipientKeyID = ((byte[])recipientKeyID.clone());
  }
  
  public byte[] getTransactionID()
  {
    return transactionID == null ? null : (byte[])transactionID.clone();
  }
  
  public void setTransactionID(byte[] transactionID)
  {
    if (transactionID == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.transactionID = ((byte[])transactionID.clone());
  }
  
  public List<String> getFreeText()
  {
    return freeText;
  }
  
  public void setFreeText(List<String> freeText)
  {
    // An empty list, or a list with a null entry such as ["a", null], fails with the same
    // exception as null.
    if ((freeText == null) || (freeText.isEmpty()) || (freeText.contains(null))) {
      throw new IllegalArgumentException("Input must be non-null and non-empty list of Strings.");
    }
    this.freeText = Collections.unmodifiableList(new ArrayList(freeText));
  }
  
  public void setGeneralInfo(List<byte[]> generalInfo)
  {
    if ((generalInfo == null) || (generalInfo.isEmpty())) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // Entries are checked and copied into a new list. The field is assigned only after every entry
    // passes, so a bad entry leaves the previous value in place.
    ArrayList copies = new ArrayList(generalInfo.size());
    for (byte[] encoding : generalInfo)
    {
      // Each entry must decode as an InfoTypeAndValue structure.
      try
      {
        Asn1Codec.decode("InfoTypeAndValue", encoding, 0);
      }
      catch (Asn1DecodeException e)
      {
        // The decoder's exception is not attached as the cause.
        throw new InvalidEncodingException("Invalid InfoTypeAndValue encoding.");
      }
      copies.add(encoding.clone());
    }
    this.generalInfo = Collections.unmodifiableList(copies);
  }
  
  public List<byte[]> getGeneralInfo()
  {
    return DefensiveCopier.copy(generalInfo);
  }
  
  public void setExtraCerts(List<Certificate> extraCerts)
  {
    // A null list throws NullPointerException from the ArrayList copy; null elements are kept.
    this.extraCerts = Collections.unmodifiableList(new ArrayList(extraCerts));
  }
  
  public List<Certificate> getExtraCerts()
  {
    return extraCerts;
  }
  
  /**
   * super.clone copies every field by reference. The lines below replace the three arrays and the
   * general info list; sender, recipient, free text and extra certs stay shared with the original.
   */
  public Object clone()
  {
    try
    {
      MessageHeaderInfo copy = (MessageHeaderInfo)super.clone();
      copy.senderKeyID = (senderKeyID == null ? null : (byte[])senderKeyID.clone());
      copy.recipientKeyID = (recipientKeyID == null ? null : (byte[])recipientKeyID.clone());
      copy.transactionID = (transactionID == null ? null : (byte[])transactionID.clone());
      copy.generalInfo = (generalInfo == null ? null : DefensiveCopier.copy(generalInfo));
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      // Not reached in practice, because the class implements Cloneable.
      throw new Error("Could not clone object.");
    }
  }
}
