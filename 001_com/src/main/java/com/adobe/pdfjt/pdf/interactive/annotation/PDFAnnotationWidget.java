/*
 * Wraps a PDF widget annotation dictionary and gives typed access to its H highlighting mode, MK
 * appearance characteristics, AA actions, Parent field link and PMD entry. A wrapper comes either
 * from newInstance, which builds a fresh dictionary with Subtype Widget, sets its Rect and page
 * and adds it to the page, or from getInstance, which wraps an existing CosObject and prefers a
 * cached wrapper. transform updates the MK rotation and then the rectangle and appearances. When
 * the matrix also scales, it rewrites the field's default appearance so that font sizes follow the
 * smaller scale factor. All reads and writes go through the dictionary accessors inherited from
 * PDFAnnotation.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamFilterImpl;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamTransformer;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PDFAnnotationWidget extends PDFAnnotation
{
  /**
   * A closed set of highlighting modes, each holding its one-letter PDF code; the private
   * constructor limits it to the five constants below, so fromChar hands back those shared
   * instances and they can be compared by identity.
   */
  public static final class HighlightingMode
  {
    private final String code;

    private HighlightingMode(String value)
    {
      this.code = value;
    }

    /**
     * Maps the stored letter to a readable name; any code other than the five known letters gives
     * "Unrecognized Mode".
     */
    public String toString()
    {
      String name = null;

      if ("N".equals(this.code))
      {
        name = "None";
      }
      else if ("I".equals(this.code))
      {
        name = "Invert";
      }
      else if ("O".equals(this.code))
      {
        name = "Outline";
      }
      else if ("P".equals(this.code))
      {
        name = "Push";
      }
      else if ("T".equals(this.code))
      {
        name = "Toggle";
      }
      else
      {
        name = "Unrecognized Mode";
      }
      return name;
    }

    /**
     * Case-sensitive: only N, I, O, P and T are accepted, so 'n' or 'X' throws
     * PDFInvalidParameterException instead of returning null.
     */
    private static HighlightingMode fromChar(char value) throws PDFInvalidParameterException
    {
      HighlightingMode mode = null;

      switch (value)
      {
        case 'N':
          mode = None;
          break;
        case 'I':
          mode = Invert;
          break;
        case 'O':
          mode = Outline;
          break;
        case 'P':
          mode = Push;
          break;
        case 'T':
          mode = Toggle;
          break;
        default:
          throw new PDFInvalidParameterException("Illegal highlighting mode value.");
      }

      return mode;
    }

    /**
     * Only the first character decides the mode, so "P" and "Push" both yield Push; null input
     * returns null rather than throwing.
     */
    private static HighlightingMode fromString(String value) throws PDFInvalidParameterException
    {
      if (value == null)
        return null;
      else
        return fromChar(value.charAt(0));
    }

    public static final HighlightingMode None = new HighlightingMode("N");

    public static final HighlightingMode Invert = new HighlightingMode("I");

    public static final HighlightingMode Outline = new HighlightingMode("O");

    public static final HighlightingMode Push = new HighlightingMode("P");

    public static final HighlightingMode Toggle = new HighlightingMode("T");
  }

  /**
   * Dictionary keys collected in the static block below; the set is wrapped read-only, so add or
   * remove on it throws UnsupportedOperationException.
   */
  public static final Set<ASName> widgetAnnotKeys;

  public static final ASName k_PageFromAnnot = ASName.create("PageFromAnnot");

  static
  {
    // Populate the set of all Widget annotation keys.
    Set<ASName> aSet = new HashSet<ASName>();

    aSet.add(ASName.k_Type);
    aSet.add(ASName.k_Subtype);
    aSet.add(ASName.k_Rect);
    aSet.add(ASName.k_Contents);
    aSet.add(ASName.k_P);
    aSet.add(ASName.k_NM);    
    aSet.add(ASName.k_M);
    aSet.add(ASName.k_F);
    aSet.add(ASName.k_AP);
    aSet.add(ASName.k_AS);
    aSet.add(ASName.k_Border);
    aSet.add(ASName.k_C);
    aSet.add(ASName.k_StructParent);
    aSet.add(ASName.k_OC);  
    aSet.add(ASName.k_H);
    aSet.add(ASName.k_MK);
    aSet.add(ASName.k_A);
    aSet.add(ASName.k_BS);
    aSet.add(ASName.k_PMD);
    // Wrapping happens after every key is added, so callers only ever see the complete,
    // unchangeable set.
    widgetAnnotKeys = Collections.unmodifiableSet(aSet);
  }

  /**
   * Wraps an existing dictionary without altering it; reached only through getInstance.
   */
  private PDFAnnotationWidget(CosObject cosObject) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException
  {
    super(cosObject);
  }

  /**
   * Creates a new dictionary in the document and stamps Subtype as Widget; Rect and page are
   * filled in afterwards by newInstance.
   */
  private PDFAnnotationWidget(PDFDocument pdfDocument) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException
  {
    super(pdfDocument);
    setSubtype(ASName.k_Widget);
  }

  /**
   * Creates a new instance of the PDFAnnotationWidget class.
   * @param pdfPage   The PDF page to which the annot will be added.
   * @param initialRect The Initial Rect of the annotation.
   * @return A new instance of the PDFAnnotationWidget class.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFAnnotationWidget newInstance(PDFPage pdfPage, PDFRectangle initialRect)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    final PDFAnnotationWidget widgetAnnot = new PDFAnnotationWidget(pdfPage.getPDFDocument());
    // Rect and page reference are set on the dictionary before the annotation is added to the
    // page's annotation list.
    widgetAnnot.setRect(initialRect);
    widgetAnnot.setPage(pdfPage);
    pdfPage.addAnnotation(widgetAnnot);

    return widgetAnnot;
  }

  /**
   * Returns an instance of PDFAnnotationWidget for the given CosObject.
   * @param cosObject   The CosObject corresponding to the PDF Widget Annotation dictionary.
   * @return A PDFAnnotationWidget instance for the given CosObject or null if a null CosObject
   * object is passed in.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFAnnotationWidget getInstance(CosObject cosObject)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null CosObject gives null instead of an exception.
    if (checkNullCosObject(cosObject) == null)
      return null;
    // An existing wrapper for the same dictionary is returned when the cache has one; otherwise a
    // new wrapper is built.
    final PDFAnnotationWidget widgetAnnot =
            getCachedInstance(cosObject, PDFAnnotationWidget.class);
    return (widgetAnnot != null)
            ? widgetAnnot
            : new PDFAnnotationWidget(cosObject);
  }

  public HighlightingMode getHighlightingMode() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    HighlightingMode mode = null;

    // A missing H entry leaves the mode null rather than defaulting to any constant.
    final ASName value = getDictionaryNameValue(ASName.k_H);
    if (value == null)
      mode = null;
    else
    {
      try
      {
        mode = HighlightingMode.fromString(value.asString(true));
      }
      catch (PDFInvalidParameterException e)
      {
        // A bad letter here came from the file, not from the caller, so the parameter exception is
        // rethrown as an invalid-document error.
        throw new PDFInvalidDocumentException("Invalid highlight mode read from PDF.", e);
      }
    }

    return mode;
  }

  public void removeHighlightingMode() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    removeValue(ASName.k_H);
  }

  public boolean hasAppearanceCharacteristics() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    return dictionaryContains(ASName.k_MK);
  }

  public PDFAppearanceCharacteristics getAppearanceCharacteristics()
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFAppearanceCharacteristics.getInstance(getDictionaryCosObjectValue(ASName.k_MK));
  }

  /**
   * Returns the existing MK dictionary or, when there is none, creates one and stores it under MK
   * so later getAppearanceCharacteristics calls find the same object.
   */
  public PDFAppearanceCharacteristics procureAppearanceCharacteristics()
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFAppearanceCharacteristics procuredValue = null;

    final CosObject cosObj = getDictionaryCosObjectValue(ASName.k_MK);
    procuredValue = PDFAppearanceCharacteristics.getInstance(cosObj);
    if (procuredValue == null)
    {
      procuredValue = PDFAppearanceCharacteristics.newInstance(getPDFDocument());
      setAppearanceCharacteristics(procuredValue);
    }

    return procuredValue;
  }

  public void setAppearanceCharacteristics(PDFAppearanceCharacteristics appearanceCharacteristics)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_MK, appearanceCharacteristics);
  }

  public PDFAdditionalActions getAdditionalActions() throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException
  {
    return PDFAdditionalActions.getInstance(getDictionaryDictionaryValue(ASName.k_AA), null);
  }

  public PDFField getParentField() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    return PDFField.getInstance(getDictionaryCosObjectValue(ASName.k_Parent));
  }

  /**
   * Any subtype other than Widget is never a field; for widgets, PDFFieldUtils decides from the
   * field keys present in this same dictionary.
   */
  public boolean isField() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (this.getSubtype() != ASName.k_Widget)
    {
      return false;
    }

    return PDFFieldUtils.containsPureFieldKeys(this);
  }

  public PDFField getField() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Wraps this annotation's own dictionary as a field, unlike getParentField, which follows the
    // Parent entry.
    return PDFField.getInstance(this.getCosDictionary());
  }

  public void setParentField(PDFField parentField) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_Parent, parentField);
  }

  /**
   * Returns the PaperMetaData for the Widget Annotation
   */
  public PDFPaperMetaData getPMD() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    return PDFPaperMetaData.getInstance(getDictionaryDictionaryValue(ASName.k_PMD));
  }

  /**
   * Sets the PaperMetaData for the Widget Annotation
   */
  public void setPMD(PDFPaperMetaData aPMD) throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    setDictionaryValue(ASName.k_PMD, aPMD);
  }

  /**
   * Returns true if the Widget Annotation has the PMD key
   */
  public boolean hasPMD()
  {
    // Checks the raw dictionary directly, so unlike the other accessors it declares no checked
    // exceptions.
    return getCosDictionary().containsKey(ASName.k_PMD);
  }

  /**
   * Transforms the annotation according as specified by the transformation matrix and rotation.
   * 
   * @param matrix  The transformation matrix
   * @param angleInRadians The angle to rotate.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void transform(ASMatrix matrix, double angleInRadians) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    // Uses the existing MK when present, otherwise a new one; in both cases it is written back
    // under MK below, so after transform the widget always has MK with a rotation.
    PDFAppearanceCharacteristics aChar = null;
    if (hasAppearanceCharacteristics())
      aChar = getAppearanceCharacteristics();
    else
      aChar = PDFAppearanceCharacteristics.newInstance(getPDFDocument());

    int rotation = 0;
    // The cast binds before the modulo, so the sum is truncated to whole degrees and then wrapped:
    // existing 270 plus an angle of π/2 gives 360, then 0. Without an MK rotation the angle is
    // converted on its own, with no modulo.
    if (aChar.hasRotation())
      rotation = (int) Math.toDegrees(Math.toRadians(aChar.getRotation().getValue()) + angleInRadians) % 360;
    else
      rotation = (int) Math.toDegrees(angleInRadians);

    aChar.setRotation(PDFRotation.getInstance(rotation));

    setAppearanceCharacteristics(aChar);

    // The rectangle is transformed with the full matrix, while the appearances also receive the
    // angle.
    transformRect(matrix);

    transformAppearances(matrix, angleInRadians);

    // Rotating by the negative angle and reading a and d gives the scale factors; for a pure scale
    // matrix of 2 and 0.5 with angle 0, a is 2, d is 0.5 and minScale is 0.5.
    ASMatrix annotationTransform = matrix.rotate(-angleInRadians);
    double a = annotationTransform.geta();
    double d = annotationTransform.getd();
    double minScale = Math.min(a, d);
    
    /* Adjust default text appearance if necessary */
    if (minScale != 1.0)
    {
      PDFFieldNode node = null;
      // Only a widget merged with its field has a node here; for any other widget the default
      // appearance is left unchanged.
      if(isField())
        node = this.getField();

      if (node != null)
      {
        PDFVariableText varText = node.getVariableText();
  
        if (varText != null)
        {
          PDFDefaultAppearance defApp = varText.getDefaultAppearance();
  
          if (defApp != null)
          {
            // The rescaled appearance replaces the variable text's DA.
            varText.setDefaultAppearance(scaleDefaultAppearance(defApp, minScale));
          }
        }
      }
    }
  }

  /**
   * Scales a PDFDefaultAppearance by applying a scale to the font size.
   * 
   * @param defaultAppearance The PDFDefaultAppearance to scale.
   * @param scale The value by which the font size should be multiplied.
   * @return The scaled appearance.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  private PDFDefaultAppearance scaleDefaultAppearance(
      final PDFDefaultAppearance defaultAppearance, final double scale)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
  {
    // A null appearance is rejected up front, unlike an appearance without bytes, which skips the
    // rewrite and returns null.
    if (defaultAppearance == null)
      throw new PDFInvalidParameterException("Default Appearance is null");

    PDFDefaultAppearance modDefAppearance = null;
    InputByteStream byteStream = null;

    try
    {
      if (defaultAppearance.asByteArray() != null)
      {
        final PDFDocument doc = getPDFDocument();

        // The DA string is parsed as content and streamed through a filter that passes every
        // operator through unchanged except Tf.
        final ModifiableContent content = ModifiableContent.newInstance(defaultAppearance);

        final ContentWriter contentWriter = ContentWriter.newInstance(doc);

        // Instructions in the rewritten DA are separated by single spaces.
        contentWriter.setInstructionDelimiter(' ');

        try
        {
          byteStream = ContentStreamTransformer.transformContent(content,
              new ContentStreamFilterImpl()
              {
                @Override
                public void Tf(ASName fontName, double size, Instruction originalInstruction)
                        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
                {
                  // A font size of 0 means auto-size in a DA string, so that instruction is kept
                  // as it was.
                  if (size == 0.0)
                  {
                    super.Tf(fontName, size, originalInstruction);
                  }
                  else
                  {
                    // For example, "/F1 12 Tf" with scale 0.5 is rewritten as a new Tf instruction
                    // with size 6.
                    final double scaledSize = size * scale;
                    super.Tf(fontName, scaledSize, InstructionFactory.newTextFont(fontName, scaledSize));
                  }
                }
              }, contentWriter);
        }
        catch (PDFFontException fe)
        {
          // Font errors raised while rewriting are reported as an invalid document.
          throw new PDFInvalidDocumentException(fe);
        }

        // The rewritten byte stream becomes a new default appearance object in the same document.
        modDefAppearance = PDFDefaultAppearance.newInstance(
            doc, IO.inputByteStreamToArray(byteStream));
      }
    }
    catch (final IOException ioe)
    {
      throw new PDFIOException(ioe);
    }
    finally
    {
      // The stream is closed in finally, and a failed close is ignored so it cannot hide the
      // result or an earlier exception.
      if (byteStream != null)
      {
        try
        {
          byteStream.close();
        }
        catch (IOException ignored)
        {
          // Ignored
        }
      }
    }
    return modDefAppearance;
  }

  /**
   * Sets the highlight mode of the Widget Annotation.
   * 
   * @param value The highlight mode string in 1 letter format
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setHighlight(String value) throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // Null clears H; any other string is handed to PDFAnnotationUtils to validate and store.
    if (value == null)
    {
      removeHighlightingMode();
    }
    else
    {
      PDFAnnotationUtils.setHighlightMode(value, this);
    }
  }
}
