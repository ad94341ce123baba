/*
 * Records a stream whose DL entry has a wrong value. It holds the DL value read from the stream
 * dictionary and the count of decoded bytes, alongside the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamDLKeyInvalid
  extends PDFA2AbstractFileStructureErrorCode
{
  /**
   * Both counts are plain ints set by the constructor or setters; this class never compares them,
   * so any comparison happens outside it. Accessors spell the name PresentinDict with a lower-case
   * "in".
   */
  private int streamDLValuePresentInDict;
  private int actualDecodedStreamBytes;

  public String toString()
  {
    return "Stream object has DL entry with incorrect value.";
  }

  public int getStreamDLValuePresentinDict()
  {
    return this.streamDLValuePresentInDict;
  }

  public void setStreamDLValuePresentinDict(int streamDLValuePresentInDict) {
    this.streamDLValuePresentInDict = streamDLValuePresentInDict;
  }

  public int getActualDecodedStreamBytes()
  {
    return this.actualDecodedStreamBytes;
  }

  public void setActualDecodedStreamBytes(int actualDecodedStreamBytes) {
    this.actualDecodedStreamBytes = actualDecodedStreamBytes;
  }

  public PDFA2FileStructureErrorStreamDLKeyInvalid(int streamDLValuePresentInDict, int actualDecodedStreamBytes, int objectNumber, int genNumber)
  {
    this.streamDLValuePresentInDict = streamDLValuePresentInDict;
    this.actualDecodedStreamBytes = actualDecodedStreamBytes;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
