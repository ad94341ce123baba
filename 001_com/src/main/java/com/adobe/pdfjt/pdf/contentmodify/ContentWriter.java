/*
 * Accumulates content-stream instructions for a ModifiableContent and, on close(), installs a new
 * contents array on it. The write methods serialize each instruction, followed by
 * instructionDelimiter, into contentStream; the prepend methods grow a separate prependStream at
 * its front. Methods taking a resource first register it through contentModify.addResource and
 * emit the name that call returns, and write(Content) re-encodes another content's instructions
 * the same way. close() orders the array as prepended stream, surviving original streams, then
 * appended stream, so every write and prepend must happen before close().
 */
package com.adobe.pdfjt.pdf.contentmodify;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;

import java.io.IOException;
import java.util.Iterator;

//--------------------------------------------------------------------------------
//ContentWriter
//--------------------------------------------------------------------------------
public class ContentWriter
{
//-- construction
private ContentWriter (final PDFDocument doc, final OutputByteStream os)
 throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
{
  // This form builds its own ModifiableContent for the document and writes into the caller's
  // stream instead of one from the stream manager.
  this.contentModify = ModifiableContent.newInstance (doc);
  this.contentStream = os;
  this.prependStream = null;
  // 0x0D is a carriage-return byte, written after every instruction unless setInstructionDelimiter
  // changes it.
  this.instructionDelimiter = 0x0D;
}

//-- construction
protected ContentWriter (final ModifiableContent contentModify)
 throws PDFIOException
{
  try
  {
    this.contentModify = contentModify;
    // A growable output stream from the document's stream manager; an IOException while obtaining
    // it is rethrown as PDFIOException.
    this.contentStream = (this.contentModify.getPDFDocument().getStreamManager()).getOutputByteStreamClearDocument
                         (ByteWriterFactory.Fixed.GROWABLE, -1L);
    this.prependStream = null;
    this.instructionDelimiter = 0x0D;
  }
  catch (IOException ix)
  { throw new PDFIOException (ix); }
}

//-- static creation
public static ContentWriter newInstance (final ModifiableContent contentModify)
 throws PDFIOException
{ return new ContentWriter (contentModify); }

/**
 * Creates a fresh ModifiableContent over the document and delegates to the constructor that
 * allocates a stream from the stream manager.
 */
public static ContentWriter newInstance (final PDFDocument doc)
 throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
{
  final ModifiableContent contentModify = ModifiableContent.newInstance (doc);
  return new ContentWriter (contentModify);
}

public static ContentWriter newInstance (final PDFDocument doc,
                                         final OutputByteStream os)
 throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
{ return new ContentWriter (doc, os); }

//-- writing
public Content close ()
  throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
{
  try
  {
    // Builds the replacement contents and installs it; the object returned is the same
    // ModifiableContent, now holding the new array.
    final PDFContents contents = buildContents ();
    this.contentModify.setContents (contents);
  }
  catch (IOException ix)
  { throw new PDFIOException (ix); }

  return contentModify;
}

/**
 * Converts the pending output streams to input streams and assembles a new contents array. The
 * prepended stream comes first, then each non-empty original stream in its existing order, then
 * the appended stream. For example, one prepend, a two-stream original whose second stream decodes
 * to nothing, and some writes give three entries.
 */
private PDFContents buildContents ()
 throws  PDFIOException, PDFSecurityException, PDFInvalidDocumentException, IOException
{
  InputByteStream prpndBis = null;
  InputByteStream cntntBis = null;
  if (this.prependStream != null)
  {
    // The finally converts contentStream even if converting the prepend stream throws. It then
    // clears the field so the check below does not convert the stream a second time.
    try
    { prpndBis = this.prependStream.closeAndConvert (); }
    finally
    {
      cntntBis = this.contentStream.closeAndConvert ();
      this.contentStream = null;
    }
  }

  // Only reached with a non-null stream when nothing was prepended.
  if (this.contentStream != null)
    cntntBis = this.contentStream.closeAndConvert();

  // build a new PDFContents for outputting content operations.
  final PDFContents newContents =
    PDFContents.newInstanceArray (contentModify.getPDFDocument ());
  final CosArray newCosArray = newContents.getCosArray ();

  // if the content was prepended to, create an additional new stream
  // to contain the pre-pended operations.
  if (prpndBis != null)
  {
    // Added first, so the prepended operations run before all existing content.
    final CosStream prependStream =
      (contentModify.getPDFDocument ().getCosDocument ()).createCosStream
       (prpndBis);
    final CosObject prependStreamCO = prependStream;
    newCosArray.add (prependStreamCO);

  // Streams longer than 15 bytes get a FlateDecode output filter, and shorter ones stay
  // unfiltered. A prepend stream always holds at least one delimiter byte, so it is never dropped
  // as empty.
  if (prpndBis.length () > 15L) {
    PDFStream.getInstance(prependStream).setOutputFilter(ASName.k_FlateDecode);
  }
}

  // Must keep, explicitly, any original contents that were not
  // explicitly overwritten.
  final PDFContents originalContents = contentModify.getContents ();
  final CosObject   originalContentsCO = originalContents.getCosObject ();
  // From an array, only stream entries that decode to at least one byte are carried over; any
  // other kind of entry is dropped.
  if (originalContentsCO instanceof CosArray)
  {
    for (final Iterator i = (originalContents.getCosArray()).iterator();  i.hasNext (); )
    {
      CosObject childCO = (CosObject) i.next ();
      if (childCO instanceof CosStream)
      {
        // copy only if not empty stream
        if (isEmptyStream ((CosStream)childCO) == false)
        {
          newCosArray.add (childCO);
        }
      }
    }
  }
  else if (originalContentsCO instanceof CosStream)
  {
    // copy only if not empty stream
    if (isEmptyStream ((CosStream)originalContentsCO) == false)
    {
      // A single original stream becomes one entry of the new array when it is non-empty.
      newCosArray.add (originalContents.getCosObject ());
    }
  }

  // now append the content operations to the new array
  if ((cntntBis != null) && (cntntBis.length() > 0L))
  {
    // Appended operations go last, and only if at least one byte was written; a writer that was
    // never written to adds no stream.
    final CosStream appendStream =
      (contentModify.getPDFDocument ().getCosDocument ()).createCosStream
       (cntntBis);
    final CosObject appendStreamCO = appendStream;
    newCosArray.add (appendStreamCO);

    // Same 15-byte compression threshold as the prepend stream.
    if (cntntBis.length () > 15L)
    {
      PDFStream.getInstance (appendStream).setOutputFilter
      (ASName.k_FlateDecode);
    }
  }

  return newContents;
}

/**
 * Returns true when the decoded stream is null or has length zero. The decoded stream is closed in
 * the finally, even when length() throws.
 */
private boolean isEmptyStream (CosStream stm)
 throws PDFCosParseException, PDFIOException,
        PDFSecurityException, IOException
{
  InputByteStream bis = null;
  boolean ret = true;
  try
  {
    bis = stm.getStreamDecoded ();
    if ((bis != null) && (bis.length() != 0L))
    {
      ret = false;
    }
  }
  finally
  {
    if (bis != null) {bis.close ();}
    bis = null;
  }
  return ret;
}

/**
 * Affects only instructions written after the call; bytes already in either stream keep the
 * delimiter they were written with.
 */
public void setInstructionDelimiter (final int delim)
{  this.instructionDelimiter = delim; }

/**
 * Serializes the instruction and then the delimiter into the appended stream; an IOException is
 * wrapped as PDFIOException.
 */
public void write (final Instruction inst)
  throws PDFIOException
{
  try
  {
    inst.write (contentStream);
    contentStream.write (instructionDelimiter);
  }
  catch (IOException ix)
  { throw new PDFIOException (ix); }
}

/**
 * Places the instruction ahead of everything prepended so far: it is written to a new stream and
 * the old prepend bytes are copied after it. For example, prepend(A) then prepend(B) leaves B,
 * delimiter, A, delimiter, so the latest prepend runs first.
 */
public void prepend (final Instruction inst)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  InputByteStream pisOld = null;
  try
  {
    OutputByteStream osNew =
      (contentModify.getPDFDocument ().getStreamManager ()).getOutputByteStreamClearDocument
      (ByteWriterFactory.Fixed.GROWABLE, -1L);
    inst.write (osNew);
    osNew.write (this.instructionDelimiter);

    if (this.prependStream != null)
    {
      // The old output stream is turned into input here, and its bytes then follow the new
      // instruction in osNew.
      pisOld = this.prependStream.closeAndConvert ();
      this.prependStream = null;
      IO.copy (pisOld, osNew);
    }
    this.prependStream = osNew;
    osNew = null;
  }
  catch (IOException ix)
  { throw new PDFIOException (ix); }
  finally
  {
    // The converted old stream is closed whether or not the copy succeeded.
    try
    {
      if (pisOld != null) {pisOld.close ();}
      pisOld = null;
    }
    catch (IOException ix)
    { throw new PDFIOException (ix); }
  }
}

/**
 * Registers the graphics state as a resource and prepends an instruction invoking it by the
 * returned name, which is also given back to the caller.
 */
public ASName prepend (final PDFExtGState extGstate)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource (extGstate);
  prepend (InstructionFactory.newInvokeNamedExtGState (name));
  return name;
}

/**
 * Same as the graphics-state form, but registers and invokes an XObject.
 */
public ASName prepend (final PDFXObject xobject)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource(xobject);
  prepend (InstructionFactory.newInvokeNamedXObject(name));
  return name;
}

/**
 * Wraps the content's stream and resources in a new form XObject bounded by bbox, created in this
 * writer's document, then writes an invocation of that form. The content's operators are not
 * re-encoded here, unlike in write(Content).
 */
public void write (final Content content, final PDFRectangle bbox)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final PDFDocument pdfDoc =
    (this.contentModify.getContents ()).getPDFDocument ();

  final PDFXObjectForm pdfxof = PDFXObjectForm.newInstance
    (pdfDoc, bbox, content.getResources (), content.getContentStream ());

  write (pdfxof);
}

/**
 * Copies another content's instructions into the appended stream, renaming each resolvable
 * resource reference to the name returned when that resource is added here. A null content, or one
 * without contents, writes nothing.
 */
public void write (final Content content)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  if (content == null) {return;}

  final PDFContents contents = content.getContents ();
  if ((contents == null) || (contents.hasContents () == false)) {return;}

  // the strategy here is to go through the input content's instructions and
  // rebuild them for output.

  final Content newContent;
  final PDFResources cloneRes;
  final PDFResources contentResources = content.getResources();

  // Without a resource dictionary there is nothing to rename, so the content's stream bytes are
  // copied as they are.
  if (contentResources == null)
  {
    write (content.getContentStream());
    return;
  }

  // Resources from a different document are deep-cloned into this one with CosCloneMgr.
  // checkSubsetTagsInClonedResources is run on the clone, and the instructions are then read
  // against the cloned resources.
  if (contentResources.getPDFDocument() !=
          this.contentModify.getContents().getPDFDocument())
  {
    final CosCloneMgr cosClone  =
      new CosCloneMgr ( (this.contentModify.getContents ()).getPDFDocument
                        ().getCosDocument () );
    final CosObject clone = cosClone.clone (contentResources.getCosObject());
    cloneRes = PDFResources.getInstance (clone);

    PDFFontTagRegistry.checkSubsetTagsInClonedResources(cloneRes);

    newContent = Content.newInstance
                 (content.getContents (), cloneRes);
  }
  else
  {
    // In the same document the resources are used directly.
    newContent = content;
    cloneRes = contentResources;
  }

  ContentReader cReader = null;
  final PDFResources resources = newContent.getResources();
  Instruction inst = null;
  // These record whether the most recent CS (stroke) or cs (fill), in stream order, selected a
  // Pattern space. SCN and scn use them to decide whether their trailing name refers to a pattern.
  boolean strkPattnSeen = false;
  boolean fillPattnSeen = false;

  try
  {
    cReader = ContentReader.newInstance (newContent);

    while (cReader.hasNext ())
    {
      try
      {
        inst = cReader.next();

        final ASName op = inst.getOperator ();
        // The iterator yields operands in the order they appear before the operator.
        final Iterator i = (inst.getOperands ()).iterator();

        // some operators need special handling.
        if (op == ASName.k_Tf)
        {
          // have to instantiate the font to re-add to the new form.
          final ASName fontResRef = (ASName) i.next();
          final ASNumber size = (ASNumber)i.next();
          // The font is looked up by its old name and re-added, and the new Tf uses the name
          // addResource returns with the size unchanged. An unknown font name aborts the copy with
          // PDFInvalidContentException.
          final PDFFont pdff = resources.getFont(fontResRef);
          if (pdff == null) {throw new PDFInvalidContentException
            ("Tf instruction refers to unknown font.");}
          final ASName fontRef = this.contentModify.addResource (pdff);
          write (InstructionFactory.newTextFont (fontRef, size));
        }
        else if (op == ASName.k_sh)
        {
          // have to instantiate the shading to re-add to the new form.
          final ASName shResRef = (ASName) i.next();
          final PDFShading pdfsh = resources.getShading (shResRef);
          if (pdfsh == null) {throw new PDFInvalidContentException
            ("sh instruction refers to unknown shading.");}
          // write(PDFShading) registers the shading and emits the sh instruction itself.
          write (pdfsh);
        }
        else if (op == ASName.k_Do)
        {
          // have to instantiate the xobject to re-add to the new form.
          final ASName xobjRef = (ASName) i.next();
          final PDFXObject xobj = resources.getXObject(xobjRef);
          if (xobj == null) {throw new PDFInvalidContentException
            ("Do instruction refers to unknown XObject.");}
          // write(PDFXObject) registers the XObject and emits the Do instruction under its new
          // name.
          write (xobj);
        }
        else if ((op == ASName.k_BDC) || (op == ASName.k_DP))
        {
          // have to reference the prop list/spot color to re-add to the new form.
          final Object opNxt = i.next();
          final ASName tagRef = (ASName) opNxt;
          final Object opMCPropRef = i.next();
          // Only a named property list is renamed; any other second operand leaves the instruction
          // written as read.
          if (opMCPropRef instanceof ASName)
          {
            final PDFMCProperty opMCProp = resources.getMCProperty
              ((ASName) opMCPropRef);
            final ASName opName = this.contentModify.addResource(opMCProp);
            if (op == ASName.k_BDC)
            {
              write (InstructionFactory.newBeginMarkedContent(tagRef, opName));
            }
            else
            {
              write (InstructionFactory.newMarkedPoint (tagRef, opName));
            }
          }
          else
          { write (inst); }
        }
        else if (op == ASName.k_CS)
        {
          // have to instantiate the color space to re-add to the new form.
          final ASName csResRef = (ASName) i.next();
          final ASName csName;

          // Device spaces and Pattern are not resource references, so the instruction is written
          // as read and the name itself serves as the family.
          if ((csResRef == ASName.k_DeviceGray) ||
              (csResRef == ASName.k_DeviceRGB) ||
              (csResRef == ASName.k_DeviceCMYK) ||
              (csResRef == ASName.k_Pattern))
          {
            csName = csResRef;
            write (inst);
          }
          else
          {
            final PDFColorSpace pdfcs = resources.getColorSpace (csResRef);
            if (pdfcs == null) {throw new PDFInvalidContentException
              ("CS instruction refers to unknown color space.");}
            ASName colorSpace = this.contentModify.addResource (pdfcs);
            write (InstructionFactory.newStrokeColorSpace (colorSpace));
            // The family is the first element of the color space array. For example, a space
            // defined as [/Pattern /DeviceRGB] sets the stroke flag, even though the instruction
            // names a resource.
            csName = (pdfcs.getCosArray ()).getName (0);
          }

          strkPattnSeen = (csName == ASName.k_Pattern);
        }
        else if (op == ASName.k_cs)
        {
          // have to instantiate the color space to re-add to the new form.
          final ASName csResRef = (ASName) i.next();
          final ASName csName;
          if ((csResRef == ASName.k_DeviceGray) ||
              (csResRef == ASName.k_DeviceRGB) ||
              (csResRef == ASName.k_DeviceCMYK) ||
              (csResRef == ASName.k_Pattern))
          {
            csName = csResRef;
            write (inst);
          }
          else
          {
            final PDFColorSpace pdfcs = resources.getColorSpace (csResRef);
            if (pdfcs == null) {throw new PDFInvalidContentException
              ("cs instruction refers to unknown color space.");}

            final ASName colorSpace = this.contentModify.addResource (pdfcs);
            write (InstructionFactory.newFillColorSpace (colorSpace));
            csName = (pdfcs.getCosArray ()).getName (0);
          }

          // Same rule for fill: "/P0 cs", with P0 resolving to a Pattern-family array, sets
          // fillPattnSeen, so a later "/Pat1 scn" is resolved as a pattern. Any non-Pattern cs
          // clears the flag again.
          fillPattnSeen = (csName == ASName.k_Pattern);
        }
        else if ((op == ASName.k_SCN) || (op == ASName.k_scn))
        {
          // Every operand is pushed in order, which leaves the last one, held in opd, on top of
          // the stack.
          final OperandStack opdStk = new OperandStack ();

          Object opd = null;
          while (i.hasNext ())
          {
            opd = i.next ();
            opdStk.push (opd);
          }

          // Only a trailing name refers to a resource. Pure component values, or no operands at
          // all (opd stays null), are written unchanged.
          if (opd instanceof ASName)
          {
            final ASName colorSpace;

            if (((op == ASName.k_SCN) && (strkPattnSeen == true)) ||
                ((op == ASName.k_scn) && (fillPattnSeen == true)))
            {
              final PDFPattern pdfPat = resources.getPattern ((ASName) opd);
              if (pdfPat == null) {throw new PDFInvalidContentException
                ("SCN/scn instruction refers to unknown pattern.");}
              colorSpace = this.contentModify.addResource (pdfPat);
            }
            else
            {
              final PDFColorSpace pdfcs = resources.getColorSpace ((ASName) opd);
              if (pdfcs == null) {throw new PDFInvalidContentException
                ("SCN/scn instruction refers to unknown color space.");}
              colorSpace = this.contentModify.addResource (pdfcs);
            }

            // Replaces the top operand, the old name, with the name returned by addResource, and
            // keeps the components below it. For example, "0.5 /P1 scn" becomes 0.5 followed by
            // the returned name.
            opdStk.popName();
            opdStk.pushName (colorSpace);

            final Instruction patternInst = new Instruction (opdStk, op);
            write (patternInst);
          }
          else
          { write (inst); }
        }
        else if (op == ASName.k_gs)
        {
          // have to instantiate the ext graphics state to re-add to the new form.
          final ASName extGStateRef = (ASName) i.next();
          final PDFExtGState egState = resources.getExtGState
                  (extGStateRef);
          if (egState == null) {throw new PDFInvalidContentException
            ("gs instruction refers to unknown graphic state.");}
          // write(PDFExtGState) registers the state and emits the gs instruction under its new
          // name.
          write (egState);
        }
        else if (op == ASName.k_ID)
        {
          // Rebuilds the inline-image operands. Stream operands are pushed unchanged, and every
          // other operand is consumed as a key/value pair, so a non-stream operand in key position
          // must be an ASName.
          final OperandStack opdStk = new OperandStack ();

          Object opd = null;
          while (i.hasNext ())
          {
            opd = i.next ();
            if (opd instanceof InputByteStream)
            {
              opdStk.push (opd);
              continue;
            }

            final ASName key = (ASName) opd;
            final Object val;

            val = i.next ();
            if (((key == ASName.k_CS) ||
                 (key == ASName.k_ColorSpace)) &&
                (val instanceof ASName))
            {
              // These device names and their inline abbreviations pass through unchanged; any
              // other name is looked up as a color space and replaced by the name addResource
              // returns.
              if ((val == ASName.k_G) ||
                  (val == ASName.k_DeviceGray) ||
                  (val == ASName.k_RGB) ||
                  (val == ASName.k_DeviceRGB) ||
                  (val == ASName.k_CMYK) ||
                  (val == ASName.k_DeviceCMYK))
              {
                opd = val;
              }
              else
              {
                final PDFColorSpace pdfcs = resources.getColorSpace ((ASName) val);
                if (pdfcs == null) {
                  throw new PDFInvalidContentException
                    ("ID instruction refers to unknown color space.");
                }
                opd = this.contentModify.addResource (pdfcs);
              }
            }
            else
            { opd = val; }

            // The key and its possibly renamed value go back in their original order.
            opdStk.push (key);
            opdStk.push (opd);
          }

          final Instruction patternInst = new Instruction (opdStk, op);
          write (patternInst);
        }
        else
        { write (inst); }
      }
      finally
      {
        // Each instruction is closed after handling, even if handling threw. A PDFIOException from
        // closing is discarded, so the handling outcome is what propagates.
        try
        { if (inst != null) {inst.close();} }
        catch (PDFIOException ignore) {}
      }
    }
  }
  finally
  {
    // The reader is closed however the loop ends; an IOException from closing is wrapped as
    // PDFIOException.
    try
    { if (cReader != null) {cReader.close();} }
    catch (IOException e) {throw new PDFIOException (e);}
  }
}

/**
 * Registers the XObject with contentModify and writes an invocation of it under the returned name,
 * which is also handed back to the caller.
 */
public ASName write (final PDFXObject xobject)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource (xobject);
  write (InstructionFactory.newInvokeNamedXObject (name));
  return name;
}

/**
 * When fill is true the fill color space instruction is emitted, otherwise the stroke one; both
 * use the color space's new resource name.
 */
public ASName write (final PDFColorSpace colorSpace, final boolean fill)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource (colorSpace);

  if (fill)
  { write (InstructionFactory.newFillColorSpace (name)); }
  else
  { write (InstructionFactory.newStrokeColorSpace (name)); }

  return name;
}

/**
 * The pattern is registered, and the fill or stroke instruction built by InstructionFactory
 * carries the components ds together with the pattern's resource name.
 */
public ASName write (final PDFPattern pattern, final boolean fill, final double[] ds)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource (pattern);

  if (fill)
  { write (InstructionFactory.newFillColorSpace (ds, name)); }
  else
  { write (InstructionFactory.newStrokeColorSpace (ds, name)); }

  return name;
}

public ASName write (final PDFExtGState extGSTate)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource(extGSTate);
  write(InstructionFactory.newInvokeNamedExtGState(name));
  return name;
}

/**
 * Registers the font and writes a Tf with its resource name and ptSize.
 */
public ASName write (final PDFFont font, final double ptSize)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource(font);
  this.write(InstructionFactory.newTextFont (name, ptSize));
  return name;
}

public ASName write (final PDFShading shading)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
{
  final ASName name = contentModify.addResource(shading);
  write(InstructionFactory.newShading (name));
  return name;
}

/**
 * Emits three instructions, each followed by the delimiter: the begin marker, the dictionary the
 * image builds against contentModify together with its encoded data, and the end marker.
 */
public void write (final InlineImage inlineImage)
  throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
{
  write(InstructionFactory.newInlineImageBegin ());
  write(InstructionFactory.newInlineImageDict (inlineImage.createImageDict (contentModify),
                                               inlineImage.getEncodedImageData (contentModify)));
  write(InstructionFactory.newInlineImageEnd ());
}

/**
 * Copies raw bytes into the appended stream without adding a delimiter, so whatever is written
 * next follows them directly.
 */
public void write (final InputByteStream bs)
  throws PDFIOException
{
  try
  { IO.copy (bs, this.contentStream); }
  catch (IOException iox)
  { throw new PDFIOException (iox); }
}

//-- members
protected  OutputByteStream  contentStream;
/**
 * Null until the first prepend; buildContents adds a leading stream only when this is set.
 */
private    OutputByteStream  prependStream;
/**
 * The content being edited: it receives every added resource and, on close, the new contents
 * array.
 */
private    ModifiableContent contentModify;
/**
 * Package-private; written after each instruction into whichever stream receives it.
 */
int                          instructionDelimiter;
}
