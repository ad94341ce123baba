/*
 * Holds one content-stream instruction, its operator name and the operands that precede it, and
 * can write itself back out in content-stream syntax. Package-private push methods build the
 * operand stack in order, while readers see it through getOperands() or a read-only view. Static
 * operator sets group operators by the PDF version that getVersion() reports for them. An inline
 * image is kept as an ID instruction whose operands may include an InputByteStream with the image
 * data; write() copies that stream after the operator, and close() closes it.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.processor.ReadonlyOperandStack;
import com.adobe.pdfjt.pdf.document.PDFVersion;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class Instruction {
// WARNING: untyped operands stack is here!
   private OperandStack operands;
   private ASName operator;

   /**
    * These sets are filled in the static block below, and getVersion() checks them from 1.0
    * upward.
    */
   public static final HashSet<ASName> operators_v10 = new HashSet<ASName>(58);
   public static final HashSet<ASName> operators_v11 = new HashSet<ASName>(7);
   public static final HashSet<ASName> operators_v12 = new HashSet<ASName>(7);
   public static final HashSet<ASName> operators_v13 = new HashSet<ASName>(1);  // for the Shading operator
   /**
    * Operators whose string operands go through writeString() when written: TJ, Tj, the single
    * quote and the double quote.
    */
   private static final HashSet<ASName> textShowOperators = new HashSet<ASName>(14);

   static {
      textShowOperators.add(ASName.k_TJ);
      textShowOperators.add(ASName.k_Tj);
      textShowOperators.add(ASName.k_SingleQuote);
      textShowOperators.add(ASName.k_DoubleQuote);

      operators_v10.add(ASName.k_W);
      operators_v10.add(ASName.k_G);
      operators_v10.add(ASName.k_F);
      operators_v10.add(ASName.k_f);
      operators_v10.add(ASName.k_n);
      operators_v10.add(ASName.k_ID);
      operators_v10.add(ASName.k_K);
      operators_v10.add(ASName.k_B);
      operators_v10.add(ASName.k_M);
      operators_v10.add(ASName.k_S);
      operators_v10.add(ASName.k_J);
      operators_v10.add(ASName.k_Q);
      operators_v10.add(ASName.k_b);
      operators_v10.add(ASName.k_c);
      operators_v10.add(ASName.k_d);
      operators_v10.add(ASName.k_g);
      operators_v10.add(ASName.k_h);
      operators_v10.add(ASName.k_i);
      operators_v10.add(ASName.k_j);
      operators_v10.add(ASName.k_k);
      operators_v10.add(ASName.k_l);
      operators_v10.add(ASName.k_m);
      operators_v10.add(ASName.k_q);
      operators_v10.add(ASName.k_s);
      operators_v10.add(ASName.k_v);
      operators_v10.add(ASName.k_w);
      operators_v10.add(ASName.k_y);
      operators_v10.add(ASName.k_TD);
      operators_v10.add(ASName.k_cm);
      operators_v10.add(ASName.k_gs);
      operators_v10.add(ASName.k_re);
      operators_v10.add(ASName.k_fStar);
      operators_v10.add(ASName.k_BStar);
      operators_v10.add(ASName.k_bStar);
      operators_v10.add(ASName.k_WStar);
      operators_v10.add(ASName.k_RG);
      operators_v10.add(ASName.k_rg);
      operators_v10.add(ASName.k_Do);
      operators_v10.add(ASName.k_Tc);
      operators_v10.add(ASName.k_Tw);
      operators_v10.add(ASName.k_Tz);
      operators_v10.add(ASName.k_TL);
      operators_v10.add(ASName.k_Tf);
      operators_v10.add(ASName.k_Tr);
      operators_v10.add(ASName.k_Ts);
      operators_v10.add(ASName.k_BT);
      operators_v10.add(ASName.k_ET);
      operators_v10.add(ASName.k_Td);
      operators_v10.add(ASName.k_Tm);
      operators_v10.add(ASName.k_TStar);
      operators_v10.add(ASName.k_Tj);
      operators_v10.add(ASName.k_SingleQuote);
      operators_v10.add(ASName.k_DoubleQuote);
      operators_v10.add(ASName.k_TJ);
      operators_v10.add(ASName.k_d0);
      operators_v10.add(ASName.k_d1);
      operators_v10.add(ASName.k_BI);
      operators_v10.add(ASName.k_EI);
      operators_v11.add(ASName.k_CS);
      operators_v11.add(ASName.k_SC);
      operators_v11.add(ASName.k_ri);
      operators_v11.add(ASName.k_BX);
      operators_v11.add(ASName.k_EX);
      operators_v11.add(ASName.k_cs);
      operators_v11.add(ASName.k_sc);
      operators_v12.add(ASName.k_DP);
      operators_v12.add(ASName.k_SCN);
      operators_v12.add(ASName.k_scn);
      operators_v12.add(ASName.k_MP);
      operators_v12.add(ASName.k_BMC);
      operators_v12.add(ASName.k_BDC);
      operators_v12.add(ASName.k_EMC);
      operators_v13.add(ASName.k_sh);
   }

   /**
    * The given stack is kept as it is, not copied, so later changes by the caller show up here.
    */
   public Instruction(OperandStack operands, ASName operator){
      this.operands = operands;
      this.operator = operator;
   }

   /**
    * Starts with an empty stack for the push methods to fill.
    */
   Instruction(ASName operator) {
      this.operator = operator;
      operands = new OperandStack();
   }

   /**
    * Integers and reals both become ASNumber operands.
    */
   void pushInt(int value) {
      operands.push(new ASNumber(value));
   }

   void pushReal(double value) {
      operands.push(new ASNumber(value));
   }

   void pushName(ASName name){
      operands.push(name);
   }

   void pushNumber(ASNumber number){
      operands.push(number);
   }

   void pushString(ASString s){
      operands.push(s);
   }

   void pushHexString(ASHexString s){
      operands.push(s);
   }

   void pushDictionary(ASDictionary dictionary){
      operands.push(dictionary);
   }

   void pushArray(ASArray list){
      operands.push(list);
   }

   @Override
   public String toString(){
      // Operands print first and the operator last, matching the postfix order of content streams.
      StringBuilder buff = new StringBuilder(operands.toString());
      buff.append(operator.asString(true));
      return buff.toString();
   }

   public void write(OutputByteStream sink) throws PDFIOException {
      try {
         Iterator i = operands.iterator();
         // For any operator other than ID, each operand is followed by a space and then the
         // operator bytes come last; four numbers followed by re, for example, come out as the
         // numbers, each with a trailing space, and then re.
         if (this.operator != ASName.k_ID) {
            while (i.hasNext()) {
               ASObject obj = (ASObject)i.next();
               if (textShowOperators.contains(this.operator) && obj instanceof ASString) {
                  writeString((ASString)obj, sink);
               } else {
                  obj.write(sink);
               }
               sink.write(' ');
            }
            sink.write(operator.getBytes());
         } else {
            // For ID, any InputByteStream operand is held back while the others are written as
            // usual, then copied after the operator and a space, so the raw image bytes follow ID.
            InputByteStream imageStream = null;
            while (i.hasNext()) {
               Object obj = i.next();
               if (!(obj instanceof InputByteStream)) {
                  if (textShowOperators.contains(this.operator) && obj instanceof ASString) {
                     writeString((ASString)obj, sink);
                  } else {
                     ((ASObject)obj).write(sink);
                  }
                  sink.write(' ');
               } else {
                  imageStream = (InputByteStream)obj;
               }
            }
            sink.write(operator.getBytes());
            sink.write(' ');
            IO.copy(imageStream, sink);
         }
      } catch (IOException ex) {
         throw new PDFIOException(ex);
      }
   }

   /**
    * Text-show strings are routed here, and it writes them with the string's own write().
    */
   private void writeString(ASString s, OutputByteStream sink) throws PDFIOException {
      s.write(sink);
   }

   public OperandStack getOperands(){
      return operands;
   }

   public OperandStack getReadonlyOperands(){
      return new ReadonlyOperandStack(operands.mStack);
   }

   public ASName getOperator(){
      return operator;
   }

   /**
    * Null when the operator is in none of the sets; the sets are checked from 1.0 upward and the
    * first match wins.
    */
   public PDFVersion getVersion(){
      PDFVersion version = null;
      if (operators_v10.contains(this.operator)) {
         version = PDFVersion.v1_0;
      } else if (operators_v11.contains(this.operator)) {
         version = PDFVersion.v1_1;
      } else if (operators_v12.contains(this.operator)) {
         version = PDFVersion.v1_2;
      } else if (operators_v13.contains(this.operator)) {
         version = PDFVersion.v1_3;
      }
      return version;
   }

   /**
    * Closes every stream operand and keeps going after a failure so that later streams still
    * close; only the last IOException is rethrown, wrapped in a PDFIOException.
    */
   public void close() throws PDFIOException {
      boolean detectedException = false;
      IOException closeException = null;
      Iterator iter = this.operands.iterator();
      while (iter.hasNext()) {
         Object operand = iter.next();
         if (operand instanceof InputByteStream) {
            try {
               ((InputByteStream)operand).close();
            } catch (IOException ex) {
               detectedException = true;
               closeException = ex;
            }
         }
      }
      if (detectedException) {
         if (closeException != null) {
            throw new PDFIOException(closeException);
         }
      }
   }
}
