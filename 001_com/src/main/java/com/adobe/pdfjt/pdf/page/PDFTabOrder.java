/*
 * Gives each tab-order constant a numeric code and turns it into a single letter through toString.
 */
package com.adobe.pdfjt.pdf.page;

public enum PDFTabOrder
{
   ROWS(0),
   COLUMNS(1), 
   STRUCTURE(2),
   ANNOTATIONS(3),
   WIDGETS(4);

   private int tabOrder;

   PDFTabOrder(int tabOrder)
   {
      this.tabOrder = tabOrder;
   }
   
   @Override
   public String toString()
   {
   String ret_val = null;
   
     // Each code from 0 to 4 maps to its constant's initial letter, so ROWS gives R and WIDGETS
     // gives W.
     switch(tabOrder) {
     case 0:
       ret_val = "R";
       break;
     case 1:
       ret_val = "C";
       break;
     case 2:
       ret_val = "S";
       break;
     case 3:
       ret_val = "A";
       break;
     case 4:
       ret_val = "W";
       break;
    }
    return ret_val;

   }
}
