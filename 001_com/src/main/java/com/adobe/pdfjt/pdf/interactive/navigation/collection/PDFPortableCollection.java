/*
 * Wraps a PDF collection dictionary and gives typed get and set access to its entries: schema,
 * sort, view name, split, colors, navigator, resources, initial document string and the folder
 * tree. A wrapper comes from getInstance, which reuses a cached wrapper for an existing COS
 * object, or from newInstance, which builds a fresh dictionary in a document and marks its Type as
 * Collection. Each setter writes its entry when given a value and removes the key when given null.
 * The procure methods combine a get with create-and-store when the entry is missing. The folder
 * methods build a root folder under the Folders key and walk its children by name to reach nested
 * folders.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PDFPortableCollection extends PDFCosDictionary
{
    /**
     * Dictionary keys and the Type value used by this wrapper; View, Resources and D come from
     * ASName itself.
     */
    public static final ASName k_Collection = ASName.create("Collection");
    public static final ASName k_Schema = ASName.create("Schema");
    public static final ASName k_Sort = ASName.create("Sort");
    public static final ASName k_Split = ASName.create("Split");
    public static final ASName k_Colors = ASName.create("Colors");
    public static final ASName k_Navigator = ASName.create("Navigator");
    public static final ASName k_Folders = ASName.create("Folders");

    /**
     * Private so that wrappers are only made through getInstance or newInstance.
     */
    private PDFPortableCollection(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFPortableCollection getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject yields null for the given object, no wrapper is built and null
        // is returned.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        // Reuses the wrapper already cached for this COS object and class, so repeated lookups
        // share one wrapper; a new one is built only when none is cached.
        PDFPortableCollection collection = PDFCosObject.getCachedInstance(cosObject, PDFPortableCollection.class);

        if (collection == null)
            collection = new PDFPortableCollection(cosObject);

        return collection;
    }

    public static PDFPortableCollection newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The new dictionary belongs to pdfDoc but is not attached anywhere; the caller must store
        // it, for example in the catalog, for it to take effect.
        CosDictionary cosDictionary = PDFCosObject.newCosDictionary(pdfDoc);
        PDFPortableCollection pdfPC = new PDFPortableCollection(cosDictionary);
        pdfPC.setDictionaryNameValue(ASName.k_Type, k_Collection);

        return pdfPC;
    }

    public PDFCollectionSchema getSchema() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCollectionSchema .getInstance(getDictionaryDictionaryValue(k_Schema));
    }

    public void setSchema(PDFCollectionSchema schema) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (schema != null)
        {
            setDictionaryValue(k_Schema, schema);
        }
        else
        {
            removeValue(k_Schema);
        }
    }

    /**
     * Returns the existing schema if there is one; otherwise creates a schema in the same document
     * and stores it under Schema. Later calls then find it through getSchema and return it.
     */
    public PDFCollectionSchema procureSchema() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFCollectionSchema schema = getSchema();
        if (schema == null)
        {
            schema = PDFCollectionSchema.newInstance(getPDFDocument());
            setSchema(schema);
        }

        return schema;
    }

    public PDFCollectionSort getSort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCollectionSort.getInstance(getDictionaryDictionaryValue(k_Sort));
    }

    public void setSort(PDFCollectionSort sort) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (sort != null)
        {
            setDictionaryValue(k_Sort, sort);
        }
        else
        {
            removeValue(k_Sort);
        }
    }

    /**
     * Same get-or-create pattern as procureSchema, applied to the Sort entry.
     */
    public PDFCollectionSort procureSort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFCollectionSort sort = getSort();
        if (sort == null)
        {
            try
            {
                // The new sort is given a one-element name array whose single slot holds no name.
                // A PDFInvalidParameterException from the creation is rethrown as
                // PDFInvalidDocumentException, so callers of this method never see the parameter
                // exception.
                sort = PDFCollectionSort.newInstance(getPDFDocument(), new ASName[1]);
            }
            catch (PDFInvalidParameterException e)
            {
                throw new PDFInvalidDocumentException(e);
            }
            setSort(sort);
        }

        return sort;
    }

    public PDFCollectionView getView() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // View is stored as a name rather than a sub-dictionary, and that name is turned into a
        // PDFCollectionView here; setView writes back view.getView().
        ASName value = getDictionaryNameValue(ASName.k_View);

        return PDFCollectionView.getInstance(value);
    }

    public void setView(PDFCollectionView view) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (view != null)
        {
            setDictionaryNameValue(ASName.k_View, view.getView());
        }
        else
        {
            removeValue(ASName.k_View);
        }
    }

    public PDFCollectionSplit getSplit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCollectionSplit.getInstance(getDictionaryDictionaryValue(k_Split));
    }

    public void setSplit(PDFCollectionSplit split) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (split != null)
        {
            setDictionaryValue(k_Split, split);
        }
        else
        {
            removeValue(k_Split);
        }
    }

    public PDFCollectionColors getColors() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCollectionColors.getInstance(getDictionaryDictionaryValue(k_Colors));
    }

    public void setColors(PDFCollectionColors colors) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (colors != null)
        {
            setDictionaryValue(k_Colors, colors);
        }
        else
        {
            removeValue(k_Colors);
        }
    }

    public PDFCollectionNavigator getNavigator() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFCollectionNavigator.getInstance(getDictionaryDictionaryValue(k_Navigator));
    }

    public void setNavigator(PDFCollectionNavigator navigator) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (navigator != null)
        {
            setDictionaryValue(k_Navigator, navigator);
        }
        else
        {
            removeValue(k_Navigator);
        }
    }

    public PDFCollectionResourcesTree getResources() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFCollectionResourcesTree.getInstance(getDictionaryDictionaryValue(ASName.k_Resources));
    }

    public void setResources(PDFCollectionResourcesTree listOfResources) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        if (listOfResources != null)
        {
            setDictionaryValue(ASName.k_Resources, listOfResources);
        }
        else
        {
            removeValue(ASName.k_Resources);
        }
    }

    /**
     * The initial document is held as a string under the key D, not as a dictionary or reference.
     */
    public ASString getInitialDocumentName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_D);
    }

    public void setInitialDocumentName(ASString initialDoc) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (initialDoc != null)
        {
            setDictionaryASStringValue(ASName.k_D, initialDoc);
        }
        else
        {
            removeValue(ASName.k_D);
        }
    }

    /**
     * Delegates creation and storage to setRootFolder(name). A null name removes Folders and
     * returns null before any attribute is touched; otherwise the attributes are set and the
     * folder is stored under Folders a second time.
     */
    public PDFCollectionFolder setRootFolder(String name, String description, ASDate creationDate, ASDate modDate,
                    PDFXObject thumb, PDFCollectionItem collectionItem) throws PDFInvalidDocumentException,
                    PDFIOException, PDFSecurityException
    {
        PDFCollectionFolder folder = setRootFolder(name);
        if (folder == null)
            return null;
        folder.setDescription(description);
        folder.setCreationDate(creationDate);
        folder.setModificationDate(modDate);
        folder.setThumb(thumb);
        folder.setCollectionItem(collectionItem);
        setDictionaryValue(k_Folders, folder);

        return folder;
    }

    public PDFCollectionFolder setRootFolder(String name) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFCollectionFolder root;
        // A null name clears the whole folder tree entry instead of creating a folder.
        if (name == null)
        {
            removeValue(k_Folders);
            root = null;
        }
        else
        {
            // Each call builds a fresh root and replaces whatever Folders held, so folders under
            // the previous root are no longer reachable from this dictionary.
            root = PDFCollectionFolder.newInstanceFolderRoot(getPDFDocument(), name, 0L);
            CosDocument cdoc = getPDFDocument().getCosDocument();
            // Builds the root's Free range as a two-number array, from 1 up to 2147483647
            // (Integer.MAX_VALUE), stored through setFree before the root is attached.
            ArrayList<CosNumeric> range = new ArrayList<CosNumeric>();
            CosNumeric start = cdoc.createCosNumeric(1L);
            CosNumeric end = cdoc.createCosNumeric(2147483647L);
            range.add(start);
            range.add(end);
            root.setFree(getPDFDocument().getCosDocument().createCosArray(range));
            setDictionaryValue(k_Folders, root);
        }

        return root;
    }

    /**
     * A null or empty path returns the root folder, which is null when there is no Folders entry.
     * Otherwise each path element is matched against the children of the current folder. For {"A",
     * "B"} the method goes from the root to its child named A, then to A's child named B.
     */
    public PDFCollectionFolder getFolder(String[] folderPath) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if ((folderPath == null || folderPath.length == 0))
        {
            return getRootFolder();
        }

        // A non-empty path with no folder tree yields null rather than an exception.
        if (dictionaryContains(k_Folders))
        {
            PDFCollectionFolder targetFolder = getRootFolder();
            for (int i = 0; i < folderPath.length; i++)
            {
                boolean found = false;

                List<PDFCollectionFolder> children = targetFolder.getChildren();
                for (Iterator iter = children.iterator(); iter.hasNext();)
                {
                    PDFCollectionFolder currentFolder = (PDFCollectionFolder)iter.next();

                    // Names are compared with String.equals, so the match is exact and
                    // case-sensitive; the first matching child is taken and the search moves one
                    // level deeper.
                    if (currentFolder.getName().equals(folderPath[i]))
                    {
                        targetFolder = currentFolder;
                        found = true;
                        break;
                    }
                }

                // A path element with no matching child ends the walk with null, even if later
                // elements would match elsewhere.
                if (!found)
                {
                    return null;
                }
            }

            return targetFolder;
        }

        return null;
    }

    public PDFCollectionFolder getRootFolder() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Wraps the Folders entry only when the key is present; otherwise null.
        if (dictionaryContains(k_Folders))
        {
            return PDFCollectionFolder.getInstance(getDictionaryValue(k_Folders));
        }

        return null;
    }

    public void removeRootFolder() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFParseException
    {
        // Does nothing when there is no folder tree; otherwise hands the root to
        // PDFCollectionUtil.removePDFCollectionFolder.
        if (dictionaryContains(k_Folders))
        {
            PDFCollectionUtil.removePDFCollectionFolder(getRootFolder());
        }
    }
}
