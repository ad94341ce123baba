package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * ICC profile version is older than version 2.
 */
public class PDFA2ColorSpaceErrorICCProfileVersionOlderThan2
   extends PDFA2AbstractColorSpaceErrorCode
{
   /**
    * Returns error code explanation: "ICC profile is older than version 2."
    * @return explanation
    */
   public String toString()
   {
      // Fixed text for every instance; the offending version is kept apart in profileVersion.
      return "ICC profile is older than version 2.";
   }

   /*********************** Member variables and accessor methods ***************/
   private String profileVersion;

   /**
    * Returns {@link #profileVersion}
    * @return version of the ICC profile
    */
   public String getProfileVersion () { return profileVersion;}

   /**
    * Sets {@link #profileVersion}
    * @param profileVersion version of the ICC profile
    */
   public void setProfileVersion(String profileVersion) {this.profileVersion = profileVersion;}


   /**
    * Constructor.
    * @param profileVersion version of ICC Profile
    * @param objectNumber object number within document
    * @param genNumber generation number within document
    */
   public PDFA2ColorSpaceErrorICCProfileVersionOlderThan2(String profileVersion,int objectNumber,int genNumber)
   {
      // Kept as given and unchecked, so null is allowed; objectNumber and genNumber are fields
      // inherited from the color-space base class.
      this.profileVersion = profileVersion;
      this.objectNumber = objectNumber;
      this.genNumber = genNumber;
   }
}
