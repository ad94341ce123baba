/*
 * Answers permission queries from one integer of permission bits. Three static tables, built once
 * in the static initializer, drive the answers: permissionExpressions maps each operation to an
 * expression over permission names, permissionBitIndices maps each name to a bit position, and
 * basicPermissionNames maps some operations to a single name. isPermitted passes an operation's
 * expression to BitwiseExpression with this object as the operand evaluator, and evaluate answers
 * each name by testing its bit. newInstance works the other way, turning any provider's answers
 * back into a bit set through the single names.
 */
package com.adobe.pdfjt.core.permissionprovider;

import com.adobe.internal.util.BitwiseExpression;
import com.adobe.internal.util.BitwiseOperandEvaluator;
import com.adobe.internal.util.InvalidOperandException;
import com.adobe.internal.util.MalformedExpressionException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * PermissionProviderStandard
 *
 * Permission provider backed by standard encryption permission bits.
 */
public class PermissionProviderStandard implements BitwiseOperandEvaluator, PermissionProvider
{
  /**
   * Stored exactly as given with no masking; only the positions listed in permissionBitIndices are
   * ever read.
   */
  private int permissionBits = 0;

  /**
   * Keys are ObjectOperations constants, which have a private constructor and no equals or
   * hashCode override, so lookups match by identity on those constants.
   */
  private static final Map permissionExpressions;
  private static final Map basicPermissionNames;
  private static final Map permissionBitIndices;

  public PermissionProviderStandard(int permissionBits)
  {
    super();
    this.permissionBits = permissionBits;
  }

  public static PermissionProviderStandard newInstance(PermissionProvider provider) throws PDFUnableToCompleteOperationException
  {
    if (provider == null)
    {
      // A null provider yields null rather than a provider with no permissions.
      return null;
    }
    else
    {
      if (provider instanceof PermissionProviderStandard)
      {
        // A standard provider is copied by its bits into a new object.
        return new PermissionProviderStandard(((PermissionProviderStandard) provider).getPermissionBits());
      }
      else
      {
        int permissionBits = 0;

        // Only operations in basicPermissionNames are queried, and none of them maps to "Open" or
        // "Secure", so bits 0 and 1 are never set on this path.
        Set privSet = basicPermissionNames.keySet();
        Iterator iter = privSet.iterator();
        while (iter.hasNext())
        {
          ObjectOperations nextOp = (ObjectOperations) iter.next();
          // An exception from the other provider propagates, and no partial result is returned.
          if (provider.isPermitted(nextOp))
          {
            String privName = (String) basicPermissionNames.get(nextOp);
            // Several operations share one name, so any one permitted operation sets the bit, and
            // HashMap iteration order does not matter. For example, PAGE_DELETE permitted gives
            // DocAssembly, 1<<10 = 1024, and ANNOT_CREATE adds EditNotes, 32, for a total of 1056.
            permissionBits = (permissionBits | (1 << ((Integer) permissionBitIndices.get(privName)).intValue()));
          }
        }
        return new PermissionProviderStandard(permissionBits);
      }
    }
  }

  public int getPermissionBits()
  {
    return permissionBits;
  }

  /**
   * Every name used here must be a key of permissionBitIndices, or evaluate throws and isPermitted
   * fails with a RuntimeException. Operations not listed, such as DOC_SELECT, are always
   * permitted.
   */
  private static Map buildPermissionExpressions()
  {
    Map result = new HashMap();

    // Document

    result.put(ObjectOperations.DOC_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.DOC_COPY, "Copy");
    // With bits 0x10 (only Copy), this expression is satisfied through Copy, even though
    // Accessible is clear.
    result.put(ObjectOperations.DOC_ACCESSIBLE, "Copy|Accessible");
    result.put(ObjectOperations.DOC_OPEN, "Open");
    result.put(ObjectOperations.DOC_SECURE, "Secure");
    result.put(ObjectOperations.DOC_PRINT_HIGH, "HighPrint");
    result.put(ObjectOperations.DOC_PRINT_LOW, "PrintLow");
    // A full save is allowed when any one of four names is granted, for example FillAndSign alone,
    // 1<<8 = 256.
    result.put(ObjectOperations.DOC_FULLSAVE, "Modfiy/Edit|EditNotes|FillAndSign|DocAssembly");
    result.put(ObjectOperations.DOC_IMPORT, "Modfiy/Edit");
    result.put(ObjectOperations.DOC_EXPORT, "Copy");

    // Page

    result.put(ObjectOperations.PAGE_CREATE, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_DELETE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.PAGE_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_COPY, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_ROTATE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.PAGE_CROP, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_INSERT, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.PAGE_REPLACE, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_REORDER, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_EXPORT, "Secure");

    // Link

    result.put(ObjectOperations.LINK_CREATE, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_DELETE, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_IMPORT, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_EXPORT, "Modfiy/Edit|Copy");

    // Bookmark

    result.put(ObjectOperations.BOOKMARK_CREATE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.BOOKMARK_DELETE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.BOOKMARK_MODIFY, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.BOOKMARK_EXPORT, "Modfiy/Edit|DocAssembly");

    // Thumbnail

    result.put(ObjectOperations.THUMBNAIL_CREATE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.THUMBNAIL_DELETE, "Modfiy/Edit|DocAssembly");
    result.put(ObjectOperations.THUMBNAIL_EXPORT, "Modfiy/Edit|DocAssembly");


    // Annotation

    result.put(ObjectOperations.ANNOT_CREATE, "EditNotes");
    result.put(ObjectOperations.ANNOT_DELETE, "EditNotes");
    result.put(ObjectOperations.ANNOT_MODIFY, "EditNotes");
    result.put(ObjectOperations.ANNOT_COPY, "EditNotes");
    result.put(ObjectOperations.ANNOT_SUMMARIZE, "EditNotes");
    result.put(ObjectOperations.ANNOT_IMPORT, "EditNotes");
    result.put(ObjectOperations.ANNOT_EXPORT, "Copy|EditNotes");

    // Form

    result.put(ObjectOperations.FORM_CREATE, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.FORM_DELETE, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.FORM_MODIFY, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.FORM_FILLIN, "Modfiy/Edit|EditNotes|FillAndSign");
    result.put(ObjectOperations.FORM_IMPORT, "Modfiy/Edit|EditNotes|FillAndSign");
    // This is the only expression with a grouped sub-expression, and how it is parsed is left to
    // BitwiseExpression.
    result.put(ObjectOperations.FORM_EXPORT, "Copy| (Modfiy/Edit&EditNotes)");
    result.put(ObjectOperations.FORM_SPAWN_TEMPLATE, "Modfiy/Edit|FillAndSign");

    // Signature

    result.put(ObjectOperations.SIGNATURE_CREATE, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.SIGNATURE_DELETE, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.SIGNATURE_MODIFY, "Modfiy/Edit&EditNotes");
    result.put(ObjectOperations.SIGNATURE_FILLIN, "Modfiy/Edit|EditNotes|FillAndSign");

    // EmbeddedFile

    result.put(ObjectOperations.EF_CREATE, "Modfiy/Edit|EditNotes");
    result.put(ObjectOperations.EF_DELETE, "Modfiy/Edit|EditNotes");
    result.put(ObjectOperations.EF_MODIFY, "Modfiy/Edit|EditNotes|FillAndSign");
    result.put(ObjectOperations.EF_IMPORT, "Modfiy/Edit|EditNotes");
    result.put(ObjectOperations.EF_EXPORT, "Copy");

    return result;
  }

  /**
   * Holds one name per operation, used only by newInstance. DOC_ACCESSIBLE maps to "Accessible"
   * here, while its expression also accepts "Copy".
   */
  private static Map buildBasicPermissionNames()
  {
    Map result = new HashMap();

    result.put(ObjectOperations.DOC_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.DOC_COPY, "Copy");
    result.put(ObjectOperations.DOC_PRINT_HIGH, "HighPrint");
    result.put(ObjectOperations.DOC_PRINT_LOW, "PrintLow");
    result.put(ObjectOperations.DOC_IMPORT, "Modfiy/Edit");
    result.put(ObjectOperations.DOC_EXPORT, "Copy");
    result.put(ObjectOperations.DOC_ACCESSIBLE, "Accessible");

    result.put(ObjectOperations.PAGE_CREATE, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_COPY, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_CROP, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_REPLACE, "Modfiy/Edit");
    result.put(ObjectOperations.PAGE_REORDER, "Modfiy/Edit");

    // These operations also accept Modfiy/Edit in their expressions, but a conversion through
    // newInstance records only the DocAssembly bit for them.
    result.put(ObjectOperations.PAGE_DELETE, "DocAssembly");
    result.put(ObjectOperations.PAGE_ROTATE, "DocAssembly");
    result.put(ObjectOperations.PAGE_INSERT, "DocAssembly");

    result.put(ObjectOperations.LINK_CREATE, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_DELETE, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_MODIFY, "Modfiy/Edit");
    result.put(ObjectOperations.LINK_IMPORT, "Modfiy/Edit");

    result.put(ObjectOperations.ANNOT_CREATE, "EditNotes");
    result.put(ObjectOperations.ANNOT_DELETE, "EditNotes");
    result.put(ObjectOperations.ANNOT_MODIFY, "EditNotes");
    result.put(ObjectOperations.ANNOT_COPY, "EditNotes");
    result.put(ObjectOperations.ANNOT_SUMMARIZE, "EditNotes");
    result.put(ObjectOperations.ANNOT_IMPORT, "EditNotes");

    result.put(ObjectOperations.BOOKMARK_CREATE, "DocAssembly");
    result.put(ObjectOperations.BOOKMARK_DELETE, "DocAssembly");
    result.put(ObjectOperations.BOOKMARK_MODIFY, "DocAssembly");
    result.put(ObjectOperations.BOOKMARK_EXPORT, "DocAssembly");

    result.put(ObjectOperations.THUMBNAIL_CREATE, "DocAssembly");
    result.put(ObjectOperations.THUMBNAIL_DELETE, "DocAssembly");
    result.put(ObjectOperations.THUMBNAIL_EXPORT, "DocAssembly");

    result.put(ObjectOperations.FORM_FILLIN, "FillAndSign");
    result.put(ObjectOperations.FORM_IMPORT, "FillAndSign");
    result.put(ObjectOperations.FORM_SPAWN_TEMPLATE, "FillAndSign");

    result.put(ObjectOperations.SIGNATURE_FILLIN, "FillAndSign");

    return result;
  }

  /**
   * Positions 6 and 7 have no name, so those bits never affect any answer.
   */
  private static Map buildPermissionBitIndices()
  {
    Map result = new HashMap();

    result.put("Open", 0); // 1<<0
    result.put("Secure", 1); // 1<<1
    result.put("PrintLow", 2); // 1<<2
    result.put("Modfiy/Edit", 3); // 1<<3
    result.put("Copy", 4); // 1<<4
    result.put("EditNotes", 5); // 1<<5
    result.put("FillAndSign", 8); // 1<<8
    result.put("Accessible", 9); // 1<<9
    result.put("DocAssembly", 10); // 1<<10
    result.put("HighPrint", 11); // 1<<11
    return result;
  }

  /**
   * The three tables are built independently of one another, so the order of these calls does not
   * matter.
   */
  static
  {
    permissionExpressions = buildPermissionExpressions();
    basicPermissionNames = buildBasicPermissionNames();
    permissionBitIndices = buildPermissionBitIndices();
  }

  @Override
  public boolean isPermitted(ObjectOperations op)
  {
    String expr = (String) permissionExpressions.get(op);
    // A null operation also lands here, because HashMap.get(null) finds no entry, so it is
    // reported as permitted.
    if (expr == null)
    {
      return true;
    }
    else
    {
      // A new evaluator is created on each call, bound to this instance's bits.
      BitwiseExpression evaluator = new BitwiseExpression(this);
      try
      {
        return (evaluator.evaluateExpression(expr));
      }
      catch (MalformedExpressionException mfee)
      {
        // Both checked exceptions become unchecked, so this method never throws
        // PDFUnableToCompleteOperationException even though the interface allows it.
        throw new RuntimeException("Gibson Internal error", mfee);
      }
      catch (InvalidOperandException ooe)
      {
        throw new RuntimeException("Gibson Internal error", ooe);
      }
    }
  }

  @Override
  public boolean evaluate(String operandName) throws InvalidOperandException
  {
    // A name is resolved to its bit position through permissionBitIndices, so the names must match
    // the table keys exactly, including "Modfiy/Edit".
    Integer bitIndex = (Integer) permissionBitIndices.get(operandName);
    if (bitIndex == null)
    {
      // An unknown name is an error rather than a false answer.
      throw new InvalidOperandException(operandName + " is not valid Encryption permission paramter");
    }
    else
    {
      // For example, with bits 0x28, "Modfiy/Edit" tests 8 & 0x28 = 8 and returns true, while
      // "Copy" tests 16 & 0x28 = 0 and returns false.
      return ((permissionBits & (1 << bitIndex.intValue())) != 0);
    }
  }
}
