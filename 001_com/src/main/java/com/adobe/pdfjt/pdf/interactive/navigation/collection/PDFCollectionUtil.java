package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to support {@link PDFPortableCollection}
 */
public class PDFCollectionUtil
{
    /**
     * Set an array of doubles on the provided PDFCollectionColors object with the
     * provided ASName key. Values are expected to be in the range 0 to 1.
     *
     * @param color
     *         Array of 3 doubles. null to remove the key
     * @param key
     *         ASName key
     * @param colorDict
     *         PDFCollectionColors object on which to set the double.
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
     */
    static void setColorArray(final double[] color, final ASName key, final PDFCollectionColors colorDict)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // A null color removes the entry rather than storing an empty array.
        if(color == null)
        {
            colorDict.removeValue(key);
            return;
        }
        else if(color.length != 3)
        {
            throw new PDFInvalidDocumentException(key.toString() + " is not an array of 3 numbers");
        }
        else
        {
            ArrayList<CosObject> colorList = new ArrayList<CosObject>(3);
            for(int i = 0; i < 3; i++)
            {
                // The range is checked while the list is built. Any throw happens before
                // setDictionaryValue, so the dictionary is unchanged on bad input.
                if(color[i] < 0 || color[i] > 1)
                {
                    throw new PDFInvalidDocumentException(key.toString() +
                            " color needs to be in the range 0 to 1");
                }
                else
                {
                    colorList.add(i, colorDict.getCosObject().getDocument().createCosNumeric(color[i]));
                }
            }
            // For example, {1, 0.5, 0} is stored as [1 0.5 0]. This replaces any earlier value
            // under key.
            colorDict.setDictionaryValue(key,
                    PDFCosUtils.newCosArray(colorDict.getPDFDocument(), colorList));
        }
    }

    /**
     * Get a Double array from the provided PDFDictionary using the provided key.
     * Values are expected to be in the range 0 to 1. This assumes that the array is of the form
     * [R, G, B]
     * Returns null if the key does not currently exist.
     *
     * @param key
     *         {@link com.adobe.pdfjt.core.types.ASName} key
     * @param colorsDict
     *         {@link PDFCollectionColors} object whose dictionary values we wish to get.
     * @return Double array of size 3
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static double[] getColorArray(final ASName key, final PDFCollectionColors colorsDict)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if(colorsDict.dictionaryContains(key))
        {
            CosArray items = colorsDict.getDictionaryArrayValue(key);
            // A present key whose array does not have exactly 3 entries throws rather than
            // returning null; only an absent key gives null.
            if(items.size() != 3)
            {
                throw new PDFInvalidDocumentException(key.toString() + " is not an array of 3 numbers");
            }
            double[] colorArray = items.getArrayDouble();
            for(int i = 0; i < 3; i++)
            {
                if(colorArray[i] < 0 || colorArray[i] > 1)
                {
                    throw new PDFInvalidDocumentException(key.toString() +
                            " color needs to be in the range 0 to 1");
                }
            }
            return colorArray;
        }
        else
        {
            return null;
        }
    }

    /**
     * Check if the provided key is one of the user defined item field types.
     * @param key
     *         User defined key. Note that if this is the Type key, then this will return false.
     * @param mItemFieldData Lazily-evaluated value for the field type
     * @return True if the key is a user-defined item field key.
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static boolean checkItemFieldType(ASName key,
            PDFCollectionItemData mItemFieldData)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject val = mItemFieldData.getCosObject();
        // Once evaluated, the cached flag is returned for any key; the key argument is not
        // compared again.
        if ( mItemFieldData.fieldTypeEvaluated )
        {
            /* previously lazily evaluated, return cached value. */
            return mItemFieldData.userDefinedField;
        }

        // This returns without caching, so a later call with another key still evaluates.
        if(key.equals(ASName.k_Type))
        {
            /*
             * Type is not one of the user defined item field types by definition.
             */
            return false;
        }

        /* By default this is not a user-defined field key */
        boolean result = false;

        PDFPortableCollection collection =
                mItemFieldData.getPDFDocument().requireCatalog().getCollection();
        // The early returns below do not set fieldTypeEvaluated, so the lookup is repeated on the
        // next call.
        if ( collection == null )
        {
            /* A user is trying to access non-existant collection! Cannot determine field type */
            return result;
        }

        PDFCollectionSchema schemaDict = collection.getSchema();
        if ( schemaDict == null )
        {
            /*
             * If a file is malformed and does not have a schema in a "Portable Collection", the
             * collection key would still be present - This would result in a null pointer
             * being dereferenced.
             */
            return result;
        }

        PDFCollectionField fieldDict = schemaDict.get(key);
        if ( fieldDict == null )
        {
            /* This is possibly because the document is malformed and the key is not present in the schema dictionary.
             * Cannot determine field type.
             */
            return result;
        }
        else
        {
            // Cos type 4 is a string, cos type 1 is a number.
            PDFCollectionFieldType fieldType = fieldDict.getFieldType();
            // Text and date both need the stored value's Cos type to be 4. A declared type whose
            // value has another Cos type leaves result false, and that false is cached.
            if ( fieldType.equal( PDFCollectionFieldType.text ) && val.getType() == CosObject.t_String )
            {
                // Only true is ever written to these per-type flags here; they are never cleared.
                result = mItemFieldData.textField = true;
            }
            if ( fieldType.equal( PDFCollectionFieldType.date)  && val.getType() == CosObject.t_String )
            {
                result = mItemFieldData.dateField = true;
            }
            if ( fieldType.equal( PDFCollectionFieldType.number ) && val.getType() == CosObject.t_Numeric )
            {
                result = mItemFieldData.numberField = true;
            }
        }

        mItemFieldData.userDefinedField = result;
        mItemFieldData.fieldTypeEvaluated = true;
        return result;
    }

    /**
     * Helper function to copy the value of <code>PDFCollectionItemData</code> into a destination
     * document.
     * @param destDoc
     *        The destination PDFDocument containing the PDFCollectionItemData.
     * @param sourceItemData
     *        The source collection item data to be copied from
     * @return
     *        A PDFCollectionItemData which has been copied over from the sourceItemData with the
     *        same value, or null if the source item data is neither a date, a number nor a text.
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static PDFCollectionItemData copyTo(PDFDocument destDoc, PDFCollectionItemData sourceItemData)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionItemData retVal = null;
        // Checks run in the order date, number, text, and the first match wins. The field name is
        // carried over unchanged.
        if(sourceItemData.isDate())
        {
            retVal = PDFCollectionItemData.newInstance(destDoc, sourceItemData.getDate(),
                    sourceItemData.fieldName);
        }
        else if (sourceItemData.isNumber())
        {
            retVal = PDFCollectionItemData.newInstance(destDoc, sourceItemData.getNumber(),
                    sourceItemData.fieldName);
        }
        else if (sourceItemData.isText())
        {
            retVal = PDFCollectionItemData.newInstance(destDoc, sourceItemData.getText(),
                    sourceItemData.fieldName);
        }
        return retVal;
    }

    /**
     * Helper function to copy the value of <code>PDFCollectionSubItem</code> into a destination
     * document.
     *
     * @param destDoc
     *        The destination document in which the PDFCollectionSubItem is copied over to
     * @param sourceItem
     *        The source PDFCollectionSubItem to be copied from
     * @return
     *        a PDFCollectionSubItem that has the same values as the sourceItem but exists in the
     *        document specified by destDoc,
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static PDFCollectionSubItem copyTo(PDFDocument destDoc, PDFCollectionSubItem sourceItem)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionItemData sourceData = sourceItem.getData();

        // Null data in the source stays null in the copy. The prefix and data name are passed
        // through unchanged.
        PDFCollectionSubItem ret =  PDFCollectionSubItem.newInstance(destDoc,
                sourceData != null ? PDFCollectionUtil.copyTo(destDoc, sourceData) : null,
                sourceItem.getPrefix(), sourceItem.dataName);

        return ret;
    }

    /**
     * Helper function to generate a list of EntryNodes matching the description of a
     * NameTreeNode in a PDFTree<ASString, PDFFileSpecification>.
     *
     * @param document
     *            PDFDocument We retrieve the complete tree of embedded files from here
     * @return An ArrayList defining the NameTreeNodes in the PDFTree<ASString,
     *         PDFFileSpecification>
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static List<PDFTree<ASString, PDFFileSpecification>.Entry> getEmbeddedFilesFromPDFDoc(
            PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException

    {
        PDFNameDictionary names = document.requireCatalog().getNameDictionary(); // get the dictionary of names
        // null means there is no name dictionary or no tree. An empty tree gives an empty list
        // instead.
        if (names == null)
        {
            return null;
        }

        PDFNamedEmbeddedFiles embeddedFilesTree = names.getNamedEmbeddedFiles(); // get the
                                                                                 // NamedEmbeddedFiles
                                                                                 // tree
        if(embeddedFilesTree == null)
        {
            return null;
        }

        ArrayList<PDFTree<ASString, PDFFileSpecification>.Entry> entries = new ArrayList<PDFTree<ASString, PDFFileSpecification>.Entry>();
        // Entries keep the tree's iteration order.
        for (Iterator it = embeddedFilesTree.iterator(); it.hasNext(); )
        {
            entries.add((PDFTree<ASString, PDFFileSpecification>.Entry) it.next());
        }

        return entries;
    }

    /**
     * Return the list of sorted embedded files given a Comparator to sort by.
     * The Comparator defines which key to sort by (size, filename, date, etc...)
     *
     * @param sorter An arraylist of unsorted Files, represented by the PDFTree entries.
     * @param comparator Comparator<PDFTree<ASString, PDFFileSpecification>.Entry> comparator that
     *                   defines which 'tag' to sort by.
     * @return A Collection object containing the sorted embedded files
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static List<PDFTree<ASString, PDFFileSpecification>.Entry> sortEmbeddedFiles(
            List<PDFTree<ASString, PDFFileSpecification>.Entry> sorter,
            Comparator comparator)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException

    {
        // Sorts in place and returns the same list; Collections.sort is stable, so equal entries
        // keep their order.
        Collections.sort(sorter,comparator);
        return sorter;
    }

    /**
     * Return a new list containing the given folders sorted with the provided Comparator.
     */
    public static ArrayList sortFolders(ArrayList folders,
                                            final Comparator comparator)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Works on a copy, so the caller's list is not reordered; Arrays.sort on objects is
        // stable.
        Object[] toSort = folders.toArray();
        Arrays.sort(toSort, comparator);

        ArrayList result = new ArrayList();
        for(int i = 0; i < toSort.length; i++)
        {
            result.add(toSort[i]);
        }

        return result;
    }


    /**
     * Function iterates through the folders hierarchy and returns a list of IDs of folders.
     * @param f Root folder
     * @return List of IDs. Empty if the folder is null.
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static ArrayList collectFolderIds(PDFCollectionFolder f)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ArrayList result = new ArrayList();
        if(f == null)
        {
            return result;
        }

        // Pre-order: a folder's ID comes before its descendants' IDs. Duplicate IDs are kept, and
        // recursion depth equals the folder depth.
        result.add(Long.valueOf(f.getID()));

        ArrayList children = f.getChildren();
        for(Iterator it = children.iterator(); it.hasNext(); )
        {
            PDFCollectionFolder ic = (PDFCollectionFolder) it.next();
            ArrayList resultIC = collectFolderIds(ic);
            result.addAll(resultIC);
        }

        return result;
    }

    /**
     * It should be noted that id in PDF is 'long'. This is to calculate the id that is not
     * overlapped with other folder's ids.<BR>
     * <P>
     * 1. start from the first element in the free list.<BR>
     * 2. if the free list is null, iterate through the folders,
     *    and produce a list of associated ids. Then to find an available id.<BR>
     *
     * @param document
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static long allocateFolderId(PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPortableCollection collectionDict = document.requireCatalog().getCollection();
        if(collectionDict == null)
        {
            throw new PDFInvalidDocumentException("Document does not have a Collections dictionary");
        }

        PDFCollectionFolder rootFolder = collectionDict.getRootFolder();
        if(rootFolder == null)
        {
            throw new PDFInvalidDocumentException("Document does not have a " +
                    "Root Folder");
        }

        long newID = 1;

        CosArray free = rootFolder.getFree();
        if(free == null || free.size() == 0)
        {
            // free doesn't exist or is empty. Find the lowest Id not used by any folder.
            ArrayList alls = collectFolderIds(rootFolder);

            // This is the lowest non-negative ID absent from the hierarchy. For example, IDs {0,
            // 1, 3} give 2. If every value checked is taken, newID keeps its initial 1.
            for(long i = 0; i < Integer.MAX_VALUE; i++)
            {
                boolean contains = false;
                // This is a linear scan per candidate, so the cost grows with both the folder
                // count and the chosen ID.
                for(int j = 0; j < alls.size() && !contains; j++)
                {
                    long allocated = ((Long) alls.get(j)).longValue();
                    if(allocated == i)
                    {
                        contains = true;
                    }
                }

                if(!contains)
                {
                    newID = i;
                    break;
                }
            }
        }
        else
        {
            // Free exists. Get the next free Id
            long[] freeArray = free.getArrayLong();

            // Free holds [first last] pairs of inclusive ranges, so its length must be even.
            if(freeArray.length % 2 != 0)
            {
                throw new PDFInvalidDocumentException(
                        "Free in Root Folder in Collection dictionary should " +
                                "have an even number of elements");
            }

            // Only the first pair is used. For example, Free [5 7] yields 5 and is written back as
            // [6 7].
            long currFree = freeArray[0];
            long endFree = freeArray[1];
            if(currFree > endFree)
            {
                throw new PDFInvalidDocumentException("Free in Root folder has invalid values");
            }

            newID = currFree;
            currFree++;
            if(currFree >  endFree)
            {
                // An exhausted range is marked -1 so the filter below drops both ends. For
                // example, Free [7 7] yields 7 and is written back as an empty array. Any other
                // negative values in Free are dropped by the same filter.
                freeArray[0] = -1;
                freeArray[1] = -1;
            }
            else
            {
                freeArray[0] = currFree;
            }

            // Keep only the non-negative entries of the free range
            ArrayList newFreeArrayList = new ArrayList();
            for(int i = 0; i < freeArray.length; i++)
            {
                if(freeArray[i] >= 0)
                {
                    newFreeArrayList.add(document.getCosDocument().createCosNumeric(freeArray[i]));
                }
            }

            // Set the new free array in the root folder
            rootFolder.setFree(document.getCosDocument().createCosArray(newFreeArrayList));
        }

        // Negative IDs are rejected even if they come from Free.
        if(newID < 0)
        {
            throw new PDFInvalidDocumentException("Could not allocate a valid ID for the folder");
        }
        return newID;
    }

    public static boolean isRootFolder(PDFCollectionFolder folder)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Identity is by the underlying Cos object, not by wrapper equality.
        return folder.getCosObject() == folder.getPDFDocument().requireCatalog().getCollection().
                getRootFolder().getCosObject();
    }

    /**
     * Get a list of named embedded files associated with a given folder.
     * @param folder
     * @return A collection of {@link com.adobe.pdfjt.pdf.document.PDFTree.Entry} with
     * {@link com.adobe.pdfjt.core.types.ASString} keys and
     * {@link com.adobe.pdfjt.pdf.document.PDFFileSpecification} values.
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static List<PDFTree<ASString, PDFFileSpecification>.Entry> getEmbeddedFiles(PDFCollectionFolder folder)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException
    {
        if(folder == null)
        {
            return null;
        }

        long id = folder.getID();
        // The ID is written in decimal inside angle brackets. For example, ID 12 gives "<12>".
        String folderPrefix = "<" + id + ">";

        PDFNameDictionary names = folder.getPDFDocument().requireCatalog().getNameDictionary();
        if(names == null)
        {
            return null;
        }

        PDFNamedEmbeddedFiles embeddedFilesTree = names.getNamedEmbeddedFiles();
        if(embeddedFilesTree == null)
        {
            return null;
        }

        List<PDFTree<ASString, PDFFileSpecification>.Entry> entries = new
                ArrayList<PDFTree<ASString, PDFFileSpecification>.Entry>();
        for(Iterator it = embeddedFilesTree.iterator(); it.hasNext(); )
        {
            PDFTree<ASString, PDFFileSpecification>.Entry entry =
                    (PDFTree<ASString, PDFFileSpecification>.Entry) it.next();
            ASString key = entry.getKey();
            boolean keyIsUnicodeString = true;

            String name = null;
            try
            {
                name = PDFDocEncoding.toUnicodeString(key.getBytes());
            }
            catch (PDFParseException e)
            {
                // Not all keys lead to valid UnicodeStrings. Such keys carry no folder prefix
                // and are only added for the root folder.
                keyIsUnicodeString = false;
            }

            if(!isRootFolder(folder))
            {
                // The prefix includes the closing bracket, so "<1>" matches "<1>a.pdf" but not
                // "<12>a.pdf".
                if(name != null && name.startsWith(folderPrefix))
                {
                    // This file belongs to the folder whose embedded files we are trying to
                    // retrieve.
                    entries.add(entry);
                }
            }
            else
            {
                // If this is the root folder, only include files that don't have another
                // folder's prefix.
                if (!keyIsUnicodeString || name.startsWith(folderPrefix) ||
                        !hasFolderPrefix(name))
                {
                    entries.add(entry);
                }
            }
        }

        return entries;
    }

    /**
     * checks if the file name includes a prefix like "<number>name",
     * not reliable (Localized name starts with <number>)
     *
     * @param name
     *            The given file name
     * @return true if the name has a prefix including digits within angle brackets
     */
    static boolean hasFolderPrefix(String name)
    {
        // matches() must cover the whole name, and "[0-9]*" also accepts "<>". "." does not match
        // line terminators, so a line break after the prefix makes this false.
        return name.matches("<[0-9]*>.*");
    }

    /**
     * Convenience method to get the named embedded files dictionary object
     * @param doc
     * @return The PDFNamedEmbeddedFiles object from the Name dictionary for the provided doc
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static PDFNamedEmbeddedFiles getNamedEmbeddedFiles(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFNameDictionary nameDict = doc.requireCatalog().getNameDictionary();
        if(nameDict != null)
        {
            return nameDict.getNamedEmbeddedFiles();
        }
        return null;
    }

    /**
     * Helper function to prefix a name with the folder ID.
     * @param name
     * @param associatedFolder
     * @return name prefixed with the ID of the folder.
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    static String prefixNameWithFolderId(String name, PDFCollectionFolder associatedFolder)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        long id = associatedFolder.getID();
        String folderPrefix = "<" + id + ">";
        // For example, "report.pdf" in folder 3 gives "<3>report.pdf".
        return folderPrefix + name;
    }

    /**
     * Add a file and its file specification to the embedded files of the file
     *
     * @param fileName
     * @param spec
     * @param associatedFolder
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static void addFileToPDFCollectionFolder(
            String fileName, PDFFileSpecification spec, PDFCollectionFolder associatedFolder)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFNameDictionary names = associatedFolder.getPDFDocument().requireCatalog().getNameDictionary();

        PDFNamedEmbeddedFiles embeddedFilesTree = null;

        // A missing name dictionary or embedded-files tree is created and attached before the
        // entry is added, so the entry is reachable from the catalog.
        if(names == null)
        {
            names = PDFNameDictionary.newInstance(associatedFolder.getPDFDocument());
            associatedFolder.getPDFDocument().requireCatalog().setNameDictionary(names);
            embeddedFilesTree = PDFNamedEmbeddedFiles.newInstance(associatedFolder.getPDFDocument());
            names.setNamedEmbeddedFiles(embeddedFilesTree);
        }
        else
        {
            embeddedFilesTree = names.getNamedEmbeddedFiles();
            if (embeddedFilesTree == null)
            {
                embeddedFilesTree = PDFNamedEmbeddedFiles.newInstance(
                        associatedFolder.getPDFDocument());
                names.setNamedEmbeddedFiles(embeddedFilesTree);
            }
        }

        // The prefix is added even for the root folder.
        String folderPrefix = prefixNameWithFolderId(fileName, associatedFolder);
        embeddedFilesTree.addEntry(new ASString(folderPrefix), spec);
    }

    /**
     * Delete the file with the specified name from the files collection of the document
     *
     * @param fileName
     * @param document
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static void deleteFile(String fileName, PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFNameDictionary names = document.requireCatalog().getNameDictionary(); // get the dictionary of names
        if(names == null)
        {
            return;
        }

        PDFNamedEmbeddedFiles embeddedFilesTree = names.getNamedEmbeddedFiles(); // get the
                                                                                 // NamedEmbeddedFiles
                                                                                 // tree
        byte[] key = embeddedFilesTree.findKey(fileName);
        // A key of length 0 is treated as not found, and then nothing is removed.
        if (key.length != 0)
        {
            embeddedFilesTree.removeEntry(new ASString(key));
        }

        // The tree is stored back on the name dictionary after the removal.
        document.requireCatalog().getNameDictionary().setNamedEmbeddedFiles(embeddedFilesTree);
    }

    /**
     *
     * @param folder to delete embedded files from
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static void deleteAllFilesInPDFCollectionFolder(PDFCollectionFolder folder)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException
    {
        PDFNameDictionary names = folder.getPDFDocument().requireCatalog().getNameDictionary(); // get the dictionary of names
        if(names == null)
        {
            return;
        }

        PDFNamedEmbeddedFiles embeddedFilesTree = names.getNamedEmbeddedFiles(); // get the
        // NamedEmbeddedFiles
        // tree

        List<PDFTree<ASString, PDFFileSpecification>.Entry> embeddedFiles =
                getEmbeddedFiles(folder);
        // For the root folder, this also removes unprefixed and undecodable keys, per
        // getEmbeddedFiles.
        if(embeddedFiles == null)
        {
            // No embedded files tree, nothing to delete.
            return;
        }

        for(int i=0;i<embeddedFiles.size();i++)
        {
            // The list was built before any removal, so the tree is not modified while it is being
            // iterated.
            embeddedFilesTree.removeEntry(embeddedFiles.get(i).getKey());
        }

        folder.getPDFDocument().requireCatalog().getNameDictionary().
                setNamedEmbeddedFiles(embeddedFilesTree);
    }

    /**
     * Delete all embedded files associated with this folder and all its children recursively.
     *
     * @param folder to delete expected to be of PDFCollectionFolder type
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    private static void deleteFolderFilesRecursively(PDFCollectionFolder folder)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException
    {
        deleteAllFilesInPDFCollectionFolder(folder);
        ArrayList children = folder.getChildren();
        for(Iterator it = children.iterator(); it.hasNext(); )
        {
            PDFCollectionFolder child = (PDFCollectionFolder) it.next();
            deleteFolderFilesRecursively(child);
        }
    }

    /**
     * Remove the PDFCollectionFolder "folder" and its associated embedded files
     * and sub-folders (and corresponding sub-folder embedded files) recursively .
     * Note that this function also removes the folder from the overall collection.
     * @param folder
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static void removePDFCollectionFolder(PDFCollectionFolder folder)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException
    {
        // First delete all the files associated with this folder recursively.
        deleteFolderFilesRecursively(folder);

        // Now delete the folder object out of the collection tree.
        PDFPortableCollection collectionDict =
                folder.getPDFDocument().requireCatalog().getCollection();

        // Files must be deleted before the root folder is unset, because deleting them calls
        // isRootFolder, which reads the collection's root folder.
        if(isRootFolder(folder))
        {
            collectionDict.setRootFolder(null);
        }
        else
        {
            // Get the parent of the folder we intend to delete and remove it from the list of
            // children.
            PDFCollectionFolder parent = folder.getParent();
            if(parent == null)
            {
                throw new PDFInvalidDocumentException("parent of non-root folder cannot be null");
            }

            PDFCollectionFolder firstChild = parent.getChild();
            // Sibling folders form a singly linked list through Child and Next, so removal relinks
            // the predecessor. The removed folder's own Next is left as is.
            if(!PDFUtil.isPDFCosObjectRefEqual(firstChild, folder))
            {
                // The first child is not the folder we are looking for. Let's iterate through
                // the children and ensure that we have found the folder we are searching for.
                // Once we do that, link it's previous node to be the next node of the one we
                // intend to delete.
                PDFCollectionFolder currentChild = firstChild;
                PDFCollectionFolder nextChild = firstChild.getNext();
                // If the folder is not found among the siblings, no link is changed.
                while(nextChild != null)
                {
                    if(nextChild.equals(folder))
                    {
                        // Set the next of the current child to be the one after
                        currentChild.setNext(nextChild.getNext());

                        break; // while
                    }
                    else
                    {
                        currentChild = nextChild;
                        nextChild = nextChild.getNext();
                    }
                }
            }
            else
            {
                parent.setChild(firstChild.getNext());
            }
        }
    }

    /**
     * Replace a file of given name and its embedded fs with a new one.
     *
     * @param fileName
     *            File name name the file to be replaced
     * @param spec
     *            File specification the new file specificaion
     * @param associatedFolder
     *            the folder the file will be added to.
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException
     */
    public static void replace(String fileName, PDFFileSpecification spec,
                               PDFCollectionFolder associatedFolder)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
            PDFSecurityException
    {

        PDFNamedEmbeddedFiles embeddedFilesTree = getNamedEmbeddedFiles(
                associatedFolder.getPDFDocument());

        byte[] key = embeddedFilesTree.findKey(fileName);

        // When in the root folder, don't prefix the filename
        if (isRootFolder(associatedFolder) && key.length != 0)
        {
            PDFText newFileName = PDFText.newInstance(fileName, true,
                                                associatedFolder.getPDFDocument());
            // Replace the entry by having the same file name as the original one.
            embeddedFilesTree.replaceEntry(new ASString(newFileName.stringValue()),
                    spec);
        }
        else
        {
            // For example, ID 3 and "a.pdf" give "<3>a.pdf", the same key that
            // addFileToPDFCollectionFolder creates.
            String folderPrefix = "<" + associatedFolder.getID() + ">";
            PDFText newFileName = PDFText.newInstance(folderPrefix + fileName, true,
                    associatedFolder.getPDFDocument());
            embeddedFilesTree.replaceEntry(new ASString(newFileName.stringValue()),
                    spec);
        }
    }
}
