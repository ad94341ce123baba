package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamFilterImpl;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

/**
 *
 * This is a content stream filter which makes changes to the code bytes of charcodes
 * for fonts with modified underlying font program
 *
 */
public class CharcodeRewriter extends ContentStreamFilterImpl {

	/**
	 * Keyed by font dictionary. Fonts that have no entry here pass through rewriteString
	 * unchanged.
	 */
	private HashMap<CosDictionary, ContentRewriteInfo> contentRewriteInfos;
	private PDFFont currentFont;
	private Stack<PDFResources> resourcesStack;
	private Stack<PDFFont> fontStack;
	/**
	 * Created in the constructor, so Tf before the first BT has a state to update. Each BT
	 * replaces it with defaults, so Tc, Tw and font size do
	 * not carry from one text object into the next.
	 */
	private TextState textState;
	private HashSet<CosDictionary> singleByteFontDicts;

	/**
	 * Set by Tw and cleared at ET. While it is true, shown text is split at space codes, and the
	 * word spacing is written as TJ displacements.
	 */
	private boolean wordSpacingApplies = false;

	public CharcodeRewriter(HashMap<CosDictionary, ContentRewriteInfo> contentRewriteInfos,
			HashSet<CosDictionary> singleByteFontDicts, Content content)
					throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.contentRewriteInfos = contentRewriteInfos;
		this.singleByteFontDicts = singleByteFontDicts;
		resourcesStack = new Stack<PDFResources>();
		resourcesStack.push(content.getResources());
		fontStack = new Stack<PDFFont>();
		textState = new TextState();
	}

	/**
	 * @see ContentStreamFilterImpl#Tf(ASName, double, Instruction)
	 */
	@Override
	public void Tf(ASName fontName, double size, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Looked up in the resources on top of the stack. An unknown name gives null, and then no
		// remapping or space detection happens.
		currentFont = resourcesStack.peek().getFontMap().get(fontName);
		textState.setFontSize(size);
		super.Tf(fontName, size, rawInst);
	}

	@Override
	public void BT(Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// begin text specifies the initialization of text state parameters
		textState = new TextState();
		super.BT(rawInst);
	}

	@Override
	public void ET(Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// end text object
		wordSpacingApplies = false;
		super.ET(rawInst);
	}

	@Override
	public void Tc(double spacing, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		textState.setCharSpacing(spacing);
		super.Tc(spacing, rawInst);
	}

	@Override
	public void Tw(double spacing, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		textState.setWordSpacing(spacing);
		// Tw itself is never written out, so every later Tj or TJ in this text object has to carry
		// the spacing as displacements.
		wordSpacingApplies = true;
		// leaving out super call; word spacing is written as explicit displacements instead
	}

	@Override
	public void TJ(ASArray strings, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// An empty TJ is dropped entirely instead of being written out.
		if (strings == null || strings.isEmpty()) {
			return;
		}

		OperandStack stack = new OperandStack();
		ASArray newStrings = new ASArray();

		for (ASObject stringObj: strings) {
			//We don't care about ASNumbers in this function.
			if (stringObj instanceof ASNumber) {
				newStrings.add(stringObj);
				continue;
			}

			// Elements that are neither numbers nor strings are left out of the rebuilt array.
			if (!(stringObj instanceof ASString)) {
				continue;
			}

			List<Integer> spaceOffsets = null;

			if (wordSpacingApplies) {
				// space characters might not be word separators, but that's irrelevant here;
				// for the purposes of word spacing as in Tw, though, we'll consider all
				// space characters as applicable word separators.
				spaceOffsets = findSpaceOffsets((ASString)stringObj);
				if (!spaceOffsets.isEmpty()) {
					// we have one or more "word" separators to insert between "words"
					ASNumber baseNumber = new ASNumber(0);
					
					// A number just before this string is removed. It is folded into the first
					// inserted displacement when the string starts with a space, and otherwise
					// written back before the first run. This keeps two adjacent numbers from appearing. For
					// example, a preceding -50 with a spacing of -200 gives a first displacement
					// of -250.
					if(!newStrings.isEmpty()) {
						ASObject obj = newStrings.get(newStrings.size()-1);
						if(obj instanceof ASNumber) {
							baseNumber = (ASNumber) newStrings.remove(newStrings.size()-1);
						}
						
					}

					// The word spacing in unscaled text space
					double wordSpacing = textState.getWordSpacing();
					// The Horizontal Scaling for the current text spans
					double scale = textState.getHorizScaling() / 100.0;
					double fontSize = textState.getFontSize();

					// The word spacing expressed as a TJ displacement in thousandths of text space units
					ASNumber wordSpacingNumber = new ASNumber(-1.0 * (1000.0 * wordSpacing * scale) / fontSize);
					// the first word gets the baseNumber subtracted. Therefore adding the baseNumber
					ASNumber insertedFirstNumber = new ASNumber(wordSpacingNumber.doubleValue() + baseNumber.doubleValue());

					int cur = 0;
					int last = 0;
					int cnt = 0;

					for (Integer offsetObj: spaceOffsets) {
						cur = offsetObj.intValue();

						// A space at offset 0 does not start a run, so no empty leading substring
						// is emitted.
						if (cur == 0) {
							continue;
						}

						// Runs go from the previous space offset up to the next one, so every run
						// after the first starts with its space. For "a b c" with offsets [1,3]
						// the result is "a", first displacement, " b", spacing, then the tail "
						// c".
						ASString sub = ((ASString)stringObj).substring(last,cur); // don't copy this space onto the new string
						ASString newSub = rewriteString(sub);

						if (spaceOffsets.contains(last)) { // treat this space like a word separator and insert a displacement
							cnt++;
							if (cnt == 1) {
								newStrings.add(insertedFirstNumber);
							} else {
								newStrings.add(wordSpacingNumber);
							}
						} else if (baseNumber.doubleValue() != 0.0) {
							newStrings.add(baseNumber);
							insertedFirstNumber = wordSpacingNumber;
						}
						if (newSub == null) {
							newStrings.add(sub);
						} else {
							newStrings.add(newSub);
						}
						last = cur;
					}

					// The tail always begins at the last space offset. It therefore always gets a
					// displacement: the first one if no separator has been emitted yet.
					ASString sub = ((ASString)stringObj).substring(cur); // get the last run
					ASString newSub = rewriteString(sub);

					if (cnt > 0) {
						newStrings.add(wordSpacingNumber);
					} else {
						newStrings.add(insertedFirstNumber);
					}
					if (newSub == null) {
						newStrings.add(sub);
					} else {
						newStrings.add(newSub);
					}
				}
			}

			// Reached when Tw is inactive or the string has no spaces. Only the charcodes are
			// remapped, and a null result keeps the original element.
			if (!wordSpacingApplies || spaceOffsets == null || spaceOffsets.isEmpty()) {
				ASString newString = rewriteString((ASString)stringObj);
				if (newString == null) {
					newStrings.add(stringObj);
				} else {
					newStrings.add(newString);
				}
			}
		}
		
		// The rebuilt array goes on a fresh operand stack, so the written instruction reflects
		// newStrings and not rawInst.
		stack.pushArray(newStrings);
		super.TJ(newStrings, new Instruction(stack, ASName.k_TJ));
	}

	@Override
	public void Tj(ASString string, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// An empty Tj is dropped, not written.
		if (string == null || string.getBytes() == null || string.getBytes().length == 0) {
			return;
		}

		List<Integer> spaceOffsets = null;

		if (wordSpacingApplies) {
			spaceOffsets = findSpaceOffsets(string);

			// With spaces present, the Tj is written as a TJ so that displacements can be placed
			// between runs. No earlier number exists to merge, so every separator gets the same
			// value.
			if (!spaceOffsets.isEmpty()) {
				// we have one or more "word" separators to insert between "words"

				// The word spacing in unscaled text space
				double wordSpacing = textState.getWordSpacing();
				// The Horizontal Scaling for the current text spans
				double scale = textState.getHorizScaling() / 100.0;
				double fontSize = textState.getFontSize();

				// The word spacing expressed as a TJ displacement in thousandths of text space units
				ASNumber wordSpacingNumber = new ASNumber(-1.0 * (1000.0 * wordSpacing * scale) / fontSize);

				int cur = 0;
				int last = 0;

				ASArray newStrings = new ASArray();
				OperandStack stack = new OperandStack();

				for (Integer offsetObj: spaceOffsets) {
					cur = offsetObj.intValue();

					if (cur == 0) {
						continue;
					}

					ASString sub = string.substring(last,cur); // don't copy this space onto the new string
					ASString newSub = rewriteString(sub);

					if (spaceOffsets.contains(last)) { // treat this space like a word separator and insert a displacement

						newStrings.add(wordSpacingNumber);
					}
					if (newSub == null) {
						newStrings.add(sub);
					} else {
						newStrings.add(newSub);
					}
					last = cur;
				}

				ASString sub = string.substring(cur); // get the last run
				ASString newSub = rewriteString(sub);


				newStrings.add(wordSpacingNumber);

				if (newSub == null) {
					newStrings.add(sub);
				} else {
					newStrings.add(newSub);
				}

				stack.pushArray(newStrings);
				super.TJ(newStrings, new Instruction(stack, ASName.k_TJ));
			}
		}

		// Without spaces or active word spacing, the original Tj is kept. A new instruction is
		// built only when the bytes changed.
		if (!wordSpacingApplies || spaceOffsets == null || spaceOffsets.isEmpty()) {
			ASString newString = rewriteString(string);
			if (newString != null) {
				super.Tj(newString, InstructionFactory.newShowText(newString));
			} else {
				super.Tj(string, rawInst);
			}
		}
	}

	@Override
	public void SingleQuote(ASString string, Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (string == null || string.getBytes() == null || string.getBytes().length == 0) {
			return;
		}

		// The move to the next line goes out as T*, and the string is routed through Tj so that
		// remapping and word spacing apply in the same way.
		TStar(InstructionFactory.newTextNextLine());
		Tj(string, InstructionFactory.newShowText(string));
	}

	@Override
	public void DoubleQuote(double aw, double ac, ASString string,
							Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (string == null || string.getBytes() == null || string.getBytes().length == 0) {
			return;
		}

		// aw goes through Tw, which turns on the displacement handling for this string. ac goes
		// through Tc and is written as a Tc operator.
		Tw(aw, InstructionFactory.newWordSpacing(aw));
		Tc(ac, InstructionFactory.newCharactorSpacing(ac));
		TStar(InstructionFactory.newTextNextLine());
		Tj(string, InstructionFactory.newShowText(string));
	}


	@Override
	public void q(Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Saved per q so that a Tf inside q/Q is undone at the matching Q.
		fontStack.push(currentFont);
		super.q(rawInst);
	}

	@Override
	public void Q(Instruction rawInst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		currentFont = fontStack.pop();
		super.Q(rawInst);
	}

	/**
	 * Returns null when there is no current font or the font has no rewrite info; callers then
	 * keep the original. Multi-byte fonts are split by getCharCodes, using the first alternative;
	 * single-byte fonts treat each byte as a code. Mapped codes become two bytes, so three mapped
	 * one-byte codes grow to six bytes.
	 */
	private ASString rewriteString(ASString originalASString) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(currentFont != null && originalASString != null && contentRewriteInfos.containsKey(currentFont.getCosDictionary())) {
			ArrayList<Byte> newBytes = new ArrayList<Byte>();
			if(!singleByteFontDicts.contains(currentFont.getCosDictionary())) {
				for(List<byte[]> charCodeList : (List<List<byte[]>>) currentFont.getCharCodes(originalASString.getBytes(), false)) {
					byte[] bytes = charCodeList.get(0);
					byte[] remappedByte = contentRewriteInfos.get(currentFont.getCosDictionary()).remapCharCodeBytes(bytes);
					if(remappedByte != null) {
						newBytes.addAll(Arrays.asList(boxBytes(remappedByte)));
					} else {
						newBytes.addAll(Arrays.asList(boxBytes(bytes)));
					} 
				}
			} else {
				byte[] bytes = originalASString.getBytes();
				for(int i=0;i<bytes.length;i++) {
					byte[] charCodeBytes = new byte[] {bytes[i]};
					byte[] remappedByte = contentRewriteInfos.get(currentFont.getCosDictionary()).remapCharCodeBytes(charCodeBytes);
					if(remappedByte != null) {
						newBytes.addAll(Arrays.asList(boxBytes(remappedByte)));
					} else {
						newBytes.addAll(Arrays.asList(boxBytes(charCodeBytes)));
					} 
				}
			}
			return new ASString(unboxBytes(newBytes.toArray(new Byte[] {})));
		}
		return null;
	}

	/**
	 * Offsets are byte positions for both multi-byte and single-byte fonts. Only the
	 * one-byte code 0x20 counts as a space. The list is empty when there is no current font.
	 */
	private List<Integer> findSpaceOffsets(ASString string)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		List<Integer> spaceOffsets = new ArrayList<Integer>(); 

		if (currentFont != null && string != null) {
			int offset = 0;

			if(!singleByteFontDicts.contains(currentFont.getCosDictionary())) {
				for(List<byte[]> charCodeList : (List<List<byte[]>>) currentFont.getCharCodes(string.getBytes(), false)) {
					byte[] bytes = charCodeList.get(0);
					if(bytes.length < 2) {
						if (bytes[0] == 0x20) {
							spaceOffsets.add(Integer.valueOf(offset));
						}
					}
					
					offset += bytes.length;
				}

			} else {
				byte[] bytes = string.getBytes();
				for(int i=0;i<bytes.length;i++) {
					byte[] charCodeBytes = new byte[] {bytes[i]};
					if(charCodeBytes.length < 2) {
						if (charCodeBytes[0] == 0x20) {
							spaceOffsets.add(Integer.valueOf(i));
						}
					}
				}
			}
		}
		return spaceOffsets;
	}

	private static Byte[] boxBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		int count = bytes.length;
		Byte[] result = new Byte[count];
		for (int i=0; i<count; i++) {
			result[i] = bytes[i];
		}
		return result;
	}

	private static byte[] unboxBytes(Byte[] boxedBytes) {
		if (boxedBytes == null) {
			return null;
		}
		int count = boxedBytes.length;
		byte[] result = new byte[count];
		for (int i=0; i<count; i++) {
			result[i] = boxedBytes[i];
		}
		return result;
	}
}
