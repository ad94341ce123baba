package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.agl.text.Collator;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.Comparator;

/**
 * PDFCollectionFolderComparator implements a comparison method
 * to sort CollectionFolder objects, given a comparison criterion 
 * provided through an instance of PDFCollectionSort. This object
 * cannot be sorted directly, instead the PDFCollectionFolderComparator
 * object is used as the Comparator parameter to sort 
 * an ArrayList of PDFCollectionFolder objects.
 */
public class PDFCollectionFolderComparator implements Comparator
{
  /**
   * Sort items are copied once at construction, so later changes to the PDFCollectionSort are not
   * seen by this comparator.
   */
  private PDFCollectionSortItem[] sortItems;
  private PDFCollectionSchema schema = null;
  /**
   * May be null, as with the one-argument constructor. It is passed only to text comparisons of
   * collection item fields.
   */
  private Collator collator;

  /**
   * Constructs a comparator object using the provided 
   * object as a sort parameter, and also using a specific
   * collator instance. Use this when the default collator
   * is not wanted.
   *
   * @param sort The comparison criterion
   * @param collator A specific sort collator
   * 
   * @exception PDFInvalidDocumentException if the document has no
   * Collection or the Collection has no Schema.
   */        
  public PDFCollectionFolderComparator(final PDFCollectionSort sort, 
                                       Collator collator) 
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
      super();
      this.collator = collator;

      // Load sort items for faster access when compare() is called 
      int i = 0;
      PDFCollectionSortIterator iter = sort.getSortIterator();
      // The array is sized from iter.size(). The loop assumes the iterator yields exactly that
      // many items.
      sortItems = new PDFCollectionSortItem [iter.size()];
      while (iter.hasNext())
        {
          sortItems [i++] = iter.nextItem();
        }

      // Get Collection Schema - sort items are defined relative to the
      // fields in the schema
      final PDFPortableCollection coll = sort.getPDFDocument().requireCatalog().getCollection();
      // Both a Collection and its Schema are required, because each sort key is looked up as a
      // schema field.
      if (coll == null)
        {
          throw new PDFInvalidDocumentException("Collection is not defined");
        }
      schema = coll.getSchema();
      if (schema == null)
        {
          throw new PDFInvalidDocumentException("Collection Schema is not defined");
        }
    }

  /**
   * Constructs a comparator object using the provided 
   * object as a sort parameter, and using the default 
   * collator instance.
   *
   * @param sort The comparison criterion
   * 
   * @exception PDFInvalidDocumentException if the document has no
   * Collection or the Collection has no Schema.
   */        
  public PDFCollectionFolderComparator(final PDFCollectionSort sort) 
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
      this(sort, null);
    }

  /** 
   * Overrides method in the Comparator interface. Sort items
   * are applied in order until one of them tells the two
   * folders apart.
   *
   * @param obj1 First PDFCollectionFolder object to compare
   * @param obj2 Second PDFCollectionFolder object to compare
   * 
   * @return a negative value if object1 < object2, 0 if object1 == object2, 
   *          a positive value if object1 > object2
   * 
   * @exception RuntimeException if something went wrong in compare method. 
   */        
  @Override
  public int compare (Object obj1, 
                      Object obj2)
  {
    PDFCollectionFolder folder1 = (PDFCollectionFolder)obj1;
    PDFCollectionFolder folder2 = (PDFCollectionFolder)obj2;

    int valRet = 0;
    int i = 0;
    // Items are applied in order, and the first nonzero result decides. With no sort items, every
    // pair compares equal.
    while (i < sortItems.length && valRet == 0)
      {
        try
          {
            valRet = compareByItem(folder1, folder2, i++);
          }
        catch (Exception e)
          {
            // Comparator.compare cannot throw checked exceptions, so any failure reading a folder
            // is rethrown unchecked and aborts the sort.
            throw new RuntimeException(e);
          }
      }

    return valRet;
  }

  private int compareByItem (final PDFCollectionFolder folder1, 
                             final PDFCollectionFolder folder2,
                             final int i)
      throws PDFInvalidDocumentException, 
             PDFIOException,
             PDFSecurityException,
             PDFParseException
  {
    int compare = 0;

    // Name of schema's field
    PDFCollectionSortItem sortItem = sortItems [i];
    // getOrder() true gives 1 (ascending) and false gives -1 (descending). Every result below is
    // multiplied by this value.
    final int order = (sortItem.getOrder() ? 1 : -1);
    final ASName key = sortItem.getName();

    // Field of schema that corresponds with sortItem
    final PDFCollectionField field = schema.get(key);

    // If sortItem is not a field in schema, the first folder sorts before the second
    if (field == null)
      {
        return (-1 * order);
      }
    
    final PDFCollectionFieldType fieldType = field.getFieldType();

    // Can compare optional information in collection item
    if (fieldType.isInCollectionItem())
      {
        final PDFCollectionItem c1 = folder1.getCollectionItem();
        final PDFCollectionItem c2 = folder2.getCollectionItem();

        // A folder without a collection item sorts before one that has it
        if (c1 == null)
          {
            if (c2 == null)
              {
                return 0;
              }
            else
              {
                return (-1 * order);
              }
          }
        else
          {
            if (c2 == null)
              {
                return (1 * order);
              }
            else
              {
                // Check if they contain the field
                if (c1.containsKey(key) && !c2.containsKey(key))
                  {
                    return (1 * order);
                  }
                else if (!c1.containsKey(key) && c2.containsKey(key))
                  {
                    return (-1 * order);
                  }
                else if (!c1.containsKey(key) && !c2.containsKey(key))
                  {
                    return 0;
                  }

                // they contain the field
                if (fieldType.equal(PDFCollectionFieldType.date))
                  {
                    // For field types other than date, number and text, compare stays 0, so the
                    // next sort item decides.
                    compare = PDFCollectionItemComparator.compareDates(c1.getItemData(key).getDate(), 
                                                                       c2.getItemData(key).getDate());
                  }
                else if (fieldType.equal(PDFCollectionFieldType.number))
                  {
                    compare = PDFCollectionItemComparator.compareNumbers(c1.getItemData(key).getNumber(), 
                                                                         c2.getItemData(key).getNumber());
                  }
                else if (fieldType.equal(PDFCollectionFieldType.text))
                  {
                    compare = PDFCollectionItemComparator.compareText(c1.getItemData(key).getText(), 
                                                                      c2.getItemData(key).getText(), 
                                                                      collator);
                  }
              }
          }
      }  // end isInCollectionItem
    else if (fieldType.isInFileSpec())
      {
        if (fieldType.equal(PDFCollectionFieldType.file))
          {
            // File fields compare folder names with a null collator rather than this comparator's
            // collator.
            final String fileName1 = folder1.getName();
            final String fileName2 = folder2.getName();
            if (!(fileName1 == null || fileName2 == null))
              {
                compare = PDFCollectionItemComparator.compareText(fileName1, fileName2, null);
              }
          }
        else if (fieldType.equal(PDFCollectionFieldType.Desc))
          {
            compare = PDFCollectionItemComparator.compareText(folder1.getDescription(), 
                                                              folder2.getDescription(), 
                                                              null);
          }
      }
    else if (fieldType.isInEmbeddedFile())
      {
        if (fieldType.equal(PDFCollectionFieldType.CreationDate))
          {
            compare = PDFCollectionItemComparator.compareDates(folder1.getCreationDate(), 
                                                               folder2.getCreationDate());
          }
        else if (fieldType.equal(PDFCollectionFieldType.ModDate))
          {
            compare = PDFCollectionItemComparator.compareDates(folder1.getModificationDate(), 
                                                               folder2.getModificationDate());
          }
      }

    // For example, a raw compare of 1 with order -1 returns -1, putting folder1 first in
    // descending order.
    return (compare * order);
  }
}
