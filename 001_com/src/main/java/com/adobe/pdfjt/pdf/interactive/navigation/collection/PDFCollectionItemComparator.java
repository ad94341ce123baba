/*
 * Orders name-tree entries whose values are file specifications of a portable collection,
 * following the keys of a collection sort dictionary. The constructor copies the sort items into
 * an array and looks up the schema of the document's collection, failing if either the collection
 * or its schema is absent. compare tries each sort key in turn until one gives a nonzero result.
 * compareField looks up the key's field type in the schema and reads the value from the collection
 * item, the file specification, or the embedded file. The static helpers then rank the two values.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.agl.text.Collator;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFile;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFileInfo;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFTree;

import java.util.Comparator;

/**
 * Checked PDF exceptions raised while reading entries are rethrown as RuntimeException, because
 * Comparator.compare cannot declare them; a sort that hits an unreadable entry fails with the PDF
 * exception as the cause.
 */
public class PDFCollectionItemComparator implements Comparator
{
    /**
     * Set by the constructor and never null afterwards, since a missing schema throws; every sort
     * key is resolved against it to learn the field type.
     */
    private PDFCollectionSchema schema = null;
    /**
     * Sort keys in priority order; earlier keys decide before later ones.
     */
    private PDFCollectionSortItem [] sortItems;
    /**
     * Used only for text fields stored in collection items; when null those strings compare with
     * String.compareTo.
     */
    private Collator collator;

    /**
     * Does all its lookups here, once, so each compare call only reads the prepared array and
     * schema.
     */
    public PDFCollectionItemComparator(PDFCollectionSort sort,
                                       Collator collator)
         throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException

    {
        int ndx = 0;

        this.collator = collator;

        PDFCollectionSortIterator sortIter = sort.getSortIterator();

        // The array is sized from the iterator's reported size and then filled by iterating.
        sortItems = new PDFCollectionSortItem [sortIter.size() ];

        while ( sortIter.hasNext() )
            sortItems[ ndx++ ] = sortIter.nextItem();

        // The collection comes from the catalog of the document that owns the sort dictionary, not
        // from the entries being compared.
        PDFPortableCollection pc = sort.getPDFDocument().requireCatalog().getCollection();

        if ( pc == null )
            throw new PDFInvalidDocumentException( "Collection is not defined" );

        schema = pc.getSchema();

        if ( schema == null )
            throw new PDFInvalidDocumentException( "Collection Schema is not defined" );
    }

    /**
     * Passes a null collator, so text fields in collection items fall back to code-unit order.
     */
    public PDFCollectionItemComparator(PDFCollectionSort sort)
         throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
    {
        this( sort, null );
    }

    @Override
    public int compare(Object o1,
                       Object o2)
    {
        // Both arguments must be PDFTree.Entry objects whose values are PDFFileSpecification, or
        // these casts throw ClassCastException.
        PDFTree.Entry entry1 = ( PDFTree.Entry ) o1;
        PDFTree.Entry entry2 = ( PDFTree.Entry ) o2;

        int result = 0;

        PDFFileSpecification  f1 = ( PDFFileSpecification )entry1.getValue();
        PDFFileSpecification  f2 = ( PDFFileSpecification )entry2.getValue();

        // The index advances inside the call argument, and the loop ends at the first nonzero
        // result. For example, with keys Category then Size, two files in the same category tie at
        // 0, so Size decides; with no sort keys the result is 0.
        for ( int ndx = 0; ndx < sortItems.length && result == 0; )
            try
            {
                result = compareField( f1,
                                       f2,
                                       ndx++ );
            }
            catch ( Exception e )
            {
                throw new RuntimeException(e);
            }

        return result;
    }

    private int compareField(PDFFileSpecification f1,
                             PDFFileSpecification f2,
                             int ndx )
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        int result = 0;
        PDFCollectionSortItem sortItem = sortItems[ ndx ];
        // A true order keeps each helper's natural sign, and false flips it. Flipping also moves
        // entries that lack a value from first to last.
        int order = sortItem.getOrder() ? 1 : -1;

        ASName fieldName = sortItem.getName();
        PDFCollectionField field = schema.get( fieldName );

        // A sort key that is not in the schema contributes a tie, so the next key gets to decide.
        if ( field == null )
            return 0;

        PDFCollectionFieldType fieldType = field.getFieldType();

        if ( fieldType.isInCollectionItem() )
        {
            PDFCollectionItem collItemI = f1.getCollectionItem();
            PDFCollectionItem collItemJ = f2.getCollectionItem();

            // These early returns already carry the order sign, so they skip the final
            // multiplication. An entry with no collection item ranks before one that has an item,
            // under ascending order.
            if ( collItemI == null )
            {
                if ( collItemJ == null )
                    return 0;
                else
                    return -1 * order;
            }
            else
            {
                if ( collItemJ == null )
                    return 1 * order;
            }

            // With both items present, an item holding the key ranks after one lacking it. Only
            // when both hold the key are their values compared.
            if (collItemI.containsKey(fieldName) && !collItemJ.containsKey(fieldName))
                return 1 * order;
            if (!collItemI.containsKey(fieldName) && collItemJ.containsKey(fieldName))
                return -1 * order;
	    if ((!collItemI.containsKey(fieldName)) && (!collItemJ.containsKey(fieldName)))
	      return 0;

            // Field types that are in the collection item but are not date, number or text leave
            // result at 0.
            if ( fieldType.equal( PDFCollectionFieldType.date ) )
            {
                ASDate date1 = collItemI.getItemData(fieldName).getDate();
                ASDate date2 = collItemJ.getItemData(fieldName).getDate();

                result = compareDates( date1,
                                       date2 );
            }
            else if ( fieldType.equal( PDFCollectionFieldType.number ) )
            {
                Number number1 = collItemI.getItemData(fieldName).getNumber();
                Number number2 = collItemJ.getItemData(fieldName).getNumber();

                result = compareNumbers( number1,
                                         number2 );
            }
            // text
            else if ( fieldType.equal( PDFCollectionFieldType.text ) )
            {
                String text1 = collItemI.getItemData(fieldName).getText();
                String text2 = collItemJ.getItemData(fieldName).getText();

                // Only this branch uses the supplied collator; file names and descriptions below
                // always pass null.
                result = compareText( text1,
                                      text2,
                                      collator );
            }
        }
        else if ( fieldType.isInFileSpec() )
        {
            // File
            if ( fieldType.equal( PDFCollectionFieldType.file ) )
            {
		String name1 = f1.getUnicodeName();
		String name2 = f2.getUnicodeName();
		// Two Unicode names compare as plain strings. If either is missing, each side
		// independently falls back to its raw file name wrapped as an ASString, so a Unicode name
		// can be ranked against a raw one through compareStrings.
		if (  (name1 != null) &&  (name2 != null) )
		{
                    result = compareText( name1,
					  name2,
					  null );
		}
		else {
		    ASString astring1 = (name1 == null ) ? f1.getFilename() : new ASString( name1 );
		    ASString astring2 = (name2 == null ) ? f2.getFilename() : new ASString( name2 );
		    result = compareStrings(  astring1, astring2 );
		}
            }
            // Desc
            else if ( fieldType.equal( PDFCollectionFieldType.Desc ) )
            {
                String desc1 = f1.getDescription();
                String desc2 = f2.getDescription();

                result = compareText( desc1,
                                      desc2,
                                      null );
            }
        }
        else if ( fieldType.isInEmbeddedFile() )
        {
            PDFEmbeddedFile embFile1 = f1.getEmbeddedFile();
            PDFEmbeddedFile embFile2 = f2.getEmbeddedFile();

            // If either entry has no embedded file, or no file info, this key yields 0 and the
            // next sort key decides.
            if ( embFile1 != null && embFile2 != null )
            {
                PDFEmbeddedFileInfo embFileInfo1 = embFile1.getFileInfo();
                PDFEmbeddedFileInfo embFileInfo2 = embFile2.getFileInfo();

                if ( embFileInfo1 != null && embFileInfo2 != null )
                {
                    // CreationDate
                    if ( fieldType.equal( PDFCollectionFieldType.CreationDate ) )
                    {
                        ASDate date1 = embFileInfo1.getCreationDate();
                        ASDate date2 = embFileInfo2.getCreationDate();

                        result = compareDates( date1,
                                               date2 );
                    }
                    // ModDate
                    else if ( fieldType.equal( PDFCollectionFieldType.ModDate ) )
                    {
                        ASDate date1 = embFileInfo1.getModificationDate();
                        ASDate date2 = embFileInfo2.getModificationDate();

                        result = compareDates( date1,
                                               date2 );
                    }
                    // Size
                    else if ( fieldType.equal( PDFCollectionFieldType.size ) )
                    {
                        Number number1 = embFileInfo1.getSize();
                        Number number2 = embFileInfo2.getSize();

                        result = compareNumbers( number1,
                                                 number2 );
                    }
                    // CompressedSize
                    else if ( fieldType.equal( PDFCollectionFieldType.compressedSize ) )
                    {
                        // The compressed size is the stream's Length entry, boxed as a Double so
                        // compareNumbers can treat it like the other sizes.
                        Number number1 = new Double( embFile1.getCosStream().getLong(ASName.k_Length).longValue() );
                        Number number2 = new Double( embFile2.getCosStream().getLong(ASName.k_Length).longValue() );

                        result = compareNumbers( number1,
                                                 number2 );
                    }
                }
            }
        }

        // The sign is applied here once, for every branch that sets result rather than returning
        // early.
        return result * order;
    }

    /**
     * Null ranks before any date and two nulls tie; otherwise ASDate's own ordering is used.
     */
    protected static int compareDates(ASDate date1,
                                      ASDate date2)
    {
        if ( date1 == null )
        {
            if ( date2 == null )
                return 0;

            return -1;
        }
        else
        {
            if ( date2 == null )
                return 1;
        }

        return date1.compareTo( date2 );
    }

    /**
     * Null ranks before any number, and two nulls tie.
     */
    protected static int compareNumbers(Number number1,
                                        Number number2)
    {
        if ( number1 == null )
        {
            if ( number2 == null )
                return 0;

            return -1;
        }
        else if ( number2 == null )
        {
            return 1;
        }

        // Numeric order that also holds for negative values
        return Double.compare( number1.doubleValue(), number2.doubleValue() );
    }

    /**
     * Compare two strings.
     *
     * @param text1 first string.
     * @param text2 second string.
     * @param collator null or a <code>Collator</code> object used to compare strings.
     * @return a negative integer, zero, or a positive integer as the first string is less than, equal to, or greater than the second.
     */
    protected static int compareText(String text1,
                                     String text2,
                                     Collator collator)
    {
        // A null string ranks before any non-null string, and two nulls are equal, so neither
        // comparison method ever sees a null.
        if ( text1 == null && text2 != null )
            return -1;

        if ( text1 != null && text2 == null )
            return 1;

        if ( text1 == null && text2 == null )
            return 0;

         // Without a collator, strings compare by UTF-16 code units, so "Zebra" sorts before
         // "apple".
         return collator == null ? text1.compareTo( text2 ) :
                                   collator.compare( text1, text2 );
    }

    /**
     * Uses the same null-first rule as the other helpers before deferring to ASString.compareTo.
     */
    protected static int compareStrings(ASString s1,
                                        ASString s2)
    {
	if ( s1 == null )
        {
            if ( s2 == null )
                return 0;

            return -1;
        }
        else if ( s2 == null )
        {
            return 1;
        }

	return s1.compareTo( s2 );
    }

}
